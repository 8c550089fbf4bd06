/*
 * Collects sign-up details, a gender choice and a district/state pair, checks them, sends a
 * registration request and then opens the account confirmation screen. onCreate binds the views,
 * wires the listeners, fills the district spinner from local storage or the server, and looks up a
 * push token. Picking a district starts a request for its states, whose answer fills the second
 * spinner. The register button runs annotation checks first, and onValidationSucceeded then adds
 * its own checks before building the request. The fields districtVal and stateVal hold -1 until a
 * real row is picked, and both must be set before anything is sent.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.RegisterUserModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends ActivityBase implements Validator.ValidationListener {

    private Button registerBtn;
    private TextView signinBtn, maleBtn, femaleBtn, otherBtn,skipRegister;
    /**
     * Only the username and password carry annotations, so only they are checked by the validator;
     * mobile and email are checked by hand in onValidationSucceeded.
     */
    @NotEmpty(messageResId = R.string.enter_username)
    private EditText usernameTxt;
    private EditText mobileTxt, emailTxt;
    private Spinner statesSpinner, districtsSpinner;

    /**
     * The library's password rule decides what counts as acceptable here, and its failure message
     * comes from the string resource named below.
     */
    @Password(messageResId = R.string.enter_password)
    private EditText passwordTxt;

    Validator validator;

    /**
     * districtModels and districtData run in parallel with an offset of one, because districtData
     * starts with a prompt row. districtVal holds the picked district's id, or -1 when only the
     * prompt is selected.
     */
    List<DistrictModel> districtModels = new ArrayList<>();
    ArrayList<String> districtData = new ArrayList<>();
    ArrayAdapter<CharSequence> districtAdapter;
    int districtVal = -1;

    /**
     * These follow the same layout as the district fields: a model list, display strings with a
     * leading prompt row, and a picked id of -1 for none.
     */
    List<StateModel> stateModels = new ArrayList<>();
    ArrayList<String> stateData = new ArrayList<>();
    ArrayAdapter<CharSequence> stateAdapter;
    int stateVal = -1;

    private LinearLayout backBtn, stateLY;
    /**
     * Holds one of "male", "female" or "both", and starts as "male" through the performClick in
     * onCreate.
     */
    String selectedGender;
    private ProgressBar stateLoading;
    /**
     * Comes from the cached value or from the asynchronous Firebase lookup in getDeviceToken, so
     * it can still be null when the request is built.
     */
    String FCMToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usernameTxt = findViewById(R.id.usernameTxt);
        mobileTxt = findViewById(R.id.mobileTxt);
        emailTxt = findViewById(R.id.emailTxt);
        passwordTxt = findViewById(R.id.passwordTxt);
        maleBtn = findViewById(R.id.maleBtn);
        femaleBtn = findViewById(R.id.femaleBtn);
        otherBtn = findViewById(R.id.otherBtn);
        districtsSpinner = findViewById(R.id.dictricsSpinner);

        stateLY = findViewById(R.id.stateLY);
        statesSpinner = findViewById(R.id.statesSpinner);
        stateLoading = findViewById(R.id.stateLoading);

        registerBtn = findViewById(R.id.registerBtn);
        signinBtn = findViewById(R.id.signinBtn);
        backBtn = findViewById(R.id.backBtn);
        skipRegister = findViewById(R.id.skipRegister);

        // Create the Validator
        validator = new Validator(this);
        validator.setValidationListener(this);

        // The listeners must be attached before performClick, otherwise the click would neither
        // highlight the male button nor set selectedGender.
        initListeners();
        maleBtn.performClick();

        // Owners get no skip link. For every other user type the link opens the main screen
        // without registering.
        if(UtilityApp.getUserType().equals("owner")){
            skipRegister.setVisibility(View.GONE);
        }
        else  skipRegister.setVisibility(View.VISIBLE);

        // Both calls may finish asynchronously. The district spinner and FCMToken are filled in
        // once their answers arrive.
        getDistricts();
        getDeviceToken();
    }

    private void initListeners() {

        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt row, so model index is position minus one. For example,
                // position 3 reads districtModels.get(2).
                // A state of the district picked before no longer applies.
                stateVal = -1;
                if (i > 0) {
                    districtVal = districtModels.get(i - 1).id;
                    stateLY.setVisibility(View.VISIBLE);
                    getStates(districtVal);
                } else {
                    stateLY.setVisibility(View.GONE);
                    districtVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The state list also starts with a prompt row, so position i maps to
                // stateModels.get(i - 1), and position 0 resets the pick to -1.
                if (i > 0) {
                    stateVal = stateModels.get(i - 1).id;
                } else {
                    stateVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // MainActivity is started without finishing this screen, so pressing back returns here.
        skipRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), MainActivity.class);
                startActivity(intent);
            }
        });
        // The click only starts validation. The request itself is sent from onValidationSucceeded,
        // or field errors are shown from onValidationFailed.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });
        signinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Each gender button sets both the highlight and the value that is sent. The third choice
        // is stored as "both".
        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender("male");
                selectedGender = "male";
            }
        });
        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender("female");
                selectedGender = "female";
            }
        });
        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender("both");
                selectedGender = "both";
            }
        });

    }

    @Override
    public void onValidationSucceeded() {
        try {
            String username = NumberHandler.arabicToDecimal(usernameTxt.getText().toString());
            String mobile = NumberHandler.arabicToDecimal(mobileTxt.getText().toString());
            String email = NumberHandler.arabicToDecimal(emailTxt.getText().toString());
            String password = NumberHandler.arabicToDecimal(passwordTxt.getText().toString());

            if (mobile.isEmpty() && email.isEmpty())
                throw new Exception("phone_email");

            if (email.isEmpty()) {
                // First the general phone format is checked, then the number is checked with
                // libphonenumber against the fixed code passed here. Each check has its own error
                // key.
                if (!PhoneHandler.isValidPhoneNumber(mobile))
                    throw new Exception("phone");
                else if (!PhoneHandler.validateUsing_libphonenumber("00968", mobile))
                    throw new Exception("phone_valid");
            }
            // These run after the contact checks, so a missing district is only reported once the
            // contact fields pass.
            if (districtVal == -1) throw new Exception("district");
            if (stateVal == -1) throw new Exception("state");

            RegisterUserModel registerUserModel = new RegisterUserModel();
            registerUserModel.user_name = username;
            // A leading 0 is replaced by the prefix string; otherwise the prefix is put in front.
            // Both "0912345" and "912345" become prefix + "912345". The email is stored unchanged.
            if (!mobile.isEmpty())
                registerUserModel.mobile = mobile.startsWith("0") ? mobile.replaceFirst("0", getString(R.string.prefix))
                        : getString(R.string.prefix) + mobile;
            if (!email.isEmpty())
                registerUserModel.email = email;
            registerUserModel.gender = selectedGender;
            registerUserModel.password = password;
            registerUserModel.districtId = districtVal;
            registerUserModel.stateId = stateVal;
            registerUserModel.fcm_token = FCMToken;

            DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String response_status, boolean success) {
                    // On an "error" status, the server's detail messages are shown in a dialog
                    // when present, and a generic registration failure message is shown otherwise.
                    if (response_status.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (resultAPIModel.error != null) {
                            String[] messages = resultAPIModel.error.details;
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } else {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_register));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    } else {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        // On success, the navigation list is flagged for refresh, and the
                        // confirmation screen gets the prefixed mobile, or the email when there is
                        // no mobile, under "key_mobile". This screen then finishes, so back does
                        // not return to the form.
                        if (success) {
                                GlobalData.REFRESH_NAV_LIST = true;
                                Intent intent = new Intent(getActiviy(),ConfirmAccountActivity.class);
                                intent.putExtra("key_mobile",registerUserModel.mobile != null ? registerUserModel.mobile : registerUserModel.email);
                                startActivity(intent);
                                RegisterActivity.this.finish();
                        } else {
                            Toast(new String[]{getString(R.string.fail_register)});
                        }
                    }
                }
            });
            dataFeacher.registerHandle(registerUserModel, true);

        } catch (Exception e) {
            // The message keys checked here match those thrown above. Contact problems go to the
            // matching field's error, and missing choices become a toast.
            e.printStackTrace();
            if (e.getMessage().equals("phone_valid"))
                mobileTxt.setError(getString(R.string.enter_mobile_number));
            else if (e.getMessage().equals("email_valid"))
                emailTxt.setError(getString(R.string.enter_email));
            else if (e.getMessage().equals("phone"))
                mobileTxt.setError(getString(R.string.enter_mobile_number));
            else if (e.getMessage().equals("phone_email"))
                Toast(R.string.should_enter_mobile_email);
            else if (e.getMessage().equals("district"))
                Toast(R.string.not_select_district);
            else if (e.getMessage().equals("state"))
                Toast(R.string.not_select_state);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Shows each annotation failure next to its own field, using the library's collated
        // message for that field.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }

    /**
     * Gives exactly one of the three buttons the filled accent background and white text, and
     * clears the others to no background and the header3 color. Any other value changes nothing.
     */
    private void selectGender(String gender) {
        switch (gender) {
            case "male":
                maleBtn.setBackground(ContextCompat.getDrawable(getActiviy(), R.drawable.round_corner_accent_fill));
                maleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.white));
                femaleBtn.setBackground(null);
                femaleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                otherBtn.setBackground(null);
                otherBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                break;
            case "female":
                maleBtn.setBackground(null);
                maleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                femaleBtn.setBackground(ContextCompat.getDrawable(getActiviy(), R.drawable.round_corner_accent_fill));
                femaleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.white));
                otherBtn.setBackground(null);
                otherBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                break;
            case "both":
                maleBtn.setBackground(null);
                maleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                femaleBtn.setBackground(null);
                femaleBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.header3));
                otherBtn.setBackground(ContextCompat.getDrawable(getActiviy(), R.drawable.round_corner_accent_fill));
                otherBtn.setTextColor(ContextCompat.getColor(getActiviy(), R.color.white));
                break;
        }
    }

    /**
     * Reads districts from DBFunction. A null result leads to a server fetch, and on success this
     * method runs again to read DBFunction once more. On failure the spinner is left without an
     * adapter.
     */
    private void getDistricts() {
        districtModels = DBFunction.getDistricts();
        if (districtModels == null) {
            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String response_status, boolean success) {
                    if (success){
                        getDistricts();
                    }
                }
            }).getDistricts(false);
        } else {
            // Builds the prompt row followed by one name per model, matching the i - 1 offset in
            // the spinner listener. For example, 5 districts give 6 rows.
            districtData.clear();
            districtData.add(getActiviy().getResources().getString(R.string.select_district));
            for (int i = 0; i < districtModels.size(); i++)
                districtData.add(districtModels.get(i).name);
            // A new adapter replaces the spinner's contents each time the list is rebuilt.
            districtAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, districtData);
            districtAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            districtsSpinner.setAdapter(districtAdapter);
        }
    }

    /**
     * Loads states for one district into the second spinner. A failure is told; picking the
     * district again asks again. An answer for a district no longer picked is dropped.
     */
    private void getStates(int districtId) {
        stateLoading.setVisibility(View.VISIBLE);
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String response_status, boolean success) {
                // The loader is hidden for every answer, including a stale one, even though a
                // request for the newer district may still be running.
                stateLoading.setVisibility(View.GONE);
                if (districtId != districtVal) return;
                if (success) {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    // Replaces the list the spinner listener indexes into. No data counts as no
                    // states, so the previous district's entries go.
                    stateModels = resultAPIModel.data != null ? (List<StateModel>) resultAPIModel.data : new ArrayList<StateModel>();
                    // Rebuilds the display list with the state prompt in row 0, so it stays
                    // aligned with stateModels for the listener's i - 1 lookup.
                    stateData.clear();
                    stateData.add(getActiviy().getResources().getString(R.string.select_state));
                    for (int i = 0; i < stateModels.size(); i++)
                        stateData.add(stateModels.get(i).getName());
                    stateAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, stateData);
                    stateAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
                    statesSpinner.setAdapter(stateAdapter);
                } else {
                    Toast(R.string.fail_to_get_data);
                }
            }
        }).getStates(districtId, false);
    }

    /**
     * Uses the cached token when there is one. Otherwise it asks Firebase Instance ID in the
     * background and, on success, keeps the token both in the field and in UtilityApp for later
     * screens. No failure listener is attached, so the token stays null if the lookup fails.
     */
    private void getDeviceToken(){
        FCMToken = UtilityApp.getFCMToken();
        if(FCMToken == null){
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    FCMToken = instanceIdResult.getToken();
                    UtilityApp.setFCMToken(FCMToken);
                }
            });
        }

    }
}
