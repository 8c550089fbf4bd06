/*
 * Shows one event, fetched from the server by the id passed in the launching intent. onCreate
 * binds the views, sets up the sponsor and service lists, reads the id and the notification flag
 * from the extras, starts getEventDetails and then attaches the click handlers. The fetch callback
 * stores the response in eventModel and, when it is present, reveals the content sections and runs
 * initData, which fills in the texts, dates, images, social buttons, lists and photoList. The
 * shared click listener reads eventModel and photoList, so its actions rely on a load having
 * succeeded. Pressing back behaves differently when the screen was opened from a notification.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Adapter.ServicesAdapter;
import com.norrivik.smartzone.Adapter.SponsorsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ReportPlaceDialog;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.EventModel;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.MapHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;

public class EventDetailsActivity extends ActivityBase {
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    
    private FrameLayout eventImgLY;
    private ImageView eventImg;

    private LinearLayout backBtn;
    private TextView backIcon;
    private LinearLayout eventPhotosBtn;

    private LinearLayout section1LY;
    private TextView eventNameTxt;
    private TextView mobileTxt;
    private TextView descTxt;
    private LinearLayout contactBtn;

    private LinearLayout section2LY;
    private TextView addressTxt;
    private ImageView mapImg;
    private LinearLayout directionBtn;
    private LinearLayout reportBtn;
    private LinearLayout shareBtn;
    private TextView dateTxt;

    private LinearLayout section3LY;
    private LinearLayout sponsorsLY;
    private RecyclerView sponsorsRV;
    private RecyclerView servicesRV;

    /**
     * Null until the fetch callback assigns it. Everything initData and the click listener show or
     * open is read from this object.
     */
    EventModel eventModel;
    /**
     * Stays 0 when the intent carries no extras or no id key, because getInt returns 0 for a
     * missing key. It is used for the fetch, the report dialog and the share link.
     */
    int eventId;
    /**
     * False unless the launching intent sets it; it decides what onBackPressed does.
     */
    boolean isNotify;
    private TextView facebookBtn;
    private TextView telegramBtn;
    private TextView linkedinBtn;
    private TextView instagramBtn;
    private TextView youTubeBtn;
    private TextView twitterBtn;

    /**
     * Full image URLs built by getPhotoUrls from eventModel.photos and handed to the photo viewer,
     * which opens at position 0.
     */
    ArrayList<String> photoList = new ArrayList<>();
    /**
     * Non-null only while a report dialog exists: sendReport creates one only when this is null,
     * and the dismiss listener sets it back to null.
     */
    ReportPlaceDialog reportPlaceDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        loadingProgressLY =  findViewById(R.id.loadingProgressLY);
        failGetDataLY =  findViewById(R.id.failGetDataLY);
        failTxt =  findViewById(R.id.failTxt);
        refreshBtn =  findViewById(R.id.refreshBtn);

        eventImg = findViewById(R.id.eventImg);

        backBtn = findViewById(R.id.backBtn);
        backIcon = findViewById(R.id.backIcon);
        eventPhotosBtn = findViewById(R.id.eventPhotosBtn);

        eventNameTxt = findViewById(R.id.eventNameTxt);
        descTxt = findViewById(R.id.descTxt);

        directionBtn = findViewById(R.id.directionBtn);
        reportBtn = findViewById(R.id.reportBtn);
        shareBtn = findViewById(R.id.shareBtn);
        contactBtn = findViewById(R.id.contactBtn);

        mobileTxt = findViewById(R.id.mobileTxt);
        addressTxt = findViewById(R.id.addressTxt);
        mapImg = findViewById(R.id.mapImg);

        dateTxt = findViewById(R.id.dateTxt);

        sponsorsLY = findViewById(R.id.sponsorsLY);
        sponsorsRV = findViewById(R.id.sponsorsRV);

        facebookBtn = findViewById(R.id.facebookBtn);
        telegramBtn = findViewById(R.id.telegramBtn);
        linkedinBtn = findViewById(R.id.linkedinBtn);
        instagramBtn = findViewById(R.id.instagramBtn);
        youTubeBtn = findViewById(R.id.youTubeBtn);
        twitterBtn = findViewById(R.id.twitterBtn);

        servicesRV = findViewById(R.id.servicesRV);

        // These four containers are shown or hidden together by showDataLY, so the whole page
        // stays hidden while loading or after a failure.
        eventImgLY = findViewById(R.id.enevtImgLY);
        section1LY = findViewById(R.id.detailsLY);
        section2LY = findViewById(R.id.placeInfoLY);
        section3LY = findViewById(R.id.servicesLY);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Sponsors scroll sideways in a single row.
        sponsorsRV.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActiviy());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sponsorsRV.setLayoutManager(linearLayoutManager);

        servicesRV.setHasFixedSize(true);
        servicesRV.setNestedScrollingEnabled(false);
        // Services are laid out four per row and fill the grid top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActiviy(), 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        servicesRV.setLayoutManager(gridLayoutManager);


        Bundle extras = getIntent().getExtras();
        // With no extras, both fields keep their defaults: id 0 and not from a notification.
        if (extras != null) {
            eventId = extras.getInt("key_event_id");
            isNotify = extras.getBoolean("key_is_notify");
        }

        // Retry after a failure repeats the full fetch, including the loading view.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventDetails();
            }
        });
        getEventDetails();

        initListener();
    }
    /**
     * Called only from initData when the sponsor list is non-empty, so the adapter never gets an
     * empty or null list from here.
     */
    private void initSponsorsAdapter()
    {
        SponsorsAdapter sponsorsAdapter = new SponsorsAdapter(getActiviy(), eventModel.sponsors, false);
        sponsorsRV.setAdapter(sponsorsAdapter);
    }
    private void initServicesAdapter()
    {
        ServicesAdapter servicesAdapter=new ServicesAdapter(getActiviy(),eventModel.services,null,null,false);
        servicesRV.setAdapter(servicesAdapter);
    }
    /**
     * Precondition: eventModel is non-null; it is only called from the success branch of the fetch
     * callback.
     */
    private void initData() {

        eventNameTxt.setText(eventModel.name);
        descTxt.setText(eventModel.about);
        mobileTxt.setText(eventModel.whatsapp);
        String distanceTxt=getDistanceString();
        
        // Places the distance line after a blank line below the address. For example, address
        // "Main St" with distance "far from you 2.5 km" becomes "Main St", an empty line, then the
        // distance. With no address, only the distance is shown, and it may be empty.
        String address="";
        if (eventModel.address!=null)
        {
            address=eventModel.address+"\n\n"+distanceTxt;        
        }else
        {
            address=distanceTxt;
        }
        addressTxt.setText(address);

        // Dates are converted from "yyyy-MM-dd" to "dd MMM yyyy", and times from "HH:mm" to
        // 12-hour "hh:mm aa". Each missing value shows as "-", so when all four are null the text
        // reads "- | - - - | -".
        String strStartDateAt=(eventModel.startDateAt!=null?DateHandler.FormatDate4(eventModel.startDateAt, "yyyy-MM-dd", "dd MMM yyyy"):"-");
        String strEndDateAt=(eventModel.endDateAt!=null?DateHandler.FormatDate4(eventModel.endDateAt, "yyyy-MM-dd", "dd MMM yyyy"):"-");
        strStartDateAt+=" | "+(eventModel.openTimeAt!=null?DateHandler.FormatDate4(eventModel.openTimeAt, "HH:mm", "hh:mm aa"):"-");
        strEndDateAt+=" | "+(eventModel.closeTimeAt!=null?DateHandler.FormatDate4(eventModel.closeTimeAt, "HH:mm", "hh:mm aa"):"-");
        String dates=strStartDateAt+" - "+strEndDateAt;
        dateTxt.setText(dates);

       
        // The response can arrive after the user has left the screen, so image loads are skipped
        // once the activity is finishing.
        if (!getActiviy().isFinishing()){
            Glide.with(getActiviy())
                    .asBitmap()
                    .load(GlobalData.FileURL+eventModel.cover)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(eventImg);
        
        
            // Requests a 300x300 map image centred on the event's coordinates. Tapping it opens
            // directions through the shared listener.
            String mapImgUrl= MapHandler.GetMapImage("300x300",eventModel.lat,eventModel.lng);
            Glide.with(getActiviy())
                    .asBitmap()
                    .load(mapImgUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(mapImg);
        }

        initSocialBtns();

        // A null or empty sponsor list hides both the header and the list.
        if (eventModel.sponsors!=null&&eventModel.sponsors.size()>0)
        {
            sponsorsLY.setVisibility(View.VISIBLE);
            sponsorsRV.setVisibility(View.VISIBLE);
            initSponsorsAdapter();
        }else
        {
            sponsorsLY.setVisibility(View.GONE);
            sponsorsRV.setVisibility(View.GONE);
        }
        
        // showDataLY(true) has just made this section visible, so it is hidden again here when
        // there are no services.
        if (eventModel.services!=null&&eventModel.services.size()>0)
        {
            section3LY.setVisibility(View.VISIBLE);
            initServicesAdapter();
        }else
        {
            section3LY.setVisibility(View.GONE);
        }
        
        // Runs last and iterates eventModel.photos directly, so the response is expected to carry
        // a photo list.
        getPhotoUrls();
    }
    /**
     * Builds the distance text only for a "client" user with a stored location; otherwise it
     * returns "". distanceBetween writes metres into results[0], which is divided by 1000 to get
     * kilometres: 2534 m becomes 2.534 before roundDouble is applied.
     */
    private String getDistanceString() {
        UserLocationModel userLocationModel= UtilityApp.getUserLocation();
        String distanceTxt="";

        if (userLocationModel!=null&& UtilityApp.getUserType().equals("client"))
        {
            float[] results = new float[1];
            Location.distanceBetween(userLocationModel.lat, userLocationModel.lng,
                    eventModel.lat, eventModel.lng, results);
            distanceTxt = getString(R.string.far_from_you)+" "+NumberHandler.roundDouble((results[0] / 1000))+" "+getString(R.string.km);
        }
        return distanceTxt;
    }
    /**
     * Switches to the loading state, hiding both the failure view and all content, before starting
     * a new fetch. The callback then shows either the content or the failure view, never both.
     */
    private void getEventDetails() {
        loadingProgressLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);
        showDataLY(false);

        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean allOk) {
                loadingProgressLY.setVisibility(View.GONE);
                // The cast happens before allOk is checked, but the failure branch never reads
                // resultAPIModel.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (allOk) {
                    eventModel = (EventModel) resultAPIModel.data;
                    // A successful call with no event data is shown the same way as a failed call.
                    if (eventModel != null) {
                        showDataLY(true);
                        initData();
                    }else
                    {
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }else
                {
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
            }
        });
        dataFeacher.getEventDetails(eventId,false);
    }
    private void showDataLY(boolean show) {
        eventImgLY.setVisibility((show)?View.VISIBLE:View.GONE);
        section1LY.setVisibility((show)?View.VISIBLE:View.GONE);
        section2LY.setVisibility((show)?View.VISIBLE:View.GONE);
        section3LY.setVisibility((show)?View.VISIBLE:View.GONE);
    }
    /**
     * Each social button is visible only when its link is non-null and non-empty, so the
     * OpenBrowser cases in the listener are reachable only for links that exist.
     */
    private void initSocialBtns() {
        if (eventModel.facebook != null&&!eventModel.facebook.isEmpty()) {
            facebookBtn.setVisibility(View.VISIBLE);
        } else {
            facebookBtn.setVisibility(View.GONE);
        }


        if (eventModel.telegram != null&&!eventModel.telegram.isEmpty()) {
            telegramBtn.setVisibility(View.VISIBLE);
        } else {
            telegramBtn.setVisibility(View.GONE);
        }

        if (eventModel.linkedin != null&&!eventModel.linkedin.isEmpty()) {
            linkedinBtn.setVisibility(View.VISIBLE);
        } else {
            linkedinBtn.setVisibility(View.GONE);
        }
        if (eventModel.instagram != null&&!eventModel.instagram.isEmpty()) {
            instagramBtn.setVisibility(View.VISIBLE);
        } else {
            instagramBtn.setVisibility(View.GONE);
        }

        if (eventModel.youtube != null&&!eventModel.youtube.isEmpty()) {
            youTubeBtn.setVisibility(View.VISIBLE);
        } else {
            youTubeBtn.setVisibility(View.GONE);
        }
        

        if (eventModel.twitter != null&&!eventModel.twitter.isEmpty()) {
            twitterBtn.setVisibility(View.VISIBLE);
        } else {
            twitterBtn.setVisibility(View.GONE);
        }
    }
    /**
     * One listener serves every button and chooses its action from the view id. The map image and
     * the direction button share the directions action, and the contact button and the phone text
     * share the dialer action.
     */
    private void initListener(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                switch (v.getId())
                {
                    case R.id.eventPhotosBtn:
                        intent=new Intent(getActiviy(), ZoomImage2Activity.class);
                        intent.putStringArrayListExtra("key_IMAGES_LIST",photoList);
                        intent.putExtra("key_images_pos",0);
                        startActivity(intent);
                        break;
                    case R.id.mapImg:
                    case R.id.directionBtn:
                        MapHandler.OpenGoogleMapIntent(getActiviy(), eventModel.name,eventModel.lat,eventModel.lng);
                        break;
                    case R.id.reportBtn:
                        // Reporting requires a logged-in user; otherwise the login screen opens
                        // and no report is sent.
                        if (UtilityApp.isLogin())
                        {
                            sendReport();
                        }else
                        {
                            intent=new Intent(getActiviy(),LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.contactBtn:
                    case R.id.mobileTxt:
                        // The dialer opens only when a whatsapp number is present. An empty number
                        // makes the tap do nothing.
                        if (eventModel.whatsapp!=null&&!eventModel.whatsapp.isEmpty()) {
                            ActivityHandler.OpenDialerIntent(getActiviy(), eventModel.whatsapp);
                        }
                        break;
                    case R.id.facebookBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.facebook);
                        break;
                    case R.id.instagramBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.instagram);
                        break;
                    case R.id.linkedinBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.linkedin);
                        break;
                    case R.id.telegramBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.telegram);
                        break;
                    case R.id.youTubeBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.youtube);
                        break;
                    case R.id.twitterBtn:
                        ActivityHandler.OpenBrowser(getActiviy(),eventModel.twitter);
                        break;
                    case R.id.shareBtn:
                        // The message is the event name in parentheses, three localized phrases on
                        // the next line, then a blank line and a link that ends with this screen's
                        // eventId.
                        String shareMsg="( "+eventModel.name+" )\n";
                        shareMsg+=getString(R.string.learn_more_about)+" ";
                        shareMsg+=getString(R.string.the_event)+" ";
                        shareMsg+=getString(R.string.with_smart_zone);
                        shareMsg+="\n\n"+"https://www.events-portal.example/share?page=event&id="+eventId;
                        ActivityHandler.shareTextUrl(getActiviy(),shareMsg,null,null);
                        break;
                }
            }
        };
        eventPhotosBtn.setOnClickListener(onClickListener);
        mapImg.setOnClickListener(onClickListener);
        directionBtn.setOnClickListener(onClickListener);
        reportBtn.setOnClickListener(onClickListener);
        contactBtn.setOnClickListener(onClickListener);
        mobileTxt.setOnClickListener(onClickListener);

        facebookBtn.setOnClickListener(onClickListener);
        instagramBtn.setOnClickListener(onClickListener);
        linkedinBtn.setOnClickListener(onClickListener);
        telegramBtn.setOnClickListener(onClickListener);
        youTubeBtn.setOnClickListener(onClickListener);
        twitterBtn.setOnClickListener(onClickListener);
        
        shareBtn.setOnClickListener(onClickListener);
    }
    /**
     * Repeated taps while a dialog is open do nothing, because a new dialog is created only when
     * the field is null.
     */
    private void sendReport() {
        if (reportPlaceDialog==null){
            reportPlaceDialog=new ReportPlaceDialog(getActiviy(),eventId);
            reportPlaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reportPlaceDialog=null;
                }
            });
            reportPlaceDialog.show();
        }
    }
    private void getPhotoUrls() {
        // Each photo path is prefixed with GlobalData.FileURL and appended to photoList.
        for (PlacePhotoModel placePhotoModel : eventModel.photos)
        {
            photoList.add(GlobalData.FileURL+placePhotoModel.path);
        }
    }
    @Override
    public void onBackPressed() {
        // Opened from a notification: start the main screen in a fresh task
        if (isNotify) {

            Intent intent=new Intent(getActiviy(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            // Together they clear the current task, so the main screen becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Closes this screen so it does not stay behind the newly started main screen.
            finish();
        } else {

            super.onBackPressed();
        }
    }
}
