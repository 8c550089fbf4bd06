/*
 * Runs one step of an add-event form and saves what the user enters into the shared
 * RootApplication.addEventModel. The user enters Arabic and English details and addresses, picks a
 * district and then a state from two linked spinners, sets up to six social links, and uploads
 * sponsor images. Districts are read from DBFunction; if that returns null, they are fetched with
 * DataFeacher and then read again. Picking a district fetches its states. Validation starts only
 * when an EventBus "pager" event carrying 2 arrives while the fragment is started. On success the
 * fields are copied into the model, AddEventActivity.currPos is incremented and the pager moves to
 * that page.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Adapter.SponsorsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.PickImageDialog;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.SponsorModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.FileUtil;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the Saripaar ValidationListener, this fragment gets the result of validator.validate() in
 * onValidationSucceeded or onValidationFailed.
 */
public class AddEvent3Fragment extends FragmentBase implements Validator.ValidationListener {
    /**
     * Created in onCreateView and triggered only from onMessageEvent.
     */
    Validator validator;
    /**
     * Both references are refreshed in onCreateView, onActivityCreated and onResume. fragment is
     * what ImagePicker starts from, so the camera result comes back to this fragment.
     */
    Fragment fragment;
    Activity activity;
    /**
     * Looked up in the parent container passed to onCreateView, not in this fragment's own layout.
     */
    private CustomViewPager viewPager;


    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText eventDetailsArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText eventDetailsEnTxt;
    private Spinner districtsSpinner;
    private Spinner statesSpinner;
    private ProgressBar stateLoading;
    private EditText eventAddressArTxt;
    private EditText eventAddressEnTxt;
    private TextView facebookBtn;
    private TextView telegramBtn;
    private TextView linkedinBtn;
    private TextView instagramBtn;
    private TextView youTubeBtn;
    private TextView twitterBtn;
    private EditText socialUrlTxt;
    private RecyclerView sponsorsRV;
    private LinearLayout addSponsorBtn;

    /**
     * Spinner position 0 is a prompt row, so spinner position p maps to districtModels.get(p - 1).
     * districtVal holds the chosen id, or -1 while the prompt is selected.
     */
    List<DistrictModel> districtModels = new ArrayList<>();
    ArrayList<String> districtData = new ArrayList<>();
    ArrayAdapter<CharSequence> districtAdapter;
    int districtVal = -1;
    /**
     * Uses the same layout as the district fields: the prompt sits at position 0 and the value is
     * -1 when nothing is chosen. stateModels is replaced on every states fetch.
     */
    List<StateModel> stateModels = new ArrayList<>();
    ArrayList<String> stateData = new ArrayList<>();
    ArrayAdapter<CharSequence> stateAdapter;
    int stateVal = -1;
    /**
     * Grows by one entry per successful upload. The same list object is handed to each new
     * SponsorsAdapter and to the model on success.
     */
    List<SponsorModel> sponsorModels = new ArrayList<>();


    final String FACEBOOK = "facebook";
    final String LINKEDIN = "linkedin";
    final String INSTAGRAM = "instagram";
    final String GOOGLE = "google";
    final String YOUTUBE = "youtube";
    final String TUMBLER = "tumbler";
    final String TELEGRAM = "telegram";
    final String TWITTER = "twitter";
    /**
     * Key that tells the URL watcher which model field to write. onActivityCreated sets it to
     * FACEBOOK through performClick before the watcher first fires.
     */
    String selectedSocial;
    /**
     * Request code for the system image chooser, matched again in onActivityResult.
     */
    final int REQUEST_PICK_IMAGE = 11;

