/*
 * Shows one offer, fetched from the server by the id passed in the intent extras. onCreate reads
 * the extras, wires the views and listeners, then calls getOfferDetails, which hides the content,
 * shows the loading layout and asks DataFeacher for the offer. On success the callback stores
 * offerModel and calls initData, which fills every view and decides which buttons are visible. The
 * click handlers read the same offerModel and photoList only when tapped, so they assume a load
 * has already succeeded. The isNotify extra changes what the back action does.
 */
package com.norrivik.smartzone.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.OfferModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.MapHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;

public class OfferDetailsActivity extends ActivityBase {

    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private FrameLayout headerLY;
    private LinearLayout section1LY;
    private LinearLayout section2LY;
    private LinearLayout offerPhotosBtn;
    private ImageView offerImg;
    private TextView backIcon;
    private TextView backTxt;
    private TextView shareBtn;
    private TextView offerPriceTxt;
    private TextView offerNameTxt;
    private TextView descTxt;
    private TextView placeMobileTxt;
    private TextView addressTxt;
    private ImageView mapImg;
    private TextView expireDateTxt;
    private TextView facebookBtn;
    private TextView telegramBtn;
    private TextView linkedinBtn;
    private TextView instagramBtn;
    private TextView youTubeBtn;
    private TextView twitterBtn;
    private LinearLayout pdfFileLY;
    private LinearLayout pdfFileBtn;
    private LinearLayout refreshBtn;

    /**
     * Stays 0 when the intent carries no extras, and that 0 is still sent to the server.
     */
    int offerId;
    /**
     * Null until the first successful fetch. Each later fetch through refreshBtn replaces it.
     */
    OfferModel offerModel;
    /**
     * Holds full image URLs, built by getPhotoUrls from the offer's photo names and handed to the
     * zoom screen.
     */
    ArrayList<String>photoList=new ArrayList<>();
    /**
     * True when the screen was opened with key_is_notify. onBackPressed then sends the user to
     * MainActivity instead of the previous screen.
     */
    boolean isNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        loadingProgressLY=findViewById(R.id.loadingProgressLY);
        failGetDataLY=findViewById(R.id.failGetDataLY);
        failTxt=findViewById(R.id.failTxt);
        refreshBtn=findViewById(R.id.refreshBtn);

        headerLY=findViewById(R.id.headerLY);
        offerImg=findViewById(R.id.offerImg);
        offerPhotosBtn=findViewById(R.id.offerPhotosBtn);
        backIcon=findViewById(R.id.backIcon);
        backTxt=findViewById(R.id.backTxt);
        shareBtn =findViewById(R.id.shareBtn);
        
        section1LY=findViewById(R.id.section1LY);
        offerPriceTxt=findViewById(R.id.offerPriceTxt);
        offerNameTxt=findViewById(R.id.offerNameTxt);
        descTxt =findViewById(R.id.descTxt);
        
        section2LY=findViewById(R.id.section2LY);
        placeMobileTxt=findViewById(R.id.placeMobileTxt);
        addressTxt=findViewById(R.id.addressTxt);
        mapImg =findViewById(R.id.mapImg);
        expireDateTxt=findViewById(R.id.expireDateTxt);
        facebookBtn=findViewById(R.id.facebookBtn);
        telegramBtn =findViewById(R.id.telegramBtn);
        linkedinBtn =findViewById(R.id.linkedinBtn);
        instagramBtn =findViewById(R.id.instagramBtn);
        youTubeBtn = findViewById(R.id.youTubeBtn);
        twitterBtn =findViewById(R.id.twitterBtn);

        pdfFileLY=findViewById(R.id.pdfFileLY);
        pdfFileBtn=findViewById(R.id.pdfFileBtn);


