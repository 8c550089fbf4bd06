/*
 * Shows and edits the signed-in member's profile. The form is filled from the cached user.
 * Districts are read from the local database, or fetched when it has none, and states are fetched
 * from the server for the chosen district. The member can also pick an avatar image and a
 * birthdate. On save, the Saripaar validator checks the annotated name field, then
 * onValidationSucceeded applies the mobile/email, birthdate, district and state rules and builds a
 * MemberModel. A newly picked image is uploaded first and that callback chains into
 * editProfileData; without one, editProfileData runs directly. The listeners, callbacks and
 * validation share districtVal, stateVal, selectedGender, imagePath and maxDate.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePicker;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.PickImageDialog;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.FileUtil;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Implements Validator.ValidationListener, so each validator.validate() call from the save button
 * ends in either onValidationSucceeded or onValidationFailed.
 */
public class BottomProfileFragment extends FragmentBase implements Validator.ValidationListener{

    /**
     * Re-read in onCreateView, onActivityCreated and onResume, and used as the context for Glide,
     * dialogs, adapters and DataFeacher requests.
     */
    Activity activity;
    private NestedScrollView parent;
    private ImageView userImg;
    private TextView changeImgBtn;
    /**
     * The only annotated field, so it is the only input Saripaar checks; every other input is
     * checked by hand in onValidationSucceeded.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText usernameTxt;
    private EditText mobileTxt,emailTxt;
    private TextView maleBtn,femaleBtn,otherBtn;
    private LinearLayout birthdateLY;
    private TextView birthdateTxt;
    ArrayAdapter<CharSequence> districtAdapter;
    List<DistrictModel> districtModels=new ArrayList<>();
    /**
     * Holds a prompt at index 0 and then the district names, so spinner position p maps to
     * districtModels.get(p - 1).
     */
    ArrayList<String> districtData=new ArrayList<>();
    /**
     * Id of the chosen district, or -1 while the prompt is selected; a value of -1 blocks saving.
     */
    int districtVal=-1;
    private Spinner districtsSpinner;
    private LinearLayout stateLY;
    private ProgressBar stateLoading;
    ArrayAdapter<CharSequence> stateAdapter;
    List<StateModel> stateModels=new ArrayList<>();
    /**
     * Same layout as districtData: a prompt at index 0, then one name per entry of stateModels.
     */
    ArrayList<String> stateData=new ArrayList<>();
    /**
     * Id of the chosen state, or -1 while the prompt is selected; a value of -1 blocks saving.
     */
    int stateVal=-1;
    private Spinner statesSpinner;
    private Button saveBtn;
    /**
     * Cached member, loaded only when UtilityApp reports a login; while it is null, initData is
     * skipped and no district or state is preselected.
     */
    MemberModel user;
    Fragment fragment;

    /**
     * Holds "male", "female" or "both" when set by the buttons, or whatever user.gender holds
     * after initData.
     */
    String selectedGender;
    Validator validator;

    /**
     * Calendar fields for the date picker; the month is zero-based, as DatePicker expects.
     */
    int selectedYear,selectedMonth,selectedDay;
    /**
     * Latest allowed birthdate in epoch milliseconds, set by initDates; it is both the picker's
     * maximum and the limit checked on save.
     */
    long maxDate=0;

    /**
     * Request code that tells the gallery chooser's result apart from ImagePicker's in
     * onActivityResult.
     */
    final int REQUEST_PICK_IMAGE=11;

