/*
 * Lets the user pick a background template for the time display and stores the choice. onCreate
 * reads the template list from an asset XML file, builds one tab per distinct group name and fills
 * each tab with template rows through MakeBgTemplateItemView. Radio button clicks update
 * m_currentBGSelectDir, which OnBGSelectionCompleted writes to persistent storage before closing.
 * Paid templates stay disabled until the purchase wrapper reports them bought, and purchase
 * results return through onActivityResult.
 */
package com.valletor.worldtimeplanner;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class SelectBackgroundView extends AppCompatActivity {
    /**
     * Directory of the chosen template; it starts as the stored value and changes only in
     * OnRadioButtonClick.
     */
    private String m_currentBGSelectDir;
    /**
     * Parsed template entries, read by onCreate and again by each tab content factory call; it
     * stays null if parsing throws.
     */
    List<BGTemplateData> m_bgTemplateDataList = null;
    /**
     * Next id to give a radio button; ids run 0, 1, 2 and so on across all tabs, so
     * OnRadioButtonClick can reach every button by counting up from 0.
     */
    private int m_radioButtonId = 0;

    /**
     * Passes activity results on to the purchase wrapper so a purchase flow started from
     * OnBGPurchaseClick can finish and report back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InAppPurchaseWrapper.GetInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background_view);
        // Seeding with the stored directory means that confirming without any click saves the same
        // template again.
        m_currentBGSelectDir = WCPersistentData.GetInstance(this).GetBGTemplateDir();

        try {
            m_bgTemplateDataList = XmlParser.Parse(getApplicationContext().getAssets().open("BGTemplateList.xml"));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final TabHost tabhost = findViewById(android.R.id.tabhost);
        // call this if you dynamically add tabs to tabhost.
        tabhost.setup();
        // LinkedHashSet drops duplicate group names but keeps first-seen order, so groups A, B, A,
        // C in the XML give tabs A, B, C.
        Set<String> bgGroupList = new LinkedHashSet<String>();
        for (BGTemplateData templateData : m_bgTemplateDataList) {
            bgGroupList.add(templateData.groupName);
        }

        Iterator<String> bgGroupListIterator = bgGroupList.iterator();
        m_radioButtonId = 0;
        while (bgGroupListIterator.hasNext()) {
            final String tabName = bgGroupListIterator.next();
            TabHost.TabSpec spec = tabhost.newTabSpec(tabName);
            // The factory builds a tab's rows from every template whose group name equals the tab
            // tag.
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    Log.d(CommonActivityActionHandler.TAG,"CreateTabContent: " + tag);
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.bg_tab_content_layout, null, false);

                    ScrollView sv = (ScrollView) v;
                    // The inflated layout is a ScrollView whose first child is the LinearLayout
                    // that receives the rows.
                    LinearLayout linearLayout = (LinearLayout) sv.getChildAt(0);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Adding the templates of this group to the tab's layout
                    for (BGTemplateData templateData : m_bgTemplateDataList) {
                        if (tag.equals(templateData.groupName)) {
                            boolean templateSelected = false;
                            // A row starts checked when its directory equals the stored one, so
                            // the saved template shows as selected.
                            if (WCPersistentData.GetInstance(null).GetBGTemplateDir().equals(templateData.bgTemplateDir)) {
                                templateSelected = true;
                            }
                            // The post-increment gives this row a fresh id and advances the shared
                            // counter for later rows and tabs.
                            LinearLayout cell = MakeBgTemplateItemView(linearLayout, templateData, m_radioButtonId++, templateSelected);
                            linearLayout.addView(cell);
                        }
                    }

                    return v;
                }
            });
            Resources res = getResources();
            spec.setIndicator(tabName, res.getDrawable(R.drawable.bg_tab_unselected));
            tabhost.addTab(spec);
        }

        // Only one tab header keeps the selected background: all headers are cleared to no
        // resource first, then the current one is set.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Log.d(CommonActivityActionHandler.TAG,"OnTabChanged " + tabId);
                for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
                {
                    tabhost.getTabWidget().getChildAt(i).setBackgroundResource(0); // unselected
                }
                tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.bg_tab_selected); // selected
            }
        });
        // The listener runs only on later changes, so the first tab's header is highlighted here
        // directly.
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.bg_tab_selected); // selected

        // Load AdMob banner
        CommonActivityActionHandler.LoadAdMob(this);
    }

    /**
     * Builds one template row: a radio button labelled with the template name and tagged with its
     * directory, six preview images and a lock icon for the purchase state. The button's id is
     * replaced by radioButtonID so OnRadioButtonClick can find the row by number.
     */
    private LinearLayout MakeBgTemplateItemView(LinearLayout layout, BGTemplateData templateData, int radioButtonID, boolean radioButtonChecked) {
        LayoutInflater inflater = getLayoutInflater();
        Log.d(CommonActivityActionHandler.TAG, templateData.bgTemplateName + "   " + templateData.bgTemplateDir + " radioButtonID: " + radioButtonID);
        LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.bg_template_list_item_layout, layout, false);
        RadioButton radioButton = cell.findViewById(R.id.id_radio_button);
        radioButton.setText(templateData.bgTemplateName);
        radioButton.setId(radioButtonID);
        radioButton.setTag(templateData.bgTemplateDir);
        // Each preview path is the template directory, a slash, then the file name at indices 0 to
        // 5 of bgImageList.
        SetImageViewImage(cell.findViewById(R.id.id_pre_morning_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[0]);
        SetImageViewImage(cell.findViewById(R.id.id_morning_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[1]);
        SetImageViewImage(cell.findViewById(R.id.id_day_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[2]);
        SetImageViewImage(cell.findViewById(R.id.id_evening_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[3]);
        SetImageViewImage(cell.findViewById(R.id.id_late_evening_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[4]);
        SetImageViewImage(cell.findViewById(R.id.id_night_image), templateData.bgTemplateDir + "/" + CommonActivityActionHandler.bgImageList[5]);

        radioButton.setChecked(radioButtonChecked);
        ImageView purchaseStatus = cell.findViewById(R.id.id_purchase_status_image);
        // A productID of "NONE" marks a free template: the icon shows unlocked, the radio button
        // stays enabled and the icon has no click listener.
        if(templateData.productID.equals("NONE"))
        {
            purchaseStatus.setImageResource(R.drawable.ic_unlock);
            purchaseStatus.setOnClickListener(null);
        }
        else {
            InAppPurchaseWrapper.PurchaseItemEnum itemEnum = InAppPurchaseWrapper.GetInstance(getApplicationContext()).GetProductID(templateData.productID);
            // The enum is stored on the icon so OnBGPurchaseClick can read back which product to
            // buy.
            purchaseStatus.setTag(itemEnum);
            Log.d(CommonActivityActionHandler.TAG, "Product ID: " + templateData.productID + " " + itemEnum);
            if (InAppPurchaseWrapper.GetInstance(getApplicationContext()).isItemPurchased(itemEnum)) {
                radioButton.setEnabled(true);
                purchaseStatus.setImageResource(R.drawable.ic_unlock);
                purchaseStatus.setClickable(false);
                purchaseStatus.setOnClickListener(null);
            } else {
                // A template that has not been bought cannot be selected; its icon stays clickable
                // so it can start a purchase.
                radioButton.setEnabled(false);
                purchaseStatus.setImageResource(R.drawable.ic_lock);
                purchaseStatus.setClickable(true);
            }
        }
        return cell;
    }

    /**
     * Loads the bitmap at the given asset path through CommonActivityActionHandler and shows it in
     * imageView.
     */
    private void SetImageViewImage(ImageView imageView, String imageFile) {
        imageView.setImageBitmap(CommonActivityActionHandler.GetBitmapFromAsset(this, imageFile,2));
    }

    /**
     * If no radio button was clicked, m_currentBGSelectDir still holds the stored template, which
     * is stored again.
     */
    public void OnBGSelectionCompleted(View view) {
        Log.d(CommonActivityActionHandler.TAG,"Selected template: " + m_currentBGSelectDir);
        WCPersistentData.GetInstance(this).SetBGTemplateDir(m_currentBGSelectDir);
        finish();
    }

    public void OnRadioButtonClick(View view) {
        int radioButtonID = 0;
        RadioButton radioButton;
        // uncheck all radio buttons and check the one that got selected
        while ((radioButton = findViewById(radioButtonID)) != null) {
            Log.d(CommonActivityActionHandler.TAG,"RadioButtonFound: " + radioButtonID + " TAG: " + radioButton.getTag());
            radioButton.setChecked(false);
            radioButtonID++;
        }
        radioButton = (RadioButton)view;
        radioButton.setChecked(true);
        // The tag set in MakeBgTemplateItemView holds the template directory, which becomes the
        // pending choice.
        m_currentBGSelectDir = (String)radioButton.getTag();
    }

    /**
     * Starts buying the product tagged on the clicked lock icon; the callback then updates that
     * same row.
     */
    public void OnBGPurchaseClick(View view) {
        final ImageView imageView = (ImageView)view;
        InAppPurchaseWrapper.GetInstance(getApplicationContext()).PurchaseItem(this, (InAppPurchaseWrapper.PurchaseItemEnum) view.getTag(), new InAppPurchaseWrapper.PurchaseItemFinished() {
            @Override
            public void OnPurchaseItemFinished(boolean isPurchaseSucessful) {
                LinearLayout parent = (LinearLayout)imageView.getParent();
                // Expects the icon and the radio button to share a parent LinearLayout, with the
                // radio button as its first child.
                RadioButton radioButton = (RadioButton)parent.getChildAt(0);
                // On success the row unlocks and its icon stops responding; otherwise the row
                // returns to the locked, clickable state.
                if (isPurchaseSucessful) {
                    radioButton.setEnabled(true);
                    imageView.setImageResource(R.drawable.ic_unlock);
                    imageView.setClickable(false);
                }
                else {
                    radioButton.setEnabled(false);
                    imageView.setImageResource(R.drawable.ic_lock);
                    imageView.setClickable(true);
                }
            }
        });

    }

    /**
     * Closes without saving, so the pending m_currentBGSelectDir is dropped.
     */
    public void OnBackSelected(View view) {
        finish();
    }
}