        // With no bundle, both fields keep their Java defaults: offerId 0 and isNotify false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            offerId = bundle.getInt("key_offer_id");
            isNotify=bundle.getBoolean("key_is_notify");
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Lets the user retry after a failure. The request runs again with the same offerId.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOfferDetails();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share text is the offer title in parentheses, a localized sentence, and a
                // share link that ends with offerId. It reads offerModel, so it relies on the
                // offer being loaded.
                String defaultMsg="( "+offerModel.title+" )\n"+
                getString(R.string.learn_more_about)+" "+getString(R.string.the_offer)+" "+
                getString(R.string.with_smart_zone) + "\n\n"+
                "https://www.app-host.example/share?page=offer&id="+offerId;

                ActivityHandler.shareTextUrl(getActiviy(),defaultMsg,
                        null,null);
            }
        });


        // The listeners can be attached after the request starts because they read offerModel only
        // when a view is clicked.
        getOfferDetails();
        initListener();
    }

    /**
     * Writes the fetched offer into the views. It must run only after offerModel is non-null,
     * which the fetch callback checks first.
     */
    private void initData(){
        // The amount is followed by a space and the localized currency string; an amount of 25 is
        // shown as "25 " plus that string.
        String price=offerModel.amount+" "+getString(R.string.currency);
        offerPriceTxt.setText(price);

        offerNameTxt.setText(offerModel.title);
        descTxt.setText(offerModel.description);

        // With no place, the place's mobile, address and distance stay empty.
        if (offerModel.place!=null) placeMobileTxt.setText(offerModel.place.whatsapp);

        // The distance is computed only when the offer has a place, because getDistanceString
        // reads the place's coordinates.
        String distanceInfo=offerModel.place!=null?getDistanceString():"";

        // The address text is the place address plus a blank line, then the distance text. If
        // either part is missing, only the other part is shown.
        String address="";
        if (offerModel.place!=null && offerModel.place.address!=null){
            address=offerModel.place.address+"\n\n";
        }
        address=address+distanceInfo;
        addressTxt.setText(address);

        String expiredDate="";
        // The server date is parsed with the pattern yyyy-MM-dd and shown as dd MMM yyyy. With no
        // expiry date the field is cleared.
        if (offerModel.expiredAt!=null){
             expiredDate= DateHandler.FormatDate4(offerModel.expiredAt,"yyyy-MM-dd",
                    "dd MMM yyyy");
        }
        expireDateTxt.setText(expiredDate);

        // The first photo becomes the header image. The photos button appears only when at least
        // one photo exists, since it opens the full list.
        if (offerModel.photos!=null && offerModel.photos.size()>0) {
            offerPhotosBtn.setVisibility(View.VISIBLE);
            String photo=offerModel.photos.get(0);
            Glide
                    .with(getActiviy())
                    .asBitmap()
                    .load(GlobalData.FileURL+photo)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(offerImg);

            getPhotoUrls();
        }else{
            offerPhotosBtn.setVisibility(View.GONE);
        }

        if (offerModel.place!=null) {
            // The static map is requested at 300x300 from the place coordinates. Without a place,
            // mapImg keeps whatever the layout shows.
            String mapUrl = MapHandler.GetMapImage("300x300", offerModel.place.lat,offerModel.place.lng);
            Glide
                    .with(getActiviy())
                    .asBitmap()
                    .load(mapUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(mapImg);
        }

        // Without a place there are no social links, so every social button is hidden.
        if (offerModel.place!=null) {
            initSocialBtns();
        }else{
            facebookBtn.setVisibility(View.GONE);
            telegramBtn.setVisibility(View.GONE);
            linkedinBtn.setVisibility(View.GONE);
            instagramBtn.setVisibility(View.GONE);
            youTubeBtn.setVisibility(View.GONE);
            twitterBtn.setVisibility(View.GONE);
        }

        // This runs after showDataLY(true) has made pdfFileLY visible, so it overrides that and
        // hides the PDF section when the offer has no file.
        if (offerModel.detailsPdf!=null){
            pdfFileLY.setVisibility(View.VISIBLE);
        }else{
            pdfFileLY.setVisibility(View.GONE);
        }

    }

    /**
     * Gives "far from you N km" text, or an empty string. The text is built only when a user
     * location is stored and the user type is "client". It relies on offerModel.place being
     * non-null.
     */
    private String getDistanceString(){
        String distanceInfo="";
        UserLocationModel userLocation= UtilityApp.getUserLocation();
        if (userLocation!=null && UtilityApp.getUserType().equals("client")) {
            float[] distance = new float[1];

            // Location.distanceBetween writes the distance in meters into distance[0]. A result of
            // 12345 m becomes 12.345 before NumberHandler rounds it for display.
            Location.distanceBetween(userLocation.lat, userLocation.lng,
                    offerModel.place.lat, offerModel.place.lng, distance);

            distanceInfo = getString(R.string.far_from_you)+" "+
                    NumberHandler.roundDouble(distance[0]/1000) + " "+getString(R.string.km);
        }
        return distanceInfo;
    }

    DownloadManager downloadManager;
    private void downloadFile(){
        String fileURL= GlobalData.FileURL+offerModel.detailsPdf;
        Log.i(getClass().getSimpleName(),"Log path "+fileURL);
        Uri uri = Uri.parse(fileURL);

        downloadManager = (DownloadManager) getSystemService(
                Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request
                = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(
                DownloadManager
                        .Request
                        .NETWORK_WIFI
                        | DownloadManager
                        .Request
                        .NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(offerModel.title+" "+getString(R.string.services).toLowerCase());
        request.setDescription(getString(R.string.downloading)+offerModel.title+" "+
                getString(R.string.services)+".pdf");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                 offerModel.title+"_"+getString(R.string.services).toLowerCase()
               );
        request.setNotificationVisibility(
                DownloadManager
                        .Request
                        .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Starts a fresh load. The loading layout is shown and the failure layout and content are
     * hidden, so a retry never shows stale data while it waits.
     */
    private void getOfferDetails() {
        loadingProgressLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);

        showDataLY(false);

        DataFeacher dataFeacher=new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean success) {
                // The loading layout is hidden on every outcome. Exactly one of the content or the
                // failure layout becomes visible after that.
                loadingProgressLY.setVisibility(View.GONE);
                // The callback result is cast to ResultAPIModel, and its data field is expected to
                // hold an OfferModel.
                ResultAPIModel resultAPIModel= (ResultAPIModel) result;
                if (success){
                    offerModel = (OfferModel) resultAPIModel.data;
                    // A successful response with no offer data is treated the same as a failed
                    // request.
                    if (offerModel!=null){
                        showDataLY(true);
                        initData();
                    }else{
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }else{
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
            }
        });

        dataFeacher.getOfferDetails(offerId,false);

    }

    /**
     * Toggles every content section together, pdfFileLY included. That is why initData re-decides
     * the PDF section afterwards.
     */
    private void showDataLY(boolean show){
        headerLY.setVisibility(show?View.VISIBLE:View.GONE);
        section1LY.setVisibility(show?View.VISIBLE:View.GONE);
        section2LY.setVisibility(show?View.VISIBLE:View.GONE);
        pdfFileLY.setVisibility(show?View.VISIBLE:View.GONE);

    }

    /**
     * Each social button is shown only when its link is non-null and non-empty. The caller must
     * make sure offerModel.place is non-null.
     */
    private void initSocialBtns() {

        if (offerModel.place.facebook!=null && !offerModel.place.facebook.isEmpty()) {
            facebookBtn.setVisibility(View.VISIBLE);
        } else {
            facebookBtn.setVisibility(View.GONE);
        }

        if (offerModel.place.telegram!=null && !offerModel.place.telegram.isEmpty()) {
            telegramBtn.setVisibility(View.VISIBLE);
        } else {
            telegramBtn.setVisibility(View.GONE);
        }

        if (offerModel.place.linkedin!=null && !offerModel.place.linkedin.isEmpty()) {
            linkedinBtn.setVisibility(View.VISIBLE);
        } else {
            linkedinBtn.setVisibility(View.GONE);
        }

        if (offerModel.place.instagram!=null && !offerModel.place.instagram.isEmpty()) {
            instagramBtn.setVisibility(View.VISIBLE);
        } else {
            instagramBtn.setVisibility(View.GONE);
        }

        if (offerModel.place.youtube!=null && !offerModel.place.youtube.isEmpty()) {
            youTubeBtn.setVisibility(View.VISIBLE);
        } else {
            youTubeBtn.setVisibility(View.GONE);
        }

        if (offerModel.place.twitter!=null && !offerModel.place.twitter.isEmpty()) {
            twitterBtn.setVisibility(View.VISIBLE);
        } else {
            twitterBtn.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        // A single listener serves all the detail views and dispatches on the clicked view's id.
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.mapImg:
                        // Opening the map needs coordinates, so a tap with no place does nothing.
                        if (offerModel.place!=null){

                            MapHandler.OpenGoogleMapIntent(getActiviy(),offerModel.title,
                                    offerModel.place.lat,offerModel.place.lng);
                        }
                         break;
                    case R.id.offerPhotosBtn:
                        // The zoom screen gets the full URL list and opens at the first image.
                        Intent intent = new Intent(getActiviy(),
                                ZoomImage2Activity.class);
                        intent.putStringArrayListExtra("key_IMAGES_LIST", photoList);
                        intent.putExtra("key_images_pos", 0);
                        startActivity(intent);
                        break;

                    case R.id.placeMobileTxt:
                        // The place's whatsapp number is passed to the dialer. The tap is ignored
                        // when there is no place or no number.
                        if (offerModel.place!=null && offerModel.place.whatsapp!=null){
                            ActivityHandler.OpenDialerIntent(getActiviy(),offerModel.place.whatsapp);
                        }
                        break;
                    // No place check is made here. These buttons are made visible only by
                    // initSocialBtns, which initData calls when place is non-null.
                    case R.id.facebookBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.facebook);
                        break;
                    case R.id.telegramBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.telegram);
                        break;
                    case R.id.linkedinBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.linkedin);
                        break;
                    case R.id.instagramBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.instagram);
                        break;
                    case R.id.youTubeBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.youtube);

                        break;
                    case R.id.twitterBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),offerModel.place.twitter);
                        break;
                    // Opens the in-app preview with the full file URL and the offer title as the
                    // file name, instead of downloading the file.
                    case R.id.pdfFileBtn:
                        if (offerModel.detailsPdf!=null) {

                            Intent filePreviewIntent=new Intent(getActiviy(), FilePreviewActivity.class);
                            filePreviewIntent.putExtra("key_file_url",GlobalData.FileURL+offerModel.detailsPdf);
                            filePreviewIntent.putExtra("key_file_name",offerModel.title);
                            startActivity(filePreviewIntent);
                        }
                        break;
                }
            }
        };
        placeMobileTxt.setOnClickListener(onClickListener);
        mapImg.setOnClickListener(onClickListener);
        offerPhotosBtn.setOnClickListener(onClickListener);
        facebookBtn.setOnClickListener(onClickListener);
        telegramBtn.setOnClickListener(onClickListener);
        linkedinBtn.setOnClickListener(onClickListener);
        instagramBtn.setOnClickListener(onClickListener);
        youTubeBtn.setOnClickListener(onClickListener);
        twitterBtn.setOnClickListener(onClickListener);
        pdfFileBtn.setOnClickListener(onClickListener);

    }

    /**
     * Prefixes each stored photo name with GlobalData.FileURL, making the absolute URLs the zoom
     * screen loads. Photos are appended to the existing list.
     */
    private void getPhotoUrls(){
        for (String photo:offerModel.photos){
            photoList.add(GlobalData.FileURL+photo);
        }
    }
    @Override
    public void onBackPressed() {
        // When opened from a notification, the current task is replaced by a new MainActivity:
        // NEW_TASK with CLEAR_TASK removes the old task. Back then lands on the main screen rather
        // than leaving the app.
        if (isNotify){
            Intent intent=new Intent(getActiviy(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }
}
