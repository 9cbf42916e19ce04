package com.valletor.worldtimeplanner.util;

/**
 * STAND-IN for the in-app billing helper's inventory: nothing is ever owned here.
 */
public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
