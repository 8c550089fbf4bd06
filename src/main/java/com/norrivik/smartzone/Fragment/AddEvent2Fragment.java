/*
 * Collects an event's Arabic and English names, a contact mobile, start and end date-times, a
 * logo, a cover and extra photos, then stores them in the shared RootApplication.addEventModel and
 * moves the pager forward. Each image button sets attachPhotoType, asks for permissions, opens a
 * capture-or-pick dialog, and onActivityResult uploads the chosen file. The upload callback reads
 * attachPhotoType to decide where the returned path goes. Dates flow from a date picker into a
 * time picker, which write separate start and end int fields that initDates seeds and
 * onValidationSucceeded formats. Validation only runs when an EventBus "pager" message with
 * position 1 arrives while the fragment is registered between onStart and onStop.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Adapter.PhotosAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.PickImageDialog;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.FileUtil;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddEvent2Fragment extends FragmentBase implements Validator.ValidationListener {

    /**
     * Kept because ImagePicker.cameraOnly().start(fragment) runs inside an anonymous callback,
     * where this would refer to the callback and not the fragment.
     */
    Fragment fragment;
    Activity activity;
    private CustomViewPager viewPager;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText eventNameArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText eventNameEnTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText contactMobileTxt;
    private LinearLayout startDateLY;
    private TextView startDateTxt;
    private LinearLayout endDateLY;
    private TextView endDateTxt;
    private LinearLayout addLogoBtn;
    private ImageView logoImg;
    private LinearLayout addCoverBtn;
    private ImageView coverImg;
    private LinearLayout addPhotoBtn;
    private RecyclerView photoRV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event2, container, false);

        fragment = this;
        activity = getActivity();

        // Looked up through container rather than the inflated view, because the pager is not part
        // of this fragment's layout. onValidationSucceeded needs it to advance the page.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager);

        eventNameArTxt = view.findViewById(R.id.eventNameArTxt);
        eventNameEnTxt = view.findViewById(R.id.eventNameEnTxt);
        contactMobileTxt = view.findViewById(R.id.contactMobileTxt);

        startDateLY = (LinearLayout) view.findViewById(R.id.startDateLY);
        startDateTxt = (TextView) view.findViewById(R.id.startDateTxt);
        endDateLY = (LinearLayout) view.findViewById(R.id.endDateLY);
        endDateTxt = (TextView) view.findViewById(R.id.endDateTxt);

        addLogoBtn = (LinearLayout) view.findViewById(R.id.addLogoBtn);
        logoImg = (ImageView) view.findViewById(R.id.logoImg);
        addCoverBtn = (LinearLayout) view.findViewById(R.id.addCoverBtn);
        coverImg = (ImageView) view.findViewById(R.id.coverImg);

        addPhotoBtn = (LinearLayout) view.findViewById(R.id.addPhotoBtn);
        photoRV = (RecyclerView) view.findViewById(R.id.photoRV);
        // The photo strip scrolls horizontally. Its adapter is attached only after the first extra
        // photo uploads successfully.
        photoRV.setHasFixedSize(true);
        LinearLayoutManager llmOrd = new LinearLayoutManager(activity);
        llmOrd.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRV.setLayoutManager(llmOrd);

        // validate() is called later from onMessageEvent. By then the annotated EditText fields
        // above are already assigned.
        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Re-read here and in onResume so dialogs and callbacks use the currently attached host
        // activity.
        fragment = this;
        activity = getActivity();

        // initDates must run before initListeners' dialogs open, because the pickers start from
        // the selected* fields and minDate that it sets. It also writes into the text views found
        // in onCreateView.
        initDates();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        fragment = this;
        activity = getActivity();
    }



    private void initListeners() {
        addLogoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission request because the upload callback reads it only when
                // the upload finishes. Tapping another add button before then redirects that
                // upload's result.
                attachPhotoType = TYPE_LOGO;
                checkCameraPerm();
            }
        });

        addCoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachPhotoType = TYPE_COVER;
                checkCameraPerm();
            }
        });

        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachPhotoType = TYPE_EVENT_PHOTO;
                checkCameraPerm();
            }
        });

        startDateLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(true);
            }
        });

        endDateLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(false);
            }
        });
    }



    private void checkCameraPerm() {
        // request camera and storage permissions, then pick an image once they are granted
        try{
            // Any exception while building or requesting permissions is only printed, so the tap
            // then silently does nothing.
            PermissionCompat.Builder builder = new PermissionCompat.Builder(activity);
            builder.addPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
            builder.addPermissionRationale(activity.getString(R.string.should_allow_permission));
            builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                @Override
                public void onGrant() {
                    PickImage();
                }
                @Override
                public void onDenied(String s) {
                    Toast(R.string.some_permission_denied);
                }
            });
            builder.build().request();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    private void initPhotoAdapter(){
        // A new adapter is built on each call over the same placePhotoModels list, so the strip is
        // redrawn from the full list every time.
        PhotosAdapter adapter = new PhotosAdapter(activity, placePhotoModels, null);
        photoRV.setAdapter(adapter);
    }



    /**
     * The dialog reports "capture" or "pick"; any other actionType is ignored. A camera result
     * comes back through ImagePicker.shouldHandle in onActivityResult, and a gallery result
     * through REQUEST_PICK_IMAGE.
     */
    private void PickImage() {
        new PickImageDialog(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object o, String actionType, boolean isSuccess) {
                if (actionType.equals("capture")) {
                    ImagePicker.cameraOnly().start(fragment);
                } else if (actionType.equals("pick")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }



    /**
     * Compared in uploadImage: 1 fills the logo and 2 fills the cover. Any other value, including
     * the default 0, appends to the extra photo list.
     */
    final int TYPE_LOGO = 1;
    final int TYPE_COVER = 2;
    final int TYPE_EVENT_PHOTO = 3;
    int attachPhotoType;

    /**
     * Request code for the gallery chooser, matched in onActivityResult together with RESULT_OK.
     */
    final int REQUEST_PICK_IMAGE = 11;

    /**
     * true edits the start fields and false edits the end fields. The dialog opens on the last
     * chosen date for that side.
     */
    private void openDatePicker(boolean isOpenDate){
        DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isOpenDate){
                    selectedStartYear = year;
                    selectedStartMonth = monthOfYear;
                    selectedStartDay = dayOfMonth;
                }
                else{
                    selectedEndYear = year;
                    selectedEndMonth = monthOfYear;
                    selectedEndDay = dayOfMonth;
                }

                // The time dialog opens straight after a date is set, so the text view only
                // changes once a time is also chosen. Cancelling the time dialog keeps the new
                // date fields but leaves the old text shown.
                showTimeDialog(isOpenDate);
            }
        }, isOpenDate ? selectedStartYear : selectedEndYear, isOpenDate ? selectedStartMonth : selectedEndMonth, isOpenDate ? selectedStartDay : selectedEndDay);
        // Blocks days before the moment initDates ran, minus one minute, for both start and end
        // pickers. It limits days only, so past hours of today can still be picked.
        picker.getDatePicker().setMinDate(minDate);
        picker.show();
    }

    private void showTimeDialog(boolean isOpenTime){
        // Shown in 12-hour mode because the last argument is false, but hourOfDay still arrives as
        // 0 to 23.
        TimePickerDialog tPicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (isOpenTime){
                    //handle time
                    selectedStartHour = hourOfDay;
                    selectedStartMin = minute;

                    // The month gets +1 because DatePicker months are zero-based, and parts are
                    // not zero-padded. For example, monthOfYear 2, day 5 at 14:07 builds
                    // "<year>-3-5 14:7" before FormatDate2 formats it.
                    String date = selectedStartYear+"-"+(selectedStartMonth+1)+"-"+selectedStartDay + " " + selectedStartHour + ":" + selectedStartMin;

                    startDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(date)));
                }
                else{
                    //handle time
                    selectedEndHour = hourOfDay;
                    selectedEndMin = minute;

                    String date = selectedEndYear+"-"+(selectedEndMonth+1)+"-"+selectedEndDay + " " + selectedEndHour + ":" + selectedEndMin;

                    endDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(date)));
                }
            }
        }, isOpenTime ? selectedStartHour:selectedEndHour, isOpenTime ? selectedStartMin:selectedEndMin, false);

        tPicker.show();
    }

    /**
     * These hold Calendar-style values, with months 0 to 11. onValidationSucceeded later formats
     * them into addEventModel.
     */
    int selectedStartYear;
    int selectedStartMonth;
    int selectedStartDay;
    int selectedStartHour;
    int selectedStartMin;

    int selectedEndYear;
    int selectedEndMonth;
    int selectedEndDay;
    int selectedEndHour;
    int selectedEndMin;

    /**
     * Epoch milliseconds used as the earliest selectable day. It stays 0 until initDates runs.
     */
    long minDate = 0;

    Validator validator;

    List<PlacePhotoModel> placePhotoModels = new ArrayList<>();

    /**
     * Checks run in a fixed order: phone format, phone validity for the given prefix, start after
     * now, end after start, logo, then cover. The first failure throws an Exception whose message
     * is a key the catch block maps to a field error or toast. Nothing is written to the model
     * unless every check passes.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            String eventTitleAr = NumberHandler.arabicToDecimal(eventNameArTxt.getText().toString());
            String eventTitleEn = NumberHandler.arabicToDecimal(eventNameEnTxt.getText().toString());
            String contactMobile = NumberHandler.arabicToDecimal(contactMobileTxt.getText().toString());

            // Date and time are formatted separately because the model stores them in separate
            // fields. They are joined again below only for the comparisons.
            String startDate = NumberHandler.arabicToDecimal(DateHandler.FormatDate(selectedStartYear+"-"+(selectedStartMonth+1)+"-"+selectedStartDay));
            String endDate = NumberHandler.arabicToDecimal(DateHandler.FormatDate(selectedEndYear+"-"+(selectedEndMonth+1)+"-"+selectedEndDay));
            String openTime = NumberHandler.arabicToDecimal(DateHandler.FormatTime2(selectedStartHour + ":" + selectedStartMin));
            String closeTime = NumberHandler.arabicToDecimal(DateHandler.FormatTime2(selectedEndHour + ":" + selectedEndMin));

            if (!PhoneHandler.isValidPhoneNumber(contactMobile))
                throw new Exception("phone");

            // Runs only after the generic format check passes. It validates the number against the
            // fixed prefix given as the first argument.
            if (!PhoneHandler.validateUsing_libphonenumber("00968", contactMobile))
                throw new Exception("phone_valid");

            //handle check date and time info
            long currDateLong = DateHandler.GetDateTimeNowLong();
            long startDateLong = DateHandler.GetDateTimeLong(startDate + " " + openTime);
            long endDateLong = DateHandler.GetDateTimeLong(endDate + " " + closeTime);

            Log.i(getClass().getSimpleName(), "Log currDateLong " + currDateLong);
            Log.i(getClass().getSimpleName(), "Log startDateLong " + startDateLong);
            Log.i(getClass().getSimpleName(), "Log endDateLong " + endDateLong);

            // Must be strictly later than now. The default start from initDates is the current
            // minute with seconds dropped, so it is no later than now and fails unless the user
            // picks a later start.
            if (startDateLong <= currDateLong)
                throw new Exception("start_date");

            // Equal start and end also fail. For example, the defaults in initDates put the end
            // exactly one day after the start, which passes this check.
            if (endDateLong <= startDateLong)
                throw new Exception("end_date");

            //check place logo
            if (RootApplication.addEventModel.logo == null ||
                    RootApplication.addEventModel.logo.isEmpty())
                throw new Exception("logo");

            //check place cover
            if (RootApplication.addEventModel.cover == null ||
                    RootApplication.addEventModel.cover.isEmpty())
                throw new Exception("cover");

            RootApplication.addEventModel.titleAr = eventTitleAr;
            RootApplication.addEventModel.titleEn = eventTitleEn;
            RootApplication.addEventModel.whatapp = contactMobile;

            RootApplication.addEventModel.startDateAt = startDate;
            RootApplication.addEventModel.endDateAt = endDate;
            RootApplication.addEventModel.openTimeAt = openTime;
            RootApplication.addEventModel.closeTimeAt = closeTime;

            // Assigned by reference, so photos added to placePhotoModels later also appear in the
            // model.
            RootApplication.addEventModel.photos = placePhotoModels;


            // currPos is a static counter on AddEventActivity. It is incremented first and then
            // used as the pager's target page.
            AddEventActivity.currPos++;
            viewPager.setCurrentItem(AddEventActivity.currPos);

        }
        catch (Exception e){
            e.printStackTrace();
            // Only the six keys thrown above get user feedback. Any other exception is just
            // printed.
            if (e.getMessage().equals("phone_valid"))
                contactMobileTxt.setError(getString(R.string.invalid_phone_for_this_country));
            else if (e.getMessage().equals("phone"))
                contactMobileTxt.setError(getString(R.string.invalid_phone));
            else if (e.getMessage().equals("logo"))
                Toast(R.string.not_select_place_logo);
            else if (e.getMessage().equals("cover"))
                Toast(R.string.not_select_place_cover);
            else if (e.getMessage().equals("start_date"))
                Toast(R.string.selected_start_date_in_past);
            else if (e.getMessage().equals("end_date"))
                Toast(R.string.invalid_end_date_for_offer);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> validationErrors) {
        // Each error is shown on its own field with Saripaar's collated message, so several fields
        // can be flagged at once.
        for (ValidationError error : validationErrors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
            else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Covers camera captures started through ImagePicker. Only the first returned image is
        // uploaded.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            String path = image.getPath();
            uploadImage(path);
        }
        else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                Log.i(getClass().getSimpleName(), "Log " + data.toString());
                Uri fileUri = data.getData();
                uploadImage(FileUtil.from(activity,fileUri).getPath());
            } catch (Exception e) {
                Log.e("FileSelectorActivity", "File select error", e);
            }
        }
    }

    /**
     * The callback splits on actionType: "error" means the API rejected the request, "fail" means
     * the request itself failed, and anything else is a completed call whose isSuccess decides the
     * outcome.
     */
    private void uploadImage(String path){
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object o, String actionType, boolean isSuccess) {

                //If request is error from API
                if (actionType.equals("error")){
                    // Shows the server's detail messages when an error object exists, otherwise a
                    // generic upload-failure message.
                    ResultAPIModel resultAPIModel = (ResultAPIModel) o;
                    if (resultAPIModel.error != null){
                        String[] errMsgs = resultAPIModel.error.details;
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(errMsgs);
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                    else{
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_photo));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                }

                //If request is failed
                else if (actionType.equals("fail")){
                    Toast(R.string.fail_to_get_data);
                }

                //If request has been executed successfully
                else {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) o;
                    if (isSuccess){
                        // The returned path is relative. It is stored as-is in the model and
                        // prefixed with GlobalData.FileURL only for display.
                        PlacePhotoModel photoModel = (PlacePhotoModel) resultAPIModel.data;

                        // attachPhotoType is read when the response arrives, not when the upload
                        // started.
                        if (attachPhotoType == TYPE_LOGO){
                            RootApplication.addEventModel.logo = photoModel.path;
                            Glide
                                    .with(activity)
                                    .asBitmap()
                                    .load(GlobalData.FileURL + photoModel.path)
                                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                                    .into(logoImg);
                        }
                        else if (attachPhotoType == TYPE_COVER){
                            RootApplication.addEventModel.cover = photoModel.path;
                            Glide
                                    .with(activity)
                                    .asBitmap()
                                    .load(GlobalData.FileURL + photoModel.path)
                                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                                    .into(coverImg);
                        }
                        else {
                            // Every successful extra upload is appended, with no duplicate check,
                            // before the strip is rebuilt.
                            placePhotoModels.add(photoModel);
                            initPhotoAdapter();
                        }
                    }
                    else{
                        Toast(R.string.fail_upload_photo);
                    }
                }
            }
        }, true);
        dataFeacher.uploadPlacePhoto(path, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop, so "pager" messages posted while the fragment is
        // stopped are never received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only a "pager" event carrying position 1 starts validation. Its outcome arrives in
        // onValidationSucceeded or onValidationFailed.
        int currPos =  (int) event.data;
        if (event.type.equals("pager") && currPos == 1){
            validator.validate();
        }
    }



    private void initDates() {
        // All defaults use a GMT+4 clock. The start is now, and the end is the same time one day
        // later.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+4"));
        selectedStartYear = today.get(Calendar.YEAR);
        selectedStartMonth = today.get(Calendar.MONTH);
        selectedStartDay = today.get(Calendar.DAY_OF_MONTH);
        selectedStartHour = today.get(Calendar.HOUR_OF_DAY);
        selectedStartMin = today.get(Calendar.MINUTE);
        // One minute before now, so today's date stays selectable in the date picker.
        minDate = today.getTime().getTime() - (60 * 1000);

        // Calendar.add rolls over months and years, so the last day of a month moves the end to
        // the first of the next month.
        today.add(Calendar.DATE, 1);
        selectedEndYear = today.get(Calendar.YEAR);
        selectedEndMonth = today.get(Calendar.MONTH);
        selectedEndDay = today.get(Calendar.DAY_OF_MONTH);
        selectedEndHour = today.get(Calendar.HOUR_OF_DAY);
        selectedEndMin = today.get(Calendar.MINUTE);

        String startDate = selectedStartYear+"-"+(selectedStartMonth+1)+"-"+selectedStartDay + " " + selectedStartHour + ":" + selectedStartMin;
        String endDate = selectedEndYear+"-"+(selectedEndMonth+1)+"-"+selectedEndDay + " " + selectedEndHour + ":" + selectedEndMin;

        // Both labels show the default range before the user opens any picker.
        startDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(startDate)));
        endDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(endDate)));
    }

    private void initData(){

    }

}
