package com.valletor.worldtimeplanner.util;

/**
 * STAND-IN for the in-app billing helper's record of one purchase.
 */
public class Purchase {
    private String m_sku;

    public Purchase(String sku) {
        m_sku = sku;
    }

    public String getSku() {
        return m_sku;
    }
}