    /**
     * Only inflates the layout and binds views; listeners and data loading wait for
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_bottom_profile, container, false);
        fragment=this;
        activity= getActivity();
        parent=view.findViewById(R.id.parent);
        userImg=view.findViewById(R.id.userImg);
        changeImgBtn=view.findViewById(R.id.changeImgBtn);
        usernameTxt=view.findViewById(R.id.usernameTxt);
        mobileTxt=view.findViewById(R.id.mobileTxt);
        emailTxt=view.findViewById(R.id.emailTxt);
        maleBtn=view.findViewById(R.id.maleBtn);
        femaleBtn=view.findViewById(R.id.femaleBtn);
        otherBtn=view.findViewById(R.id.otherBtn);
        birthdateLY=view.findViewById(R.id.birthdateLY);
        birthdateTxt=view.findViewById(R.id.birthdateTxt);
        districtsSpinner=view.findViewById(R.id.dictricsSpinner);
        stateLY=view.findViewById(R.id.stateLY);
        stateLoading=view.findViewById(R.id.stateLoading);
        statesSpinner=view.findViewById(R.id.statesSpinner);
        saveBtn=view.findViewById(R.id.saveBtn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragment=this;
        activity= getActivity();
        validator=new Validator(this);
        validator.setValidationListener(this);
        if (UtilityApp.isLogin())
            user=UtilityApp.getUserData();
        initListeners();
        getDistricts();
        initDates();
        if (user!=null)
            initData();

    }

    /**
     * Refreshes the fragment and activity references that the listeners and network callbacks use.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragment=this;
        activity= getActivity();
    }

    private void initListeners(){

        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt. For example, position 3 gives
                // districtModels.get(2).id. A real district shows the state section and loads its
                // states; the prompt hides the section and clears the id.
                if (position>0){
                    districtVal=districtModels.get(position-1).id;
                    stateLY.setVisibility(View.VISIBLE);
                    getStates(districtVal);

                }else{
                    stateLY.setVisibility(View.GONE);
                    districtVal=-1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same offset as the district spinner: position p maps to stateModels.get(p - 1).
                if (position>0){
                    stateVal=stateModels.get(position-1).id;
                }else{
                    stateVal=-1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Changing the image starts with a permission request; the image chooser opens only after
        // the permissions are granted.
        changeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPerm();
            }
        });

        birthdateLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });


        // Each gender button stores its value first, because selectGender only restyles the
        // buttons and onValidationSucceeded reads selectedGender.
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender="male";
                selectGender(selectedGender);
            }
        });

        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender="female";
                selectGender(selectedGender);
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender="both";
                selectGender(selectedGender);
            }
        });

        // Save only triggers validation; the profile request is sent from onValidationSucceeded.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });

    }

    private void initData(){
        // The avatar URL is GlobalData.FileURL with user.avatar appended; error_logo is shown as
        // the placeholder while it loads.
        Glide.with(activity).asBitmap().load(GlobalData.FileURL+user.avatar).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(userImg);
        usernameTxt.setText(user.getName());
        String mobile=user.mobile;
        // Strips a leading "+968" so the field shows the rest of the number; on save the prefix
        // string from resources is added back.
        if (mobile !=null && !mobile.isEmpty()&&mobile.startsWith("+968"))
            mobile=mobile.replaceFirst("\\+968","");
        mobileTxt.setText(mobile);
        emailTxt.setText(user.email);
        if (user.birthdate!=null){
            String bd=DateHandler.FormatDate(user.birthdate);
            // Runs the formatted date through the same NumberHandler.arabicToDecimal conversion
            // that onValidationSucceeded applies before parsing.
            bd= NumberHandler.arabicToDecimal(bd);
            birthdateTxt.setText(bd);

        }
        selectedGender=user.gender;
        selectGender(selectedGender);
        // Mobile and email are editable only when registrationMethod is exactly "local"; a null or
        // any other method locks both fields.
        if (user.registrationMethod==null||!user.registrationMethod.equals("local")){
            mobileTxt.setEnabled(false);
            emailTxt.setEnabled(false);
        }else{
            mobileTxt.setEnabled(true);
            emailTxt.setEnabled(true);
        }
    }

    /**
     * Runs the checks in a fixed order. A failing check throws an Exception whose message is a
     * key, and the catch block maps that key to a field error or a toast, so only the first
     * failure is shown. All four inputs pass through arabicToDecimal first.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            String name= NumberHandler.arabicToDecimal(usernameTxt.getText().toString());
            String mobile=NumberHandler.arabicToDecimal(mobileTxt.getText().toString());
            String email=NumberHandler.arabicToDecimal(emailTxt.getText().toString());
            String birthdate=NumberHandler.arabicToDecimal(birthdateTxt.getText().toString());
            //validate mobile or email
            if (mobile.isEmpty() && email.isEmpty()){
                throw  new Exception("phone_email");
            }

            // An email, when one is typed, must match Android's Patterns.EMAIL_ADDRESS.
            if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                throw  new Exception("email_valid");
            }

            // without an email the mobile number must be valid
            if (email.isEmpty()){
                if (!PhoneHandler.isValidPhoneNumber(mobile)){
                    throw  new Exception("phone");
                }
                // When no email is given, both PhoneHandler checks must pass. When an email is
                // present, the mobile is not checked here at all.
                if (!PhoneHandler.validateUsing_libphonenumber("00968",mobile)){
                    throw  new Exception("phone_valid");
                }
            }

            // An empty birthdate skips the comparison. Otherwise a date at or after maxDate, the
            // moment initDates ran minus one minute, is rejected.
            long inputedDate=DateHandler.GetDateOnlyLong(birthdate);
            if (!birthdate.isEmpty()&&inputedDate>=maxDate){
                throw  new Exception("birth_date");
            }

            // Both spinners must have moved off their prompt; -1 means the prompt is still
            // selected.
            if (districtVal==-1){
                throw  new Exception("district");
            }

            if (stateVal==-1){
                throw  new Exception("state");
            }

            MemberModel memberForm=new MemberModel();
            memberForm.name=name;
            // A leading "0" is replaced by the prefix string; otherwise the prefix is put in
            // front. For example, "0912" becomes prefix + "912", and "912" also becomes prefix +
            // "912".
            if (!mobile.isEmpty())
                memberForm.mobile=(mobile.startsWith("0") ? mobile.replaceFirst("0", getString(R.string.prefix)):getString(R.string.prefix)+mobile);
            // An empty email leaves memberForm.email unset rather than sending an empty string.
            if (!email.isEmpty())
                memberForm.email=email;
            memberForm.gender=selectedGender;
            memberForm.districtId=districtVal;
            memberForm.stateId=stateVal;
            // The birthdate is sent as the converted display text, which may be empty.
            memberForm.birthdate=birthdate;

            // A non-null imagePath means a new picture is waiting. The upload goes first and its
            // success callback sends the profile edit, so a failed upload also stops the edit.
            if (imagePath!=null){
                uploadImage(memberForm);
            }else
                editProfileData(memberForm);


        }catch (Exception e){
            // A message that matches none of the keys is only printed; nothing is shown to the
            // member.
            e.printStackTrace();
            if(e.getMessage().equals("phone_valid")){
                mobileTxt.setError(getString(R.string.invalid_phone_for_this_country));
            }else if(e.getMessage().equals("email_valid")){
                emailTxt.setError(getString(R.string.invalid_email));
            }else if(e.getMessage().equals("phone")){
                mobileTxt.setError(getString(R.string.invalid_phone));
            }else  if (e.getMessage().equals("phone_email")){
                Toast(R.string.should_enter_mobile_email);
            }else  if (e.getMessage().equals("birth_date")){
                Toast(R.string.invalid_birthdate);
            }else if (e.getMessage().equals("district")){
                Toast(R.string.not_select_district);
            }else if (e.getMessage().equals("state")){
                Toast(R.string.not_select_state);
            }

        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the @NotEmpty name field can fail here; its collated message is shown as the
        // EditText error.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }

    /**
     * The callback branches on msg. "fail" shows a toast. "error" opens a dialog with the server's
     * detail messages, or a generic message when none came back. Any other msg is a normal reply
     * whose result flag decides between success and failure.
     */
    private void editProfileData(MemberModel data){

        DataFeacher fetchUser = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object resultData, String msg, boolean result) {
                if (msg.equals("fail")){
                    Toast(getString(R.string.fail_to_get_data));
                }else if (msg.equals("error")){
                    ResultAPIModel errors=(ResultAPIModel)resultData;
                    if (errors.error!=null){
                        String[] errorMessages=errors.error.details;
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                        ErrorMessagesDialog.ErrorDialog.build();
                    }else{
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_edit_profile));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }

                }else {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) resultData;
                    if (result) {
                        MemberModel userWithNewInfo = (MemberModel) resultAPIModel.data;
                        Toast(getString(R.string.success_edit_profile));

                        // Compares against the user cached before the edit; Objects.equals copes
                        // with a null on either side. A changed mobile or email logs the member
                        // out. NEW_TASK with CLEAR_TASK starts login in a fresh task, so Back
                        // cannot return to this profile.
                        if (!Objects.equals(user.mobile, userWithNewInfo.mobile) || !Objects.equals(user.email, userWithNewInfo.email)) {//log Out
                            UtilityApp.logOut();
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(loginIntent);
                        } else {
                            // With the same mobile and email, the returned member replaces the
                            // cached user so later screens read the new data.
                            user = (MemberModel) resultAPIModel.data;
                            UtilityApp.setUserData(user);
                        }
                    } else {
                        Toast(getString(R.string.fail_edit_profile));
                    }
                }
            }
        });
        fetchUser.editProfilePatch(data,true);
    }

    /**
     * Opens at the last chosen date, which is today after initDates. The picked month is
     * zero-based, so 5 March 2000 arrives as 2000, 2, 5 and is formatted from "2000-3-5".
     */
    private void openDatePicker(){

        int year = selectedYear;
        int month = selectedMonth;
        int day   = selectedDay;

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedYear=year;
                selectedMonth=monthOfYear;
                selectedDay=dayOfMonth;
                String result=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                String dateShown=DateHandler.FormatDate(result);
                birthdateTxt.setText(dateShown);

            }
        },year,month,day);
        // Keeps the picker from offering any date after maxDate.
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
    }

    /**
     * Asks for camera, storage read and storage write together. Only onGrant opens the image
     * chooser. A denial shows a toast, and an exception while building the request is printed, so
     * nothing opens.
     */
    private void checkCameraPerm() {
        try {
            PermissionCompat.Builder builder = new PermissionCompat.Builder(activity)
                    .addPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .addPermissionRationale(getString(R.string.should_allow_permission))
                    .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            PickImage();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast(R.string.some_permission_denied);
                        }
                    });
            PermissionCompat request = builder.build();
            request.request();

        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * The dialog reports "capture" or "pick". Capture starts ImagePicker in camera-only mode from
     * this fragment, so its result returns to onActivityResult. Pick opens an ACTION_GET_CONTENT
     * chooser for images under REQUEST_PICK_IMAGE.
     */
    private void PickImage(){
        PickImageDialog chooseDialog=new PickImageDialog(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object resultData, String msg, boolean result) {
                if (msg.equals("capture"))
                    ImagePicker.cameraOnly().start(fragment);
                else if (msg.equals("pick")){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }

    /**
     * Local path of a newly chosen image that has not been uploaded yet. A null value keeps the
     * current avatar; uploadImage clears it after a successful upload.
     */
    String imagePath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ImagePicker result is checked first and its first image is stored and previewed.
        // Gallery results go through FileUtil.from to get a file path. A failure there is logged
        // and leaves imagePath as it was.
        if (ImagePicker.shouldHandle(requestCode, resultCode,data)) {
            imagePath=ImagePicker.getFirstImageOrNull(data).getPath();
            Glide.with(activity).asBitmap().load(imagePath).into(userImg);
        }else if (requestCode==REQUEST_PICK_IMAGE){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Log.i(getClass().getSimpleName(),"Log "+data.toString());
                    Uri uri = data.getData();
                    File file=FileUtil.from(activity,uri);
                    Log.d("file", "File...:::: uti - "+file.getPath()+" file -" + file + " : " + file.exists());
                    imagePath=file.getPath();
                    Glide.with(activity).asBitmap().load(imagePath).into(userImg);
                } catch (Exception e) {
                    Log.e("FileSelectorActivity", "File select error", e);
                }
            }
        }
    }

    /**
     * On success, a returned URL string replaces user.avatar, imagePath is cleared, the user is
     * cached and the profile edit follows with the same form. An upload error or failure stops
     * there, so the other profile fields are not sent.
     */
    private void uploadImage( MemberModel memberForm){

        DataFeacher feacher=new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object resultData, String msg, boolean result) {
                if (msg.equals("error")){
                    ResultAPIModel errors=(ResultAPIModel)resultData;
                    if (errors.error!=null){
                        String[] errorMessages=errors.error.details;
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                        ErrorMessagesDialog.ErrorDialog.build();
                    }else{
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_avatar));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }

                }else if(msg.equals("fail")){
                    Toast(R.string.fail_to_get_data);
                }else{
                    ResultAPIModel resultAPIModel=(ResultAPIModel)resultData;
                    if (result) {
                        if (resultAPIModel.data!=null) {
                            String url=(String)resultAPIModel.data;
                            user.avatar=url;
                        }
                        imagePath=null;
                        UtilityApp.setUserData(user);
                        Toast(R.string.success_change_profile_image);
                        editProfileData(memberForm);
                    }else
                        Toast(R.string.fail_upload_avatar);

                }
            }
        },true);
        // Sends the path held in imagePath at the time of the call; onValidationSucceeded only
        // calls this when it is non-null.
        feacher.uploadProfileImage(imagePath,true);
    }

    /**
     * Reads districts from the local database. When it returns null, a fetch runs and a successful
     * callback calls getDistricts again to read the database once more; a failed fetch stops.
     * Otherwise the spinner is rebuilt with the prompt first, and the user's district is
     * preselected. For example, a match at list index 2 selects position 3, and the district
     * listener then loads that district's states.
     */
    private void getDistricts(){
        districtModels=DBFunction.getDistricts();
        if (districtModels==null){
            DataFeacher feacher=new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object resultData, String msg, boolean result) {
                    if (result)
                        getDistricts();
                }
            });
            feacher.getDistricts(false);
        }else{

            districtData.clear();
            districtData.add(activity.getString(R.string.select_district));
            int selectedVal=0;
            for (int i=0;i<districtModels.size();i++) {
                districtData.add(districtModels.get(i).name);
                if (user!=null && user.districtId==districtModels.get(i).id)
                    selectedVal=i+1;

            }
            districtAdapter=new ArrayAdapter(activity,R.layout.row_spinner_item, android.R.id.text1,districtData);
            // Specify the layout to use when the list of choices appears
            districtAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);

            // Apply the adapter to the spinner
            districtsSpinner.setAdapter(districtAdapter);
            districtsSpinner.setSelection(selectedVal);

        }
    }

    /**
     * Shows the loading bar until the reply arrives. A failed reply calls getStates again with the
     * same district id, and it keeps doing so until a reply succeeds. A successful reply with null
     * data leaves the spinner as it was.
     */
    private void getStates(int districtID){
        stateLoading.setVisibility(View.VISIBLE);
        DataFeacher feacher=new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object resultData, String msg, boolean result) {

                stateLoading.setVisibility(View.GONE);
                if (result) {
                    ResultAPIModel resultAPIModel = (ResultAPIModel)resultData;
                    stateModels=(List<StateModel>) resultAPIModel.data;
                    if (stateModels!=null){
                        stateData.clear();
                        stateData.add(activity.getString(R.string.select_state));
                        int selectedVal=0;
                        for (int i=0;i<stateModels.size();i++) {
                            stateData.add(stateModels.get(i).getName());
                            // Preselects the user's saved state with the same +1 offset as
                            // districts, so stateVal is set through the state listener.
                            if (user!=null && user.stateId==stateModels.get(i).id)
                                selectedVal=i+1;
                        }
                        stateAdapter=new ArrayAdapter(activity,R.layout.row_spinner_item, android.R.id.text1,stateData);
                        // Specify the layout to use when the list of choices appears
                        stateAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);

                        // Apply the adapter to the spinner
                        statesSpinner.setAdapter(stateAdapter);
                        statesSpinner.setSelection(selectedVal);
                    }

                }else {
                    getStates(districtID);
                }

            }
        });
        feacher.getStates(districtID,false);
    }

    /**
     * String.valueOf turns a null gender into the text "null", so the switch does not throw on a
     * member with no gender.
     */
    private void selectGender(String gender){
        // Highlights the chosen button and resets the other two. A value other than these three,
        // or none, leaves the buttons as they are.
        switch (String.valueOf(gender)) {
            case "male":
                maleBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_accent_fill));
                maleBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                femaleBtn.setBackground(null);
                femaleBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                otherBtn.setBackground(null);
                otherBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                break;
            case "female":
                maleBtn.setBackground(null);
                maleBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                femaleBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_accent_fill));
                femaleBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                otherBtn.setBackground(null);
                otherBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                break;
            case "both":
                maleBtn.setBackground(null);
                maleBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                femaleBtn.setBackground(null);
                femaleBtn.setTextColor(ContextCompat.getColor(activity, R.color.header3));
                otherBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_accent_fill));
                otherBtn.setTextColor(ContextCompat.getColor(activity, R.color.white));
                break;
        }
    }

    /**
     * The Calendar uses the "GMT+4" zone only for the year, month and day fields; getTime() is the
     * same instant in any zone. maxDate is that instant minus 1 * 60 * 1000 = 60,000 ms, that is,
     * one minute. Today's date becomes both the picker's starting date and the default birthdate
     * text, which initData overwrites when the user has a birthdate.
     */
    private void initDates(){
        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+4"));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        Date d=calendar.getTime();
        maxDate=d.getTime()-(1*60*1000);

        String today=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
        String dateShown=DateHandler.FormatDate(today);
        dateShown=NumberHandler.arabicToDecimal(dateShown);
        birthdateTxt.setText(dateShown);
    }

}