    public AddEvent3Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_event3, container, false);
        fragment = this;
        activity = getActivity();
        // Looked up through container, so it depends on the fragment being placed inside a view
        // that holds R.id.viewpager.
        viewPager = container.findViewById(R.id.viewpager);

        eventDetailsArTxt = view.findViewById(R.id.eventDetailsArTxt);
        eventDetailsEnTxt = view.findViewById(R.id.eventDetailsEnTxt);
        districtsSpinner = view.findViewById(R.id.districtsSpinner);
        statesSpinner = view.findViewById(R.id.statesSpinner);
        stateLoading = view.findViewById(R.id.stateLoading);
        eventAddressArTxt = view.findViewById(R.id.eventAddressArTxt);
        eventAddressEnTxt = view.findViewById(R.id.eventAddressEnTxt);
        facebookBtn = view.findViewById(R.id.facebookBtn);
        telegramBtn = view.findViewById(R.id.telegramBtn);
        linkedinBtn = view.findViewById(R.id.linkedinBtn);
        instagramBtn = view.findViewById(R.id.instagramBtn);
        youTubeBtn = view.findViewById(R.id.youTubeBtn);
        twitterBtn = view.findViewById(R.id.twitterBtn);
        socialUrlTxt = view.findViewById(R.id.socialUrlTxt);
        sponsorsRV = view.findViewById(R.id.sponsorsRV);
        addSponsorBtn = view.findViewById(R.id.addSponsorBtn);


        // Sponsor images scroll horizontally in one row.
        sponsorsRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sponsorsRV.setLayoutManager(layoutManager);

        // Validator(this) reads the annotated fields of this fragment. The listener must be set
        // before validate() is called.
        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragment = this;
        activity = getActivity();

        // One text field is shared by all six social buttons. Its content is always written into
        // the link of whichever network was clicked last.
        socialUrlTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field stores null rather than "", so the model holds null for an absent
                // link.
                // selectedSocial decides which link field receives the text. Clicking a social
                // button calls setText, which fires this watcher again and stores the same value
                // back.
                switch (selectedSocial) {
                    case FACEBOOK:
                        RootApplication.addEventModel.facebook = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                    case TELEGRAM:
                        RootApplication.addEventModel.telegram = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                    case LINKEDIN:
                        RootApplication.addEventModel.linkedin = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                    case INSTAGRAM:
                        RootApplication.addEventModel.instagram = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                    case YOUTUBE:
                        RootApplication.addEventModel.youtube = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                    case TWITTER:
                        RootApplication.addEventModel.twitter = editable.toString().length() > 0 ? editable.toString() : null;
                        break;
                }
                // Redraws all six buttons after every edit, so a button turns its colour as soon
                // as its link becomes non-empty and turns gray when it is cleared.
                selectSocialBtn();
            }
        });

        // initListeners must run before performClick. Otherwise the click would find no listener,
        // selectedSocial would stay null and the field would not show the stored Facebook link.
        getDistricts();
        initListeners();
        facebookBtn.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment = this;
        activity = getActivity();
    }

    private void initData() {
    }

    private void initListeners() {
        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: with districts A and B, the spinner holds prompt, A, B, so position 2
                // gives districtModels.get(1), which is B. Resetting stateVal stops a state of the
                // previous district from being submitted while the new list loads.
                if (position > 0) {
                    districtVal = districtModels.get(position - 1).id;
                    stateVal = -1;
                    getStates(districtVal);
                } else
                    districtVal = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same offset by one as the district spinner. setSelection(0) after each reload
                // lands here and clears stateVal.
                if (position > 0) {
                    stateVal = stateModels.get(position - 1).id;
                } else
                    stateVal = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        addSponsorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a sponsor first asks for permissions. A grant opens the image source
                // dialog, and the chosen image is then uploaded in onActivityResult.
                checkCameraPerm();
            }
        });


        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setText loads the stored link for this network into the shared field. That fires
                // the watcher, which writes the same value back and refreshes the button colours.
                selectedSocial = FACEBOOK;
                socialUrlTxt.setHint(activity.getString(R.string.enter_facebook_url));
                socialUrlTxt.setText(RootApplication.addEventModel.facebook);

            }
        });

        telegramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = TELEGRAM;
                socialUrlTxt.setHint(activity.getString(R.string.enter_telegram_url));
                socialUrlTxt.setText(RootApplication.addEventModel.telegram);
            }
        });

        linkedinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = LINKEDIN;
                socialUrlTxt.setHint(activity.getString(R.string.enter_linkedin_url));
                socialUrlTxt.setText(RootApplication.addEventModel.linkedin);
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = INSTAGRAM;
                socialUrlTxt.setHint(activity.getString(R.string.enter_instagram_url));
                socialUrlTxt.setText(RootApplication.addEventModel.instagram);
            }
        });

        youTubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = YOUTUBE;
                socialUrlTxt.setHint(activity.getString(R.string.enter_youtube_url));
                socialUrlTxt.setText(RootApplication.addEventModel.youtube);
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = TWITTER;
                socialUrlTxt.setHint(activity.getString(R.string.enter_twitter_url));
                socialUrlTxt.setText(RootApplication.addEventModel.twitter);
            }
        });
    }

    /**
     * Button colours come from the model, not from the text field. A link counts as set only when
     * it is non-null and non-empty, and gives the brand circle; otherwise the button gets the gray
     * circle.
     */
    private void selectSocialBtn() {
        if (RootApplication.addEventModel.facebook != null && !RootApplication.addEventModel.facebook.isEmpty())
            facebookBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_facebook_fill));
        else
            facebookBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.addEventModel.telegram != null && !RootApplication.addEventModel.telegram.isEmpty())
            telegramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_telegram_fill));
        else
            telegramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.addEventModel.linkedin != null && !RootApplication.addEventModel.linkedin.isEmpty())
            linkedinBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_linkedin_fill));
        else
            linkedinBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.addEventModel.instagram != null && !RootApplication.addEventModel.instagram.isEmpty())
            instagramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_instagram_fill));
        else
            instagramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.addEventModel.youtube != null && !RootApplication.addEventModel.youtube.isEmpty())
            youTubeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_youtube_fill));
        else
            youTubeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.addEventModel.twitter != null && !RootApplication.addEventModel.twitter.isEmpty())
            twitterBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_twitter_fill));
        else
            twitterBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));
    }

    /**
     * A new adapter is built after each upload instead of notifying the existing one, so the list
     * shows the full current sponsorModels.
     */
    private void initSponsorsAdapter() {
        SponsorsAdapter adapter = new SponsorsAdapter(activity, sponsorModels, true);
        sponsorsRV.setAdapter(adapter);
    }

    /**
     * Both detail fields are non-empty here. The exceptions only choose a toast: the model is
     * written only when a district and a state are both chosen. If either is missing, the model
     * and the pager stay unchanged.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            // Each of the four texts goes through NumberHandler.arabicToDecimal before it is
            // stored.
            String eventDetailsArStr = NumberHandler.arabicToDecimal(eventDetailsArTxt.getText().toString());
            String eventDetailsEnStr = NumberHandler.arabicToDecimal(eventDetailsEnTxt.getText().toString());
            String eventAddressArStr = NumberHandler.arabicToDecimal(eventAddressArTxt.getText().toString());
            String eventAddressEnStr = NumberHandler.arabicToDecimal(eventAddressEnTxt.getText().toString());
            if (districtVal == -1)
                throw new Exception("district");
            if (stateVal == -1)
                throw new Exception("state");

            RootApplication.addEventModel.descriptionAr = eventDetailsArStr;
            RootApplication.addEventModel.descriptionEn = eventDetailsEnStr;
            RootApplication.addEventModel.addressAr = eventAddressArStr;
            RootApplication.addEventModel.addressEn = eventAddressEnStr;
            RootApplication.addEventModel.governorateId = districtVal;
            RootApplication.addEventModel.stateId = stateVal;
            RootApplication.addEventModel.sponsorModels = sponsorModels;

            // currPos is a static counter shared with AddEventActivity. It is advanced first, and
            // then the pager is moved to it.
            AddEventActivity.currPos += 1;
            viewPager.setCurrentItem(AddEventActivity.currPos);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage().equals("district"))
                Toast(R.string.not_select_district);
            else if (e.getMessage().equals("state"))
                Toast(R.string.not_select_state);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field shows its collated message inline through setError, next to the
        // EditText that caused it.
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
     * Camera and storage permissions are requested together. onGrant opens the image source dialog
     * and onDenied shows a toast. Any exception while building or sending the request is only
     * printed.
     */
    private void checkCameraPerm() {
        try {
            PermissionCompat.Builder builder = new PermissionCompat.Builder(activity);

            builder.addPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            builder.addPermissionRationale(activity.getString(R.string.should_allow_permission));
            builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                @Override
                public void onGrant() {
                    PickImage();
                }

                @Override
                public void onDenied(String permission) {
                    Toast(R.string.some_permission_denied);
                }
            });
            PermissionCompat req = builder.build();
            req.request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog reports the user's choice in status. "capture" starts the ImagePicker camera, and
     * "pick" opens the system chooser for any image type under REQUEST_PICK_IMAGE. Any other
     * status does nothing.
     */
    private void PickImage() {
        new PickImageDialog(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean success) {
                if (status.equals("capture"))
                    ImagePicker.cameraOnly().start(fragment);
                else if (status.equals("pick")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }

    /**
     * Registration lasts from onStart to onStop, so pager events, and with them validation, reach
     * this fragment only while it is started. They are delivered on the main thread.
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
     * If DBFunction has no districts, a fetch is started and this method calls itself again once
     * the fetch reports success, reading the store again. A failed fetch does nothing, and the
     * spinner keeps no adapter.
     */
    private void getDistricts() {
        districtModels = DBFunction.getDistricts();
        if (districtModels == null) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String status, boolean success) {
                    if (success) {
                        getDistricts();
                    }
                }
            }).getDistricts(false);
        } else {

            // The prompt goes in first so that spinner positions stay one ahead of districtModels
            // indexes.
            districtData.clear();
            districtData.add(activity.getString(R.string.select_city));
            for (int i = 0; i < districtModels.size(); i++)
                districtData.add(districtModels.get(i).name);

            districtAdapter = new ArrayAdapter(activity, R.layout.row_spinner_item, android.R.id.text1, districtData);
            districtAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            districtsSpinner.setAdapter(districtAdapter);
            // Selecting the prompt fires the listener with position 0, which sets districtVal back
            // to -1.
            districtsSpinner.setSelection(0);
        }
    }

    /**
     * The spinner is shown until the callback runs. A failure is told and not retried.
     */
    private void getStates(int districtId) {
        stateLoading.setVisibility(View.VISIBLE);

        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean success) {
                stateLoading.setVisibility(View.GONE);
                if (success) {
                    // The result is cast to ResultAPIModel, and its data is taken as a list of
                    // StateModel without a check.
                    ResultAPIModel model = (ResultAPIModel) result;
                    // No list from the server empties the state spinner, so no old entry is left.
                    stateModels = model.data != null ? (List<StateModel>) model.data : new ArrayList<>();
                    stateData.clear();
                    stateData.add(activity.getString(R.string.select_state));
                    for (int i = 0; i < stateModels.size(); i++)
                        stateData.add(stateModels.get(i).getName());

                    // A new adapter is built over stateData each time the states are fetched. The
                    // prompt is again at position 0.
                    stateAdapter = new ArrayAdapter(activity, R.layout.row_spinner_item, android.R.id.text1, stateData);
                    stateAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
                    statesSpinner.setAdapter(stateAdapter);
                    statesSpinner.setSelection(0);
                } else
                    Toast(R.string.fail_to_get_data);


            }
        }).getStates(districtId, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // event.data is cast to int before the type is checked. Validation runs only for a "pager"
        // event whose position is 2.
        int pos = (int) event.data;
        if (event.type.equals("pager") && pos == 2) {
            validator.validate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A camera result from ImagePicker is handled first; its first image path is uploaded.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            String imagePath = ImagePicker.getFirstImageOrNull(data).getPath();
            // For a result from the system chooser, the content Uri is turned into a File through
            // FileUtil and that path is uploaded. A failure is only logged.
            uploadImage(imagePath);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {

            try {
                Log.i(this.getClass().getSimpleName(), "Log " + data.toString());
                Uri fileUri = data.getData();

                File file = FileUtil.from(activity, fileUri);

                uploadImage(file.getPath());

            } catch (Exception e) {
                Log.e("FileSelectorActivity", "File select error", e);
            }
        }
    }

    /**
     * Outcomes are told apart by status. "error" opens a dialog with the server's detail messages,
     * or a generic upload failure message when error is null. "fail" shows a toast. Any other
     * status uses the success flag: true turns the returned PlacePhotoModel id and path into a new
     * SponsorModel that is appended to the list.
     */
    private void uploadImage(String path) {
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean success) {
                if (status.equals("error")) {
                    ResultAPIModel model = (ResultAPIModel) result;
                    if (model.error != null) {
                        String[] messages = model.error.details;
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                        ErrorMessagesDialog.ErrorDialog.build();
                    } else {
                        ErrorMessagesDialog.with(activity);
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_photo));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }
                } else if (status.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    ResultAPIModel model = (ResultAPIModel) result;
                    if (success) {
                        PlacePhotoModel data = (PlacePhotoModel) model.data;
                        SponsorModel sponsorModel = new SponsorModel();
                        sponsorModel.id = data.id;
                        sponsorModel.photo = data.path;
                        sponsorModels.add(sponsorModel);
                        initSponsorsAdapter();
                    } else {
                        Toast(R.string.fail_upload_photo);
                    }
                }
            }
        }, true).uploadPlacePhoto(path, true);
    }
}
