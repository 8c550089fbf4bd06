/*
 * Drives one page of a multi-page place editor: it collects the Arabic and English names, a
 * category and optional subcategory, a contact mobile number, opening and closing times, a logo, a
 * cover and gallery photos. When editing, it prefills these from an OwnerPlaceModel passed in the
 * arguments; otherwise it uses empty values and the current time. Images are uploaded as soon as
 * they are picked, and only the returned server paths are kept. A "pager" event for position 1
 * starts validation, and a page that passes is written into the shared
 * RootApplication.editPlaceModel before ManagePlaceActivity.currPos and the view pager move on.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.Adapter.PhotosAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.PickImageDialog;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.FileUtil;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagePlace2Fragment extends FragmentBase implements Validator.ValidationListener {
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText placeNameArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText placeNameEnTxt;
    private Spinner categorySpinner;
    private Spinner subCatsSpinner;
    private ProgressBar subCatsLoading;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText contactMobileTxt;
    private LinearLayout openTimeLY;
    private TextView openTimeTxt;
    private LinearLayout closeTimeLY;
    private TextView closeTimeTxt;


    private LinearLayout addLogoBtn;
    private ImageView logoImg;
    private LinearLayout addCoverBtn;
    private ImageView coverImg;

    private LinearLayout addPhotoBtn;
    private RecyclerView photoRV;

    Validator validator;

    /**
     * Hour (0–23) and minute of the chosen open and close times. They are seeded in
     * onActivityCreated, render the time labels, and seed the time picker.
     */
    int selectedStartHour , selectedStartMin , selectedEndHour , selectedEndMin;

    /**
     * Position 0 of the category spinner is a prompt row, so spinner position p maps to
     * categoryModels.get(p - 1). categoryVal holds the chosen id, or -1 while nothing is chosen.
     */
    List<CategoryModel> categoryModels = new ArrayList<>();
    ArrayAdapter<CharSequence> categoryAdapter;
    ArrayList<String> categoryData = new ArrayList<>();
    int categoryVal = -1;

    /**
     * Same layout as the category fields, refilled by each getSubCategories reply. subCategoryVal
     * stays -1 when no subcategory is picked, and that value is saved as it is.
     */
    List<CategoryModel> subCategoryModels = new ArrayList<>();
    ArrayAdapter<CharSequence> subCategoryAdapter;
    ArrayList<String> subCategoryData = new ArrayList<>();
    int subCategoryVal = -1;


    /**
     * Gallery photos shown in photoRV. When editing, this starts as the place's own photo list,
     * and each successful gallery upload appends to it.
     */
    List<PlacePhotoModel> placePhotoModels = new ArrayList<>();
    /**
     * Slot the next uploaded image fills. It is set by whichever add button was tapped, before the
     * permission and picker flow starts, and read when the upload reply arrives.
     */
    int attachPhotoType;
    final int TYPE_LOGO = 1;
    final int TYPE_COVER = 2;
    final int TYPE_PLACE_PHOTO = 3;

    /**
     * Request code for the system image chooser; onActivityResult uses it to tell chooser results
     * from ImagePicker camera results.
     */
    final int REQUEST_PICK_IMAGE = 11;

    /**
     * Cached host and self references. They are used inside anonymous callbacks, where this refers
     * to the callback object, and are refreshed in onActivityCreated and onResume.
     */
    Activity activity;
    Fragment fragment;

    /**
     * Pager hosting this page. onValidationSucceeded advances it.
     */
    private CustomViewPager viewPager;

    //get pass data ...
    OwnerPlaceModel placeModel;


    /**
     * Only binds views and builds the validator here; data loading and listeners wait until
     * onActivityCreated, once the arguments and activity are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_place2, container, false);
        fragment = this;
        activity = getActivity();
        // The pager is found in container, the parent this fragment is attached to, not in the
        // fragment's own inflated layout.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager);
        placeNameArTxt = (EditText) view.findViewById(R.id.placeNameArTxt);
        placeNameEnTxt = (EditText) view.findViewById(R.id.placeNameEnTxt);
        categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
        subCatsSpinner = (Spinner) view.findViewById(R.id.subcategorySpinner);
        subCatsLoading = (ProgressBar) view.findViewById(R.id.subCatsLoading);
        contactMobileTxt = (EditText) view.findViewById(R.id.contactMobileTxt);
        openTimeLY = (LinearLayout) view.findViewById(R.id.openTimeLY);
        openTimeTxt = (TextView) view.findViewById(R.id.openTimeTxt);
        closeTimeLY = (LinearLayout) view.findViewById(R.id.closeTimeLY);
        closeTimeTxt = (TextView) view.findViewById(R.id.closeTimeTxt);
        addLogoBtn = (LinearLayout) view.findViewById(R.id.addLogoBtn);
        logoImg = (ImageView) view.findViewById(R.id.logoImg);
        addCoverBtn = (LinearLayout) view.findViewById(R.id.addCoverBtn);
        coverImg = (ImageView) view.findViewById(R.id.coverImg);
        addPhotoBtn = (LinearLayout) view.findViewById(R.id.addPhotoBtn);
        photoRV = (RecyclerView) view.findViewById(R.id.photoRV);

        // Photo items do not change the RecyclerView's own size, and the layout manager lays them
        // out in a single horizontal row.
        photoRV.setHasFixedSize(true);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(activity);
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRV.setLayoutManager(horizontalLayout);


        // One validator per view; onMessageEvent reuses it for every validation pass.
        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragment = this;
        activity = getActivity();

        // Defaults come from the clock in the fixed GMT+4 zone, not the device zone. The close
        // default is one hour later, so at 23:30 the defaults are 23:30 and 0:30.
        TimeZone myTimezone = TimeZone.getTimeZone("GMT+4");
        Calendar instance = Calendar.getInstance(myTimezone);
        selectedStartHour = instance.get(Calendar.HOUR_OF_DAY);
        selectedStartMin = instance.get(Calendar.MINUTE);
        instance.add(Calendar.HOUR_OF_DAY, 1);
        selectedEndHour = instance.get(Calendar.HOUR_OF_DAY);
        selectedEndMin = instance.get(Calendar.MINUTE);



        // With no arguments, placeModel stays null and initData falls back to defaults everywhere,
        // which is how a new place starts empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            placeModel = (OwnerPlaceModel) arguments.getSerializable("key_place_model");
        }


        // initData runs after placeModel is read, because every field it fills depends on it.
        getCategories();
        initListeners();
        initData();

    }

    /**
     * Fills every input from placeModel or from defaults, resets the logo and cover in the shared
     * edit model, and builds the photo list adapter.
     */
    private void initData() {
        // The default is an unpadded "H:M" string, for example 9 and 5 give "9:5". A stored
        // openTimeAt is used as is, and DateHandler.FormatTime formats either form for display.
        String openTime = DateHandler.FormatTime((placeModel != null && placeModel.openTimeAt != null) ? placeModel.openTimeAt : (selectedStartHour+":"+selectedStartMin));
        String closeTime = DateHandler.FormatTime((placeModel != null && placeModel.closeTimeAt != null) ? placeModel.closeTimeAt : (selectedEndHour+":"+selectedEndMin));

        // Labels pass through NumberHandler.arabicToDecimal, the same digit normalization used
        // when the page is saved.
        openTimeTxt.setText(NumberHandler.arabicToDecimal(openTime));
        closeTimeTxt.setText(NumberHandler.arabicToDecimal(closeTime));

        String nameAr = placeModel != null ? placeModel.nameAr : null;
        String nameEn = placeModel != null ? placeModel.nameEn : null;
        placeNameArTxt.setText(nameAr);
        placeNameEnTxt.setText(nameEn);

        String whatsapp = placeModel != null ?  placeModel.whatsapp : null;
        contactMobileTxt.setText(whatsapp);

        // These lines overwrite the shared model's logo and cover. For a new place they become
        // empty, so onValidationSucceeded rejects the page with "logo" or "cover" until an upload
        // sets them.
        RootApplication.editPlaceModel.logo = placeModel != null ? placeModel.logo : "";
        RootApplication.editPlaceModel.cover = placeModel != null ? placeModel.cover : "";

        // Images load from GlobalData.FileURL plus the stored relative path, with error_logo shown
        // as the placeholder until the load completes.
        Glide.with(activity).asBitmap()
                .load(GlobalData.FileURL+RootApplication.editPlaceModel.logo)
                .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                .into(logoImg);
        Glide.with(activity).asBitmap()
                .load(GlobalData.FileURL+RootApplication.editPlaceModel.cover)
                .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                .into(coverImg);

        // This assigns the same list object, not a copy, so later gallery uploads are added to
        // placeModel.photos too.
        if(placeModel != null && placeModel.photos != null)
        {
            placePhotoModels = placeModel.photos;
        }

        initPhotoAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment = this;
        activity = getActivity();
    }

    /**
     * The three image buttons share one flow and differ only in the attachPhotoType they record
     * before the permission request.
     */
    private void initListeners() {
        addLogoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachPhotoType = TYPE_LOGO;
                checkCameraPerm();
            }
        });

        addCoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachPhotoType = TYPE_COVER;
                checkCameraPerm();
            }
        });

        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachPhotoType = TYPE_PLACE_PHOTO;
                checkCameraPerm();
            }
        });

        openTimeLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(true);
            }
        });
        closeTimeLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(false);
            }
        });


        // Position 0 is the prompt, so position 3 reads categoryModels.get(2).id. Each real
        // choice, including the preselection made in getCategories, sends a new subcategory
        // request for that id.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    categoryVal = categoryModels.get(position - 1).id;
                    getSubCategories(categoryVal);
                } else {
                    categoryVal = -1;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Uses the same minus-one offset as the category spinner. Choosing the prompt row sets
        // subCategoryVal back to -1.
        subCatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    subCategoryVal = subCategoryModels.get(position - 1).id;
                } else {
                    subCategoryVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Camera and both storage permissions are requested together. The picker dialog opens only in
     * onGrant, while a denied permission shows a toast and stops the flow. Exceptions thrown while
     * building or sending the request are printed and dropped.
     */
    private void checkCameraPerm() {
        try {
            new PermissionCompat.Builder(activity)
                    .addPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .addPermissionRationale(activity.getString(R.string.should_allow_permission))
                    .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            PickImage();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast(R.string.some_permission_denied);
                        }
                    })
                    .build()
                    .request();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new adapter is built on every call instead of notifying the old one, so the row is rebuilt
     * after the initial fill and after each gallery upload.
     */
    private void initPhotoAdapter() {
        PhotosAdapter adapter = new PhotosAdapter(activity, placePhotoModels, null);
        photoRV.setAdapter(adapter);
    }

    /**
     * PickImageDialog reports the user's choice as an action string. "capture" starts the
     * camera-only ImagePicker, "pick" opens the system chooser for any image type, and any other
     * action does nothing.
     */
    private void PickImage() {

        new PickImageDialog(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object res, String action, boolean success) {
                if(action.equals("capture"))
                {
                    // The picker is started from fragment, not from the callback object, so its
                    // result reaches this fragment's onActivityResult, where
                    // ImagePicker.shouldHandle recognizes it.
                    ImagePicker.cameraOnly().start(fragment);
                }
                else if(action.equals("pick"))
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser result comes back to onActivityResult tagged with
                    // REQUEST_PICK_IMAGE.
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }

    /**
     * One picker serves both times. isOpenTime selects which hour and minute pair seeds the dialog
     * and receives the result, and the final false argument gives the dialog its 12-hour display.
     */
    private void showTimeDialog(final boolean isOpenTime) {
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if(isOpenTime)
                {
                    selectedStartHour = selectedHour;
                    selectedStartMin = selectedMinute;
                    // Builds the same unpadded "H:M" form as initData, so both labels are produced
                    // by one formatting path.
                    String openTime = selectedStartHour+":"+selectedStartMin;
                    openTimeTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatTime(openTime)));
                }
                else
                {
                    selectedEndHour = selectedHour;
                    selectedEndMin = selectedMinute;
                    String closeTime = selectedEndHour+":"+selectedEndMin;
                    closeTimeTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatTime(closeTime)));
                }
            }
        }, (isOpenTime ? selectedStartHour : selectedEndHour), (isOpenTime ? selectedStartMin : selectedEndMin), false);
        mTimePicker.show();
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // Digits are normalized through NumberHandler.arabicToDecimal before checking and
            // storing.
            String titleAr = NumberHandler.arabicToDecimal(placeNameArTxt.getText().toString());
            String titleEn = NumberHandler.arabicToDecimal(placeNameEnTxt.getText().toString());
            String whatsapp = NumberHandler.arabicToDecimal(contactMobileTxt.getText().toString());

            // Displayed labels are converted back with DateHandler.FormatTime3 into the form that
            // is stored.
            String openTimeAt = NumberHandler.arabicToDecimal(DateHandler.FormatTime3(openTimeTxt.getText().toString()));
            String closeTimeAt = NumberHandler.arabicToDecimal(DateHandler.FormatTime3(closeTimeTxt.getText().toString()));

            if(!PhoneHandler.isValidPhoneNumber(whatsapp))
            {
                throw new Exception("phone");
            }
            // A second phone check through PhoneHandler.validateUsing_libphonenumber with the
            // fixed prefix "00968". Failing it shows invalid_phone_for_this_country rather than
            // the generic invalid_phone.
            if(!PhoneHandler.validateUsing_libphonenumber("00968" ,whatsapp))
            {
                throw new Exception("phone_valid");
            }
            else if(categoryVal == -1)
            {
                throw new Exception("category");
            }
            else if(RootApplication.editPlaceModel.logo == null || RootApplication.editPlaceModel.logo.isEmpty())
            {
                throw new Exception("logo");
            }
            else if(RootApplication.editPlaceModel.cover == null || RootApplication.editPlaceModel.cover.isEmpty())
            {
                throw new Exception("cover");
            }

            // Writes into the application-wide edit model that all pages share. photos is assigned
            // by reference, not copied.
            RootApplication.editPlaceModel.titleAr = titleAr;
            RootApplication.editPlaceModel.titleEn = titleEn;
            RootApplication.editPlaceModel.whatapp = whatsapp;

            RootApplication.editPlaceModel.categoryId = categoryVal;
            RootApplication.editPlaceModel.subCategoryId = subCategoryVal;

            RootApplication.editPlaceModel.openTimeAt = openTimeAt;
            RootApplication.editPlaceModel.closeTimeAt = closeTimeAt;
            RootApplication.editPlaceModel.photos = placePhotoModels;

            // currPos is a static in ManagePlaceActivity shared by the pages. It is incremented
            // first, then passed to the pager, which moves it one page forward.
            ++ManagePlaceActivity.currPos;
            viewPager.setCurrentItem(ManagePlaceActivity.currPos);

        } catch (Exception ex) {
            ex.printStackTrace();

            // The exception message selects which field gets setError or which toast appears. Any
            // other message is only printed.
            if (ex.getMessage().equals("phone_valid"))
                contactMobileTxt.setError(getString(R.string.invalid_phone_for_this_country));
            else if (ex.getMessage().equals("phone"))
                contactMobileTxt.setError(getString(R.string.invalid_phone));
            else if (ex.getMessage().equals("category"))
                Toast(R.string.not_select_category);
            else if (ex.getMessage().equals("sub_category"))
                Toast(R.string.not_select_sub_category);
            else if (ex.getMessage().equals("logo"))
                Toast(R.string.not_select_place_logo);
            else if (ex.getMessage().equals("cover"))
                Toast(R.string.not_select_place_cover);
        }
    }

    /**
     * Each failed field gets its collated message through setError on the view Saripaar reports.
     * Views of other types are skipped.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }

        }
    }



    /**
     * Reads categories from DBFunction first, where null means none are stored. In that case it
     * fetches them from the server and, on success, calls itself again to re-read DBFunction; a
     * failed fetch does nothing more. An empty non-null list fills the spinner with only the
     * prompt row.
     */
    private void getCategories() {
        categoryModels = DBFunction.getCategories();
        boolean isLoadDataFromSV = categoryModels == null;
        if (isLoadDataFromSV) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String strCallBack, boolean bResult) {
                    if (bResult) {
                        getCategories();
                    }
                }
            }).getCategories(false);
        } else {
            int selectPos = 0;
            categoryData.clear();
            categoryData.add(activity.getString(R.string.select_category));
            for (int i = 0; i < categoryModels.size(); i++) {
                categoryData.add(categoryModels.get(i).name);

                // When editing, the row whose id equals placeModel.categoryId is preselected,
                // shifted by one for the prompt, so a match at index 2 selects position 3. With no
                // match the prompt stays selected, and with duplicate ids the last match wins.
                if(placeModel != null && placeModel.categoryId == categoryModels.get(i).id)
                {
                    selectPos = i + 1;
                }
            }
            categoryAdapter = new ArrayAdapter(activity, R.layout.row_spinner_item,
                    android.R.id.text1, categoryData);
            categoryAdapter
                    .setDropDownViewResource(R.layout.row_popup_spinner_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setSelection(selectPos);
        }
    }

    /**
     * Shows the loader and requests the subcategories of catId. A successful reply rebuilds the
     * spinner, and a null data list leaves it as it was. A failed reply sends the same request
     * again from its callback, and this continues until a request succeeds.
     */
    private void getSubCategories(final int catId) {

        subCatsLoading.setVisibility(View.VISIBLE);

        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String strCallBack, boolean bResult) {
                // The loader is hidden on every reply. A retry shows it again when
                // getSubCategories runs.
                subCatsLoading.setVisibility(View.GONE);
                if (bResult) {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    subCategoryModels = (List<CategoryModel>) result.data;
                    if (subCategoryModels != null) {
                        subCategoryData.clear();
                        subCategoryData.add(activity.getString(R.string.select_sub_cat));
                        int selectPos = 0;
                        for (int i = 0; i < subCategoryModels.size(); i++) {
                            subCategoryData.add(subCategoryModels.get(i).name);

                            // Preselects the row matching placeModel.subcategoryId with the same
                            // plus-one offset for the prompt row.
                            if(placeModel != null && placeModel.subcategoryId == subCategoryModels.get(i).id)
                            {
                                selectPos = i + 1;
                            }
                        }
                        subCategoryAdapter = new ArrayAdapter(activity, R.layout.row_spinner_item,
                                android.R.id.text1, subCategoryData);
                        subCategoryAdapter
                                .setDropDownViewResource(R.layout.row_popup_spinner_item);
                        subCatsSpinner.setAdapter(subCategoryAdapter);
                        subCatsSpinner.setSelection(selectPos);
                    }
                } else {
                    getSubCategories(catId);
                }
            }
        }).getSubCategories(catId ,false);
    }

    /**
     * Handles results from two sources. A camera result from ImagePicker uploads the first image's
     * path. A chooser result with RESULT_OK turns the returned Uri into a File through
     * FileUtil.from and uploads its path. A cancelled chooser is ignored, and errors while
     * resolving the file are logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            Image image = ImagePicker.getFirstImageOrNull(intent);
            uploadImage(image.getPath());
        }
        else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                Log.i(getClass().getSimpleName(), "Log " + intent.toString());
                Uri uri = intent.getData();
                File file = FileUtil.from(activity, uri);
                String path = file.getPath();
              uploadImage(path);
            } catch (Exception e) {
                Log.e("FileSelectorActivity", "File select error", e);
            }
        }
    }

    /**
     * Uploads the image at path and routes the reply by strCallBack. "error" shows the server's
     * detail messages, or a generic upload failure when error is null. "fail" shows a toast.
     * Anything else is treated as a reply, and bResult decides whether it succeeded.
     */
    private void uploadImage(String path) {

        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String strCallBack, boolean bResult) {
                if (strCallBack.equals("error")) {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    if (result.error != null) {
                        String[] messages = result.error.details;
                        // The dialog is bound to the activity with with() first; setMessages and
                        // build are then called on the static ErrorDialog.
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                    else {
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_photo));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                }
                else if(strCallBack.equals("fail"))
                {
                    Toast(R.string.fail_to_get_data);
                }
                else {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    if (bResult) {
                        PlacePhotoModel placePhotoModel = (PlacePhotoModel) result.data;
                        // attachPhotoType is read when the reply arrives. Logo and cover store the
                        // returned path in the shared model and show it, while any other type
                        // appends the photo to the gallery and rebuilds its adapter.
                        if (attachPhotoType == TYPE_LOGO) {

                            RootApplication.editPlaceModel.logo = placePhotoModel.path;

                            Glide.with(activity).asBitmap()
                                    .load(GlobalData.FileURL + placePhotoModel.path)
                                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                                    .into(logoImg);
                        } else if (attachPhotoType == TYPE_COVER) {
                            RootApplication.editPlaceModel.cover = placePhotoModel.path;

                            Glide.with(activity).asBitmap()
                                    .load(GlobalData.FileURL + placePhotoModel.path)
                                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                                    .into(coverImg);
                        } else {
                            placePhotoModels.add(placePhotoModel);
                            initPhotoAdapter();
                        }

                    } else {
                        Toast(R.string.fail_upload_photo);
                    }
                }
            }
        }, true).uploadPlacePhoto(path , true);
    }



    /**
     * Registration in onStart is paired with unregistration in onStop, so pager events reach this
     * page only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. event.data is cast to int before the type check, so every
     * MessageEvent delivered here must carry an Integer. Only a "pager" event with position 1
     * starts validation, which leads to onValidationSucceeded or onValidationFailed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        int position = (int) event.data;
        if (event.type.equals("pager") && position == 1)
            validator.validate();
    }


}
