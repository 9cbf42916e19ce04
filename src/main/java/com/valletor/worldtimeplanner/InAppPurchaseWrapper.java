/*
 * Wraps an IabHelper billing client in one shared instance that tracks which products from a fixed
 * list of store product ids the user owns. Callers must run Init first. Until setup has succeeded,
 * QueryItemsForPurchase only logs, and PurchaseItem and PurchaseSubscriptionItem only show an
 * error dialog. Ownership is kept in a map keyed by each id's index in m_productIdList, and
 * PurchaseItemEnum values are those same indexes. The inventory query refills the map, completed
 * purchases mark entries true, and isItemPurchased reads it. The hosting activity must forward its
 * onActivityResult here so a launched purchase flow can finish.
 */
package com.valletor.worldtimeplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valletor.worldtimeplanner.util.IabHelper;
import com.valletor.worldtimeplanner.util.IabResult;
import com.valletor.worldtimeplanner.util.Inventory;
import com.valletor.worldtimeplanner.util.Purchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class InAppPurchaseWrapper
{
    /**
     * Set to null by DeInit, after which this object is no longer used and GetInstance builds a
     * new one.
     */
    private IabHelper m_helper;
    /**
     * Keyed by index into m_productIdList, not by product id string; an index with no entry counts
     * as not purchased.
     */
    private Map<Integer, Boolean> m_purchaseStatus;
    /**
     * Kept in a field so the asynchronous inventory callback can reach the caller; each query
     * overwrites it.
     */
    private QueryPurchaseInventoryFinished m_queryPurchaseInvFinished;
    /**
     * Becomes true only when setup succeeds, and every other operation checks it.
     */
    private boolean m_isInitCompleted = false;
    private static InAppPurchaseWrapper m_inAppPurchaseWrapper;
    /**
     * Static billing response code from the last failed setup; the purchase methods read it to
     * choose the error dialog text.
     */
    private static int m_lastError = 0;
    private static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * The position of each id is its PurchaseItemEnum value and its key in m_purchaseStatus, so
     * inserting or reordering ids shifts every item.
     */
    private static String[] m_productIdList = {"com.valletor.worldtimeplanner.advertisement",
            "com.valletor.worldtimeplanner.bg.dualshades", "com.valletor.worldtimeplanner.bg.flowers",
            "com.valletor.worldtimeplanner.bg.galaxy", "com.valletor.worldtimeplanner.bg.healthy",
            "com.valletor.worldtimeplanner.bg.pinkshades", "com.valletor.worldtimeplanner.bg.realnature",
            "com.valletor.worldtimeplanner.bg.softshaded", "com.valletor.worldtimeplanner.bg.toonnature",
            "com.valletor.worldtimeplanner.bg.turqshades", "com.valletor.worldtimeplanner.weathersubscription",
            "com.valletor.worldtimeplanner.bg.exotic_kashmir", "com.valletor.worldtimeplanner.bg.green_valparai",
            "com.valletor.worldtimeplanner.bg.himalayanjourney", "com.valletor.worldtimeplanner.bg.holyhimalayas",
            "com.valletor.worldtimeplanner.bg.serenesikkim", "com.valletor.worldtimeplanner.logo_six_months",
            "com.valletor.worldtimeplanner.logo_one_year", "com.valletor.worldtimeplanner.enable_calendar_paid_items",
            "com.valletor.worldtimeplanner.enable_brand_size_selection", "remove_tips"};

    public enum PurchaseItemEnum
    {
        //TODO should be inline with m_productIdList
        PURCHASE_ITEM_NONE(-1),
        /**
         * Each value is used directly as an array index, so PURCHASE_ITEM_NONE (-1) must not be
         * passed to the purchase methods.
         */
        PURCHASE_ITEM_ADV(0),
        PURCHASE_ITEM_BG_DUALSHADE(1),
        PURCHASE_ITEM_BG_FLOWERS(2),
        PURCHASE_ITEM_BG_GALAXY(3),
        PURCHASE_ITEM_BG_HEALTHY(4),
        PURCHASE_ITEM_BG_PINKSHADES(5),
        PURCHASE_ITEM_BG_REALNATURE(6),
        PURCHASE_ITEM_BG_SOFTSHADES(7),
        PURCHASE_ITEM_BG_TOONNATURE(8),
        PURCHASE_ITEM_BG_TURQSHADES(9),
        PURCHASE_ITEM_BG_WEATHER(10),
        PURCHASE_ITEM_BG_EXOTIC_KASHMIR(11),
        PURCHASE_ITEM_BG_GREEN_VALPARAI(12),
        PURCHASE_ITEM_BG_HIMALAYAN_JOURNEY(13),
        PURCHASE_ITEM_BG_HOLY_HIMALAYAS(14),
        PURCHASE_ITEM_BG_SERENES_SIKKIM(15),
        PURCHASE_ITEM_LOGO_SIX_MONTHS(16),
        PURCHASE_ITEM_LOGO_ONE_YEAR(17),
        PURCHASE_ITEM_ENABLE_CALENDAR_PAID_ITEMS(18),
        PURCHASE_ITEM_ENABLE_BRAND_SIZE_SELECTION(19),
        PURCHASE_ITEM_REMOVETIPS(20);
        private int value;
        private PurchaseItemEnum(int value) { this.value = value; }
        public int GetValue() { return value; }
    }

    public interface InitCompletedListener
    {
        void OnPurchaseWrapperInitCompleted();
    }

    public interface QueryPurchaseInventoryFinished
    {
        void OnQueryPurchaseFinished();
    }

    public interface PurchaseItemFinished
    {
        void OnPurchaseItemFinished(boolean status);
    }

    /**
     * Private so that instances only come from GetInstance.
     */
    private InAppPurchaseWrapper(Context context)
    {
        m_helper = new IabHelper(context, BASE64_PUBLIC_KEY);
        m_purchaseStatus = new HashMap<>();
        m_lastError = 0;
    }

    /**
     * Lazily creates the single instance; the context is used only on the first call and ignored
     * afterwards.
     */
    public static InAppPurchaseWrapper GetInstance(Context context)
    {
        if (m_inAppPurchaseWrapper == null)
        {
            Log.d(CommonActivityActionHandler.TAG, "Creating instance of InAppPurchaseWrapper");
            m_inAppPurchaseWrapper = new InAppPurchaseWrapper(context);
        }
        return m_inAppPurchaseWrapper;
    }

    public void Init(final InitCompletedListener initCompletedListener)
    {
        if (m_isInitCompleted && m_lastError != 0)
        {
            //Last init reported an error
            //Just send Init completed process at highest level
            //So that it will handle it apropriately
            if (initCompletedListener != null)
                initCompletedListener.OnPurchaseWrapperInitCompleted();
            return;
        }

        // After a successful setup, later calls skip setup and just notify the listener.
        if (m_isInitCompleted)
        {
            //Already InitCompleted
            if (initCompletedListener != null)
                initCompletedListener.OnPurchaseWrapperInitCompleted();
            return;
        }

        // Clears any earlier failure code before a new setup attempt.
        m_lastError = 0;
        m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // On failure m_isInitCompleted stays false, so the next Init call runs setup
                // again.
                if (!result.isSuccess())
                {
                    m_lastError = result.getResponse();
                    // Oh noes, there was a problem.
                    Log.d(CommonActivityActionHandler.TAG, "Problem setting up In-app Billing: " + result);
                }
                else
                {
                    // Hooray, IAB is fully set up.
                    m_isInitCompleted = true;
                }
                // The listener fires on both success and failure, so it only means that setup has
                // ended.
                if (initCompletedListener != null)
                    initCompletedListener.OnPurchaseWrapperInitCompleted();
            }
        });
    }

    public void DeInit()
    {
        if(m_helper!=null & m_isInitCompleted)
        {
            try
            {
                m_helper.dispose();
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                e.printStackTrace();
            }
        }
        // Clearing the static instance makes the next GetInstance call create a fresh wrapper and
        // helper.
        m_helper = null;
        m_isInitCompleted = false;
        m_inAppPurchaseWrapper = null;
    }

    public void QueryItemsForPurchase(QueryPurchaseInventoryFinished queryInv)
    {
        // Without a successful Init the query is skipped, and the callback is never called.
        if (!m_isInitCompleted)
        {
            Log.d(CommonActivityActionHandler.TAG, "In App purchase service not initialized yet");
            return;
        }
        m_queryPurchaseInvFinished = queryInv;
        try
        {
            // Asks for every id in the list at once, so one callback reports ownership of all
            // products.
            m_helper.queryInventoryAsync(true, Arrays.asList(m_productIdList), null,
            new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv)
                {
                    // On failure the map keeps its previous contents and the caller's callback is
                    // not invoked.
                    if (result.isFailure())
                    {
                        Log.d(CommonActivityActionHandler.TAG, "QueryInventory Failed: " + result.getMessage());
                        return;
                    }
                    //Update status DB
                    m_purchaseStatus.clear();
                    for (int i = 0; i < m_productIdList.length; ++ i)
                    {
                        if (inv.getPurchase(m_productIdList[i]) != null)
                        {
                            m_purchaseStatus.put(i, true);
                            Log.d(CommonActivityActionHandler.TAG, "Item Already Purchased: " + m_productIdList[i]);

                        }
                        else
                        {
                            m_purchaseStatus.put(i, false);
                            Log.d(CommonActivityActionHandler.TAG, "Item not purchased: " + m_productIdList[i]);
                        }
                    }
                    if (m_queryPurchaseInvFinished != null)
                        m_queryPurchaseInvFinished.OnQueryPurchaseFinished();
                }
            });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // Thrown when another asynchronous helper operation is still running; the query is
            // dropped and the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Maps a store product id to its enum value. An unknown id stays at -1 and so yields
     * PURCHASE_ITEM_NONE. For example, "com.valletor.worldtimeplanner.bg.flowers" is index 2, which
     * gives PURCHASE_ITEM_BG_FLOWERS.
     */
    public PurchaseItemEnum GetProductID(String productID)
    {
        int productIdInt = -1;
        PurchaseItemEnum itemStatus = PurchaseItemEnum.PURCHASE_ITEM_NONE;

        //Get Product index first
        for (int i = 0; i < m_productIdList.length; ++i)
        {
            if (m_productIdList[i].equals(productID))
            {
                productIdInt = i;
                break;
            }
        }

        /*Get Enum value*/
        for(PurchaseItemEnum productenum : PurchaseItemEnum.values())
        {
            if (productenum.GetValue() == productIdInt)
                itemStatus = productenum;
        }
        return itemStatus;
    }

    /**
     * Returns false before any inventory query has finished and for PURCHASE_ITEM_NONE, since
     * neither has a map entry.
     */
    public boolean isItemPurchased(PurchaseItemEnum productId)
    {
        boolean status = false;
        status = m_purchaseStatus.get(productId.GetValue()) != null ?
                        m_purchaseStatus.get(productId.GetValue()) : false;
        return status;
    }

    public void PurchaseItem(Activity activityCalled, PurchaseItemEnum productID,
                                       final PurchaseItemFinished purchaseItemFinished)
    {

        // When setup has not succeeded, the user sees a dialog, but purchaseItemFinished is never
        // called.
        if (!m_isInitCompleted)
        {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityCalled,
                    android.R.style.Theme_Material_Dialog_Alert);

            // set alert dialog message; 3 means billing unavailable
            if(m_lastError == 3)
            {
                alertDialogBuilder.setMessage("Please update PlayStore for purchase");
            }
            else
            {
                alertDialogBuilder.setMessage("Something went wrong, please restart application");
            }
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setPositiveButton("OK", null);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            Log.d(CommonActivityActionHandler.TAG, "In App purchase service not initialized yet");
            return;
        }
        try
        {
            // The request code lets onActivityResult route the store's result back to this flow
            // through the helper.
            m_helper.launchPurchaseFlow(activityCalled, m_productIdList[productID.GetValue()],
            CommonActivityActionHandler.RET_CONST_FROM_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info)
                {
                    if (result.isFailure())
                    {
                        // Handle error
                        Log.d(CommonActivityActionHandler.TAG, "Error purchasing: " + result);
                        if (purchaseItemFinished != null)
                            purchaseItemFinished.OnPurchaseItemFinished(false);
                    }
                    else
                    {
                        // Handle Result and update internal DB
                        for (int i = 0; i < m_productIdList.length; ++i)
                        {
                            if (info.getSku().equals(m_productIdList[i]))
                            {
                                Log.d(CommonActivityActionHandler.TAG, "Item purchased: " + m_productIdList[i]);
                                m_purchaseStatus.put(i , true);
                                if (purchaseItemFinished != null)
                                    purchaseItemFinished.OnPurchaseItemFinished(true);
                            }
                        }
                    }
                }
            });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // Another purchase or query is still in progress, so the caller is told the purchase
            // failed.
            if (purchaseItemFinished != null)
                purchaseItemFinished.OnPurchaseItemFinished(false);
            e.printStackTrace();
        }
    }

    /**
     * Works like PurchaseItem but launches the subscription flow, with the same dialog, callback
     * and map handling.
     */
    public void PurchaseSubscriptionItem(Activity activityCalled, PurchaseItemEnum productID,
                                       final PurchaseItemFinished purchaseItemFinished)
    {

        if (!m_isInitCompleted)
        {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityCalled,
                    android.R.style.Theme_Material_Dialog_Alert);

            // set alert dialog message; 3 means billing unavailable
            if(m_lastError == 3)
            {
                alertDialogBuilder.setMessage("Please update PlayStore for purchase");
            }
            else
            {
                alertDialogBuilder.setMessage("Something went wrong, please restart application");
            }
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setPositiveButton("OK", null);

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            Log.d(CommonActivityActionHandler.TAG, "In App purchase service not initialized yet");
            return;
        }
        try
        {
            m_helper.launchSubscriptionPurchaseFlow(activityCalled, m_productIdList[productID.GetValue()],
                    CommonActivityActionHandler.RET_CONST_FROM_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener()
                    {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info)
                        {
                            if (result.isFailure())
                            {
                                // Handle error
                                Log.d(CommonActivityActionHandler.TAG, "Error purchasing: " + result);
                                if (purchaseItemFinished != null)
                                    purchaseItemFinished.OnPurchaseItemFinished(false);
                            }
                            else
                            {
                                // Handle Result and update internal DB
                                for (int i = 0; i < m_productIdList.length; ++i)
                                {
                                    if (info.getSku().equals(m_productIdList[i]))
                                    {
                                        Log.d(CommonActivityActionHandler.TAG, "Item purchased: " + m_productIdList[i]);
                                        m_purchaseStatus.put(i , true);
                                        if (purchaseItemFinished != null)
                                            purchaseItemFinished.OnPurchaseItemFinished(true);
                                    }
                                }
                            }
                        }
                    });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            if (purchaseItemFinished != null)
                purchaseItemFinished.OnPurchaseItemFinished(false);
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult; otherwise a launched purchase
     * flow never reports its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(CommonActivityActionHandler.TAG, "InAppPurchaseWrapper On Activity Result");
        m_helper.handleActivityResult(requestCode, resultCode, data);
    }
}
