/*
 * Lets the user pick a logo image and set how it is applied, but only after paying to remove ads
 * and holding one of two logo subscriptions. onCreate reads purchase state from the
 * InAppPurchaseWrapper singleton to lock or unlock the controls, then restores or resets the logo
 * options kept in the WCPersistentData singleton. A pick starts in OpenFolderLocationForLogo and
 * returns to onActivityResult, which scales the image to m_logoImageHeight and writes it to
 * logo.png in the app's files directory; both previews read that file back. m_logoImageHeight is
 * shared state set only by UpdateLogoSizeText, so that method has to run before a pick or a
 * preview, and it runs again whenever the brand size changes.
 */
package com.valletor.worldtimeplanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomizeLogoActivity extends AppCompatActivity {

    /**
     * Pixel height the logo is scaled to and previewed at; it stays 0 until UpdateLogoSizeText
     * fills it in from the screen size and the stored brand percentage.
     */
    private int m_logoImageHeight;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flows started from this screen come back here and are handed to the wrapper
        // singleton so it can complete them; image picks come back under RET_FROM_IMAGE_SELECTION,
        // and any other code goes to the superclass.
        if(requestCode == CommonActivityActionHandler.RET_CONST_FROM_PURCHASE){
            // Pass on the activity result to the helper for handling
            InAppPurchaseWrapper.GetInstance(this).onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == CommonActivityActionHandler.RET_FROM_IMAGE_SELECTION){
            // A cancelled or failed pick does nothing, so any earlier logo.png stays in place.
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getData() != null){
                    Uri selectedimg = data.getData();
                    FileOutputStream imageFileStream = null;

                    try{
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedimg);
                        // Each pick overwrites the single logo.png that ShowStretchLogo and
                        // ShowUnstretchedLogo decode.
                        imageFileStream=new FileOutputStream(getFilesDir()+"/logo.png");

                        // Save scaled image to file
                        // By setting one part size to constant, the other part will be scaled corresponding
                        if (bmp.getHeight() > m_logoImageHeight){
                            // The width keeps the picked image's aspect ratio. For example, a
                            // 2000x1000 image with m_logoImageHeight 384 becomes 2000*384/1000 =
                            // 768 wide by 384 high, and integer division drops any fraction.
                            int imgWidth = (bmp.getWidth() * m_logoImageHeight) / bmp.getHeight();
                            int imgHeight = m_logoImageHeight;
                            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bmp, imgWidth, imgHeight);
                            // PNG is lossless, so the encoder ignores the quality value 100.
                            thumbImage.compress(Bitmap.CompressFormat.PNG, 100, imageFileStream);
                        }
                        else{
                            // An image no taller than the target is stored at its own size rather
                            // than enlarged.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, imageFileStream);
                        }

                        // The preview and option groups update only after a successful write; a
                        // decode or write error skips them and is only printed.
                        ShowSampleLogo();
                        EnableRadioGroups();
                        CommonActivityActionHandler.LoadAdMob(this);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally{
                        // Closing in finally releases the stream even when decoding or compressing
                        // throws.
                        if (imageFileStream != null){
                            try {
                                imageFileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Log.d(CommonActivityActionHandler.TAG, "Selected path is: " + selectedimg.getPath());
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_logo);

        LinearLayout logoLocationLayout = findViewById(R.id.id_logo_location_layout);
        logoLocationLayout.setEnabled(false);

        // The option groups start disabled; ShowSampleLogo and a successful pick enable them once
        // a logo.png exists.
        DisableRadioGroups();
        CommonActivityActionHandler.LoadAdMob(this);

        InAppPurchaseWrapper purchaseWrapper = InAppPurchaseWrapper.GetInstance(this);
        // Ad removal is the first tier. Without it, DisableLogo leaves both subscription icons
        // grey and unclickable.
        if (purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_REMOVETIPS)){
            View view = findViewById(R.id.id_image_remove_advertisements);
            // Dropping the click listener stops the purchase flow from being started again for an
            // item already owned.
            view.setOnClickListener(null);
            ImageView imageViewLock = (ImageView)view;
            imageViewLock.setImageResource(R.drawable.ic_unlock);

            // If both subscriptions are recorded as purchased, the six-month branch wins. With
            // neither, EnableLogo makes both icons clickable so one can be bought.
            if (purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_SIX_MONTHS)){
                EnableLogoSixMonths();
            }
            else if (purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_ONE_YEAR)){
                EnableLogoOneYear();
            }
            else{
                EnableLogo();
                Log.d(CommonActivityActionHandler.TAG, "Enable Logo");
            }

            WCPersistentData persistentData = WCPersistentData.GetInstance();
            // Without a subscription, the stored options go back to their defaults (brand size 10,
            // all switches off) and the size spinner is disabled. This way a subscription that was
            // never bought or has lapsed leaves no logo setting active.
            if (!purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_SIX_MONTHS) &&
                !purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_ONE_YEAR)){
                // Reset all data
                persistentData.SetBrandSize(10);
                persistentData.SetStretchLogoEnable(false);
                persistentData.SetApplyLogoEnable(false);
                persistentData.SetRemoveLinkEnable(false);
                UpdateBrandImageSizeSelectionStatus(false);
            }
            else{

                // With a subscription, each radio group is set from its stored flag so the screen
                // shows the saved choices.
                if (persistentData.IsApplyLogoEnable()){
                    RadioButton radioButton = findViewById(R.id.id_apply_logo_yes);
                    radioButton.setChecked(true);
                }
                else{
                    RadioButton radioButton = findViewById(R.id.id_apply_logo_no);
                    radioButton.setChecked(true);
                }

                if (persistentData.IsStretchLogoEnable()){
                    RadioButton radioButton = findViewById(R.id.id_stretch_logo_yes);
                    radioButton.setChecked(true);
                }
                else{
                    RadioButton radioButton = findViewById(R.id.id_stretch_logo_no);
                    radioButton.setChecked(true);
                }

                if (persistentData.IsRemLinkEnable()){
                    RadioButton radioButton = findViewById(R.id.id_rem_link_yes);
                    radioButton.setChecked(true);
                }
                else{
                    RadioButton radioButton = findViewById(R.id.id_rem_link_no);
                    radioButton.setChecked(true);
                }

                // Computes m_logoImageHeight, which the picker's scaling and both previews depend
                // on; EnableLogoSixMonths and EnableLogoOneYear above computed it as well.
                UpdateLogoSizeText();
                // The spinner is enabled after the height is computed, because choosing a size
                // recomputes that height and redraws the preview.
                UpdateBrandImageSizeSelectionStatus(true);
            }
        }
        else{
            DisableLogo();
        }
    }


    /**
     * Gate for the image picker. Without either subscription it only shows an alert; otherwise it
     * opens a chooser for any image type, whose result returns to onActivityResult under
     * RET_FROM_IMAGE_SELECTION.
     */
    public void OpenFolderLocationForLogo(View view){

        InAppPurchaseWrapper purchaseWrapper = InAppPurchaseWrapper.GetInstance(this);
        if (!purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_SIX_MONTHS) &&
            !purchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_ONE_YEAR)){

            // Display error message
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Dialog_Alert);

            alertDialogBuilder.setMessage("Please remove the advertisement and purchase logo subscription");
            alertDialogBuilder.setTitle("Information");
            alertDialogBuilder.setPositiveButton("OK", null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else{

            Intent intentUpload = new Intent();
            intentUpload.setType("image/*");
            intentUpload.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intentUpload,"Select Picture"), CommonActivityActionHandler.RET_FROM_IMAGE_SELECTION);
        }
    }


    /**
     * Starts the one-time ad-removal purchase. On success the icon turns to an unlock icon and
     * loses its listener, and EnableLogo makes the two subscription icons clickable; a failed or
     * cancelled purchase leaves the screen unchanged.
     */
    public void OnRemoveAdvertisementClicked(View view){

        InAppPurchaseWrapper.GetInstance(this).PurchaseItem(this, InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_REMOVETIPS,
                new InAppPurchaseWrapper.PurchaseItemFinished() {
                    @Override
                    public void OnPurchaseItemFinished(boolean purchaseResult) {
                        if (purchaseResult){
                            View view = findViewById(R.id.id_image_remove_advertisements);
                            view.setOnClickListener(null);
                            ImageView imageViewLock = (ImageView)view;
                            imageViewLock.setImageResource(R.drawable.ic_unlock);

                            EnableLogo();
                        }
                    }
                });
    }


    /**
     * Starts the yearly logo subscription; only a successful result unlocks it, through
     * EnableLogoOneYear.
     */
    public void OnLogoLockOneYearClicked(View view){

        Log.d(CommonActivityActionHandler.TAG, "OnLogoLockOneYearClicked");
        InAppPurchaseWrapper.GetInstance(this).PurchaseSubscriptionItem(this, InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_ONE_YEAR,
                new InAppPurchaseWrapper.PurchaseItemFinished() {
                    @Override
                    public void OnPurchaseItemFinished(boolean purchaseResult) {
                        if (purchaseResult){
                            EnableLogoOneYear();
                        }
                    }
                });
    }

    /**
     * Starts the six-month logo subscription; only a successful result unlocks it, through
     * EnableLogoSixMonths.
     */
    public void OnLogoLockSixMonthsClicked(View view){

        Log.d(CommonActivityActionHandler.TAG, "OnLogoLockSixMonthsClicked");
        InAppPurchaseWrapper.GetInstance(this).PurchaseSubscriptionItem(this, InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_SIX_MONTHS,
                new InAppPurchaseWrapper.PurchaseItemFinished() {
                    @Override
                    public void OnPurchaseItemFinished(boolean purchaseResult) {
                        if (purchaseResult){
                            EnableLogoSixMonths();
                        }
                    }
                });
    }

    /**
     * Marks the yearly subscription as owned: its icon shows unlocked and the six-month icon turns
     * grey. Both lose their click listeners, so no second subscription can be started from this
     * screen; it then computes the logo height and previews any existing logo.png.
     */
    private void EnableLogoOneYear(){
        View view = findViewById(R.id.id_image_logo_one_year);
        ImageView imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_unlock);
        view.setOnClickListener(null);

        // Lock the other subscription option
        view = findViewById(R.id.id_image_logo_six_months);
        imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock_grey);
        view.setOnClickListener(null);

        // A subscription bought on this screen needs the logo height before a pick.
        UpdateLogoSizeText();
        ShowSampleLogo();
    }

    /**
     * Same steps as EnableLogoOneYear, with the roles of the two subscription icons swapped.
     */
    private void EnableLogoSixMonths(){

        View view = findViewById(R.id.id_image_logo_six_months);
        ImageView imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_unlock);
        view.setOnClickListener(null);

        view = findViewById(R.id.id_image_logo_one_year);
        imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock_grey);
        view.setOnClickListener(null);

        UpdateLogoSizeText();
        ShowSampleLogo();
    }

    /**
     * Previews only when logo.png already exists, and enables the option groups at that point
     * because they need a logo to act on. The stored stretch flag decides which preview style is
     * drawn.
     */
    private void ShowSampleLogo(){

        File f =new File(getFilesDir() + "/logo.png");
        if (f != null && f.exists())
        {
            EnableRadioGroups();

            if (WCPersistentData.GetInstance().IsStretchLogoEnable()){
                ShowStretchLogo();
            }
            else{
                ShowUnstretchedLogo();
            }
        }

    }


    /**
     * Greys out both subscription icons and makes them inert; onCreate uses this when ad removal
     * has not been bought.
     */
    private void DisableLogo(){

        Log.d(CommonActivityActionHandler.TAG, "Disable Logo");
        View view = findViewById(R.id.id_image_logo_one_year);
        ImageView imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock_grey);
        view.setEnabled(false);
        view.setClickable(false);

        view = findViewById(R.id.id_image_logo_six_months);
        imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock_grey);
        view.setEnabled(false);
        view.setClickable(false);
    }

    /**
     * Puts the normal lock icon on both subscription icons and makes them enabled and clickable,
     * ready to be bought.
     */
    private void EnableLogo(){

        View view = findViewById(R.id.id_image_logo_one_year);
        ImageView imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock);
        view.setEnabled(true);
        view.setClickable(true);


        view = findViewById(R.id.id_image_logo_six_months);
        imageView = (ImageView)view;
        imageView.setImageResource(R.drawable.ic_lock);
        view.setEnabled(true);
        view.setClickable(true);
    }


    public void OnBackSelected(View view) {
        finish();
    }
    /**
     * Stores whether the logo is applied and reloads the ad after each change; clicks from any
     * other view are ignored.
     */
    public void OnLogoApplySelected(View view){
        if (view.getId() == R.id.id_apply_logo_yes){
            WCPersistentData.GetInstance(this).SetApplyLogoEnable(true);
            CommonActivityActionHandler.LoadAdMob(this);
        }
        else if (view.getId() == R.id.id_apply_logo_no){
            WCPersistentData.GetInstance(this).SetApplyLogoEnable(false);
            CommonActivityActionHandler.LoadAdMob(this);
        }
    }
    /**
     * Stores the remove-link flag from whichever of its two radio buttons was clicked; any other
     * view is ignored.
     */
    public void OnRemoveShareLinkSelected(View view){
        if (view.getId() == R.id.id_rem_link_yes){
            WCPersistentData.GetInstance(this).SetRemoveLinkEnable(true);
        }
        else if (view.getId() == R.id.id_rem_link_no){
            WCPersistentData.GetInstance(this).SetRemoveLinkEnable(false);
        }
    }


    /**
     * Stores the stretch flag and redraws the preview in the matching style straight away.
     */
    public void OnLogoStretchOptionSelected(View view){
        if (view.getId() == R.id.id_stretch_logo_yes){
            WCPersistentData.GetInstance(this).SetStretchLogoEnable(true);
            ShowStretchLogo();
        }
        else if (view.getId() == R.id.id_stretch_logo_no){
            WCPersistentData.GetInstance(this).SetStretchLogoEnable(false);
            ShowUnstretchedLogo();
        }
        CommonActivityActionHandler.LoadAdMob(this);
    }


    /**
     * Stretched preview: the view spans the full screen width at m_logoImageHeight, and FIT_XY
     * scales the bitmap to fill that box, which distorts its aspect ratio. If logo.png cannot be
     * decoded, decodeFile returns null and the view shows no image.
     */
    private void ShowStretchLogo(){

        Bitmap bmp = BitmapFactory.decodeFile(getFilesDir() + "/logo.png");
        ImageView imageView = findViewById(R.id.id_folder_location_sample_logo);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, m_logoImageHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bmp);
    }

    /**
     * Unstretched preview: the height is fixed at m_logoImageHeight and the width wraps the
     * content. setAdjustViewBounds lets the view size itself to the bitmap's aspect ratio, and the
     * logo is centred.
     */
    private void ShowUnstretchedLogo(){
        Bitmap bmp = BitmapFactory.decodeFile(getFilesDir() + "/logo.png");
        ImageView imageView = findViewById(R.id.id_folder_location_sample_logo);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, m_logoImageHeight);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        imageView.setImageBitmap(bmp);
    }


    /**
     * Enables all three option groups and every button inside them, because setEnabled on a
     * RadioGroup is not passed down to its children.
     */
    public void EnableRadioGroups(){
        Log.d(CommonActivityActionHandler.TAG, "RadioGroup Enabled");
        RadioGroup radioGroup = findViewById(R.id.id_radio_group_apply_logo);
        radioGroup.setEnabled(true);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
        radioGroup = findViewById(R.id.id_radio_group_stretch_logo);
        radioGroup.setEnabled(true);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
        radioGroup = findViewById(R.id.id_radio_group_rem_link);
        radioGroup.setEnabled(true);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }
    /**
     * Reverse of EnableRadioGroups; onCreate calls it so no option can be changed before a logo
     * exists.
     */
    public void DisableRadioGroups(){
        RadioGroup radioGroup = findViewById(R.id.id_radio_group_apply_logo);
        radioGroup.setEnabled(false);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
        radioGroup = findViewById(R.id.id_radio_group_stretch_logo);
        radioGroup.setEnabled(false);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
        radioGroup = findViewById(R.id.id_radio_group_rem_link);
        radioGroup.setEnabled(false);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * With true, enables the brand-size spinner, selects the entry for the stored percentage and
     * installs a listener that saves new choices. With false, it only disables the spinner.
     */
    private void UpdateBrandImageSizeSelectionStatus(boolean isEnable){
        Spinner spinner = findViewById(R.id.id_select_brand_image_size);
        if (isEnable){
            spinner.setEnabled(true);
            int brandImageSize = WCPersistentData.GetInstance().GetBrandSize();
            int spinnerPos = 0;

            // Stored sizes 10, 20, 30 and 40 map to positions 0 to 3; any other stored value
            // selects position 0.
            switch (brandImageSize){
                case 10:
                    spinnerPos = 0;
                    break;
                case 20:
                    spinnerPos = 1;
                    break;
                case 30:
                    spinnerPos = 2;
                    break;
                case 40:
                    spinnerPos = 3;
                    break;
            }
            spinner.setSelection(spinnerPos);
            final CustomizeLogoActivity activity = this;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // A position outside 0 to 3 falls back to 10. Each choice saves the
                    // percentage, recomputes m_logoImageHeight and redraws the preview if logo.png
                    // exists; the saved file is not rescaled, only the preview height changes.
                    int brandImageSize = 10;
                    switch (pos){
                        case 0: brandImageSize = 10;
                            break;
                        case 1: brandImageSize = 20;
                            break;
                        case 2: brandImageSize = 30;
                            break;
                        case 3: brandImageSize = 40;
                            break;
                    }

                    WCPersistentData.GetInstance().SetBrandSize(brandImageSize);
                    UpdateLogoSizeText();
                    ShowSampleLogo();
                    CommonActivityActionHandler.LoadAdMob(activity);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
        else{
            spinner.setEnabled(false);
        }
    }

    /**
     * Derives m_logoImageHeight as the brand-size percentage of the longer screen side and shows
     * it with the other side and the density. On a 1080x1920 portrait screen with size 20, the
     * height is 1920*20/100 = 384, shown against the width 1080. In landscape the same screen also
     * gives 1920*20/100 = 384, shown against the shorter side 1080.
     */
    private void UpdateLogoSizeText (){

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        TextView textView = findViewById(R.id.id_allowed_logo_dimension);
        if (displayMetrics.widthPixels > displayMetrics.heightPixels){
            m_logoImageHeight = ( displayMetrics.widthPixels * WCPersistentData.GetInstance().GetBrandSize() ) / 100;
            textView.setText("" + displayMetrics.heightPixels + " px X " + m_logoImageHeight + " px; dpi " + displayMetrics.densityDpi);
        }
        else{
            m_logoImageHeight = ( displayMetrics.heightPixels * WCPersistentData.GetInstance().GetBrandSize() ) / 100;
            textView.setText("" + displayMetrics.widthPixels + " px X" + m_logoImageHeight + " px; dpi " + displayMetrics.densityDpi);
        }
    }
}
