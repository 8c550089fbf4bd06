/*
 * Third page of a multi-page place editor: it collects Arabic and English descriptions and
 * addresses, a district and state chosen from spinners, social links and a set of third-party
 * services, and writes them into the shared RootApplication.editPlaceModel. On start it pre-fills
 * every control from an optional OwnerPlaceModel passed in the fragment arguments. Districts and
 * third-party services are read from DBFunction, and a DataFeacher network call is made only when
 * the local read returns null. States are always fetched from the network for the chosen district.
 * The page commits nothing until an EventBus "pager" event for position 2 runs the Saripaar
 * validator; on success it stores the values and moves the pager forward.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.Adapter.ThirdServicesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.Model.ThirdPartyModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagePlace3Fragment extends FragmentBase implements Validator.ValidationListener {

    /**
     * Refreshed in onCreateView, onActivityCreated and onResume, and used as the context for
     * strings, drawables, spinner adapters and DataFeacher calls.
     */
    Activity activity;
    private CustomViewPager viewPager;
    /**
     * Place being edited, read from the arguments under "key_place_model"; when null, every
     * pre-fill step is skipped, so text fields start empty and spinners rest on their placeholder
     * row.
     */
    OwnerPlaceModel placeModel;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText placeDetailsArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText placeDetailsEnTxt;
    private Spinner districtsSpinner;
    ArrayAdapter<String> districtAdapter;
    /**
     * Row i of districtModels is shown at spinner position i + 1, because districtData starts with
     * a placeholder row.
     */
    List<DistrictModel> districtModels = new ArrayList<>();
    ArrayList<String> districtData = new ArrayList<>();
    /**
     * -1 means no district is chosen; onValidationSucceeded refuses to advance while it is -1.
     */
    int districtVal = -1;
    private Spinner statesSpinner;
    ArrayAdapter<String> stateAdapter;
    List<StateModel> stateModels = new ArrayList<>();
    ArrayList<String> stateData = new ArrayList<>();
    /**
     * -1 means no state is chosen; it is also reset to -1 whenever a new district is picked,
     * before that district's states arrive.
     */
    int stateVal = -1;
    private ProgressBar stateLoading;
    private EditText placeAddressArTxt;
    private EditText placeAddressEnTxt;
    private TextView facebookBtn;
    private TextView telegramBtn;
    private TextView linkedinBtn;
    private TextView instagramBtn;
    private TextView youTubeBtn;
    private TextView twitterBtn;
    private EditText socialUrlTxt;
    /**
     * Which link socialUrlTxt is editing; the text watcher switches on it, so it must be set
     * before the field's text changes.
     */
    String selectedSocial;
    private RecyclerView supportRV;
    List<ThirdPartyModel> thirdPartyModels;
    /**
     * Keyed by the service id as a string, so adding the same service twice keeps a single entry.
     */
    Map<String, ThirdPartyModel> selectedthirdPartyMap = new HashMap<>();
    final String FACEBOOK = "facebook";
    final String LINKEDIN = "linkedin";
    final String INSTAGRAM = "instagram";
    final String GOOGLE = "google";
    final String YOUTUBE = "youtube";
    final String TUMBLER = "tumbler";
    final String TELEGRAM = "telegram";
    final String TWITTER = "twitter";
    Validator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_place3, container, false);
        activity = getActivity();
        // The pager is looked up through the container the fragment is placed in, not through this
        // fragment's own layout.
        viewPager = container.findViewById(R.id.viewpager);
        placeDetailsArTxt = view.findViewById(R.id.placeDetailsArTxt);
        placeDetailsEnTxt = view.findViewById(R.id.placeDetailsEnTxt);
        districtsSpinner = view.findViewById(R.id.districtsSpinner);
        statesSpinner = view.findViewById(R.id.statesSpinner);
        stateLoading = view.findViewById(R.id.stateLoading);
        placeAddressArTxt = view.findViewById(R.id.placeAddressArTxt);
        placeAddressEnTxt = view.findViewById(R.id.placeAddressEnTxt);
        facebookBtn = view.findViewById(R.id.facebookBtn);
        telegramBtn = view.findViewById(R.id.telegramBtn);
        linkedinBtn = view.findViewById(R.id.linkedinBtn);
        instagramBtn = view.findViewById(R.id.instagramBtn);
        youTubeBtn = view.findViewById(R.id.youTubeBtn);
        twitterBtn = view.findViewById(R.id.twitterBtn);
        socialUrlTxt = view.findViewById(R.id.socialUrlTxt);
        supportRV = view.findViewById(R.id.supportRV);
        // The list's size does not change with its content, so RecyclerView can skip re-measuring
        // when items change.
        supportRV.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        supportRV.setLayoutManager(linearLayoutManager);
        // Saripaar scans this fragment's annotated fields and reports the result to
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        // placeModel must be read here, before the calls below, because each of them uses it to
        // pre-fill.
        if (bundle != null)
            placeModel = (OwnerPlaceModel) bundle.getSerializable("key_place_model");

        socialUrlTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke copies the field into the matching link of the shared model; the
                // GOOGLE and TUMBLER cases store nothing.
                switch (selectedSocial) {
                    case FACEBOOK:
                        // An empty field is stored as null rather than "", so selectSocialBtn and
                        // later readers see a cleared link as absent.
                        RootApplication.editPlaceModel.facebook = s.toString().length() > 0 ? s.toString() : null;
                        break;
                    case LINKEDIN:
                        RootApplication.editPlaceModel.linkedin = s.toString().length() > 0 ? s.toString() : null;
                        break;
                    case INSTAGRAM:
                        RootApplication.editPlaceModel.instagram = s.toString().length() > 0 ? s.toString() : null;
                        break;
                    case GOOGLE:
                        break;
                    case YOUTUBE:
                        RootApplication.editPlaceModel.youtube = s.toString().length() > 0 ? s.toString() : null;
                        break;
                    case TUMBLER:
                        break;
                    case TELEGRAM:
                        RootApplication.editPlaceModel.telegram = s.toString().length() > 0 ? s.toString() : null;
                        break;
                    case TWITTER:
                        RootApplication.editPlaceModel.twitter = s.toString().length() > 0 ? s.toString() : null;
                        break;
                }
                // Re-colours every button after each edit, so a button turns grey as soon as its
                // link is cleared.
                selectSocialBtn();
            }
        });

        // Order matters: setSocialData must copy the links into the shared model before the final
        // click shows the Facebook link, and listeners are attached before that click is
        // simulated.
        getDistricts();
        setSocialData();
        getThirdServices();
        initListeners();
        initData();
        // Selects Facebook as the initial link; its click handler sets selectedSocial and fills
        // the field from the shared model.
        facebookBtn.performClick();
    }


    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Copies the place's about and address texts into the four fields; with no placeModel each
     * field is set to null, which shows as empty.
     */
    private void initData() {
        String placeDetailsAr = placeModel != null ? placeModel.aboutAr : null;
        String placeDetailsEn = placeModel != null ? placeModel.aboutEn : null;
        String placeAddressAr = placeModel != null ? placeModel.addressAr : null;
        String placeAddressEn = placeModel != null ? placeModel.addressEn : null;
        placeDetailsArTxt.setText(placeDetailsAr);
        placeDetailsEnTxt.setText(placeDetailsEn);
        placeAddressArTxt.setText(placeAddressAr);
        placeAddressEnTxt.setText(placeAddressEn);
    }

    private void initListeners() {
        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder row, so it clears the choice instead of fetching
                // states.
                if (position > 0) {
                    // Positions are shifted by the placeholder; for example, position 3 maps to
                    // districtModels.get(2).
                    districtVal = districtModels.get(position - 1).id;
                    // The old state belongs to the previous district, so it is cleared before the
                    // new list loads.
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
                // Same offset as districts: position 1 is stateModels.get(0).
                if (position > 0)
                    stateVal = stateModels.get(position - 1).id;
                else
                    stateVal = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each button sets selectedSocial before setText, so the watcher that setText triggers
        // writes the same value back into the right link.
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = FACEBOOK;
                socialUrlTxt.setHint(activity.getString(R.string.enter_facebook_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.facebook);
            }
        });

        telegramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = TELEGRAM;
                socialUrlTxt.setHint(activity.getString(R.string.enter_telegram_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.telegram);
            }
        });

        linkedinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = LINKEDIN;
                socialUrlTxt.setHint(activity.getString(R.string.enter_linkedin_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.linkedin);
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = INSTAGRAM;
                socialUrlTxt.setHint(activity.getString(R.string.enter_instagram_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.instagram);
            }
        });

        youTubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = YOUTUBE;
                socialUrlTxt.setHint(activity.getString(R.string.enter_youtube_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.youtube);
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSocial = TWITTER;
                socialUrlTxt.setHint(activity.getString(R.string.enter_twitter_url));
                socialUrlTxt.setText(RootApplication.editPlaceModel.twitter);
            }
        });
    }

    /**
     * Overwrites the shared model's six links with the place's own; with no placeModel the shared
     * model keeps whatever links it already holds.
     */
    private void setSocialData() {
        if (placeModel != null) {
            RootApplication.editPlaceModel.facebook = placeModel.facebook;
            RootApplication.editPlaceModel.telegram = placeModel.telegram;
            RootApplication.editPlaceModel.linkedin = placeModel.linkedin;
            RootApplication.editPlaceModel.instagram = placeModel.instagram;
            RootApplication.editPlaceModel.youtube = placeModel.youtube;
            RootApplication.editPlaceModel.twitter = placeModel.twitter;
            selectSocialBtn();
        }
    }

    /**
     * A button gets its brand fill when its link is non-null and non-empty, and the grey fill
     * otherwise.
     */
    private void selectSocialBtn() {
        if (RootApplication.editPlaceModel.facebook != null && !RootApplication.editPlaceModel.facebook.isEmpty())
            facebookBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_facebook_fill));
        else
            facebookBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.editPlaceModel.telegram != null && !RootApplication.editPlaceModel.telegram.isEmpty())
            telegramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_telegram_fill));
        else
            telegramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.editPlaceModel.linkedin != null && !RootApplication.editPlaceModel.linkedin.isEmpty())
            linkedinBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_linkedin_fill));
        else
            linkedinBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.editPlaceModel.instagram != null && !RootApplication.editPlaceModel.instagram.isEmpty())
            instagramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_instagram_fill));
        else
            instagramBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.editPlaceModel.youtube != null && !RootApplication.editPlaceModel.youtube.isEmpty())
            youTubeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_youtube_fill));
        else
            youTubeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));

        if (RootApplication.editPlaceModel.twitter != null && !RootApplication.editPlaceModel.twitter.isEmpty())
            twitterBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_twitter_fill));
        else
            twitterBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_gray_fill));
    }

    /**
     * The adapter is given the same map instance the fragment later reads in
     * onValidationSucceeded.
     */
    private void initThirdPartyAdapter() {
        ThirdServicesAdapter thirdServicesAdapter = new ThirdServicesAdapter(activity, thirdPartyModels, selectedthirdPartyMap, true);
        supportRV.setAdapter(thirdServicesAdapter);
    }

    @Override
    public void onValidationSucceeded() {
        try {
            String placeDetailsAr = NumberHandler.arabicToDecimal(placeDetailsArTxt.getText().toString());
            String placeDetailsEn = NumberHandler.arabicToDecimal(placeDetailsEnTxt.getText().toString());
            String placeAddressAr = NumberHandler.arabicToDecimal(placeAddressArTxt.getText().toString());
            String placeAddressEn = NumberHandler.arabicToDecimal(placeAddressEnTxt.getText().toString());
            // Both checks come before any write, so a missing district or state leaves the shared
            // model untouched.
            if (districtVal == -1)
                throw new Exception("district");
            if (stateVal == -1)
                throw new Exception("state");

            // Each text value first passes through NumberHandler.arabicToDecimal before it is
            // stored.
            RootApplication.editPlaceModel.descriptionAr = placeDetailsAr;
            RootApplication.editPlaceModel.descriptionEn = placeDetailsEn;
            RootApplication.editPlaceModel.addressAr = placeAddressAr;
            RootApplication.editPlaceModel.addressEn = placeAddressEn;

            RootApplication.editPlaceModel.governorateId = districtVal;
            RootApplication.editPlaceModel.stateId = stateVal;

            // The list is built from the map's values, so it holds one entry per service id in no
            // fixed order.
            RootApplication.editPlaceModel.thirdPartyModels = new ArrayList<>(selectedthirdPartyMap.values());
            // currPos is a static on the hosting activity shared by all pages; it is incremented
            // before the pager is moved to it.
            ManagePlaceActivity.currPos += 1;
            viewPager.setCurrentItem(ManagePlaceActivity.currPos);
        } catch (Exception e) {
            e.printStackTrace();

            // The exception message tells which spinner was missing and picks the matching toast.
            String messageError = e.getMessage();
            if (messageError.equals("district")) {
                Toast(R.string.not_select_district);
            } else if (messageError.equals("state")) {
                Toast(R.string.not_select_state);
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);

            // Display error messages
            if (view instanceof EditText) {
                EditText etError = (EditText) view;
                etError.setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                AutoCompleteTextView autoText = (AutoCompleteTextView) view;
                autoText.setError(message);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so pager events reach this page only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads districts from DBFunction; on null it fetches them with DataFeacher and, on success,
     * calls itself again to re-read DBFunction. A failed fetch leaves the spinner without an
     * adapter.
     */
    private void getDistricts() {
        districtModels = DBFunction.getDistricts();
        if (districtModels == null) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String message, boolean Sucess) {
                    if (Sucess)
                        getDistricts();
                }
            }).getDistricts(false);
        } else {
            // Cleared first so a repeated call does not add the rows twice.
            districtData.clear();
            districtData.add(activity.getString(R.string.select_city));
            // Stays 0 (the placeholder) unless a district id equals placeModel.districtId; for
            // example, a match at index 4 gives cPos 5.
            int cPos = 0;
            for (int i = 0; i < districtModels.size(); i++) {
                districtData.add(districtModels.get(i).name);
                if (placeModel != null)
                    if (placeModel.districtId == districtModels.get(i).id)
                        cPos = i + 1;
            }
            districtAdapter = new ArrayAdapter<String>(activity, R.layout.row_spinner_item, android.R.id.text1, districtData);
            districtAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            districtsSpinner.setAdapter(districtAdapter);
            // Pre-selecting a real row fires the selection listener, which loads that district's
            // states.
            districtsSpinner.setSelection(cPos);
        }
    }

    private void getStates(int governorateId) {
        // The spinner of the state list shows while the request runs and is hidden in the callback
        // whatever the outcome.
        stateLoading.setVisibility(View.VISIBLE);
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean Sucess) {
                stateLoading.setVisibility(View.GONE);
                if (Sucess) {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) obj;
                    // A null data payload becomes an empty list, so the spinner then shows only
                    // the placeholder row.
                    stateModels = resultAPIModel.data != null ? (List<StateModel>) resultAPIModel.data : new ArrayList<>();
                    stateData.clear();
                    stateData.add(activity.getString(R.string.select_state));
                    // Matches placeModel.stateId the same way districts are matched; with no match
                    // the placeholder stays selected.
                    int cPos = 0;
                    for (int i = 0; i < stateModels.size(); i++) {
                        stateData.add(stateModels.get(i).getName());
                        if (placeModel != null)
                            if (placeModel.stateId == stateModels.get(i).id)
                                cPos = i + 1;
                    }
                    stateAdapter = new ArrayAdapter<String>(activity, R.layout.row_spinner_item, android.R.id.text1, stateData);
                    stateAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
                    statesSpinner.setAdapter(stateAdapter);
                    statesSpinner.setSelection(cPos);
                } else {
                    // A failure is told and not retried; the spinner keeps its previous list.
                    Toast(R.string.fail_to_get_data);
                }
            }
        }).getStates(governorateId, false);
    }

    private void getThirdServices() {
        // Same read-then-fetch pattern as getDistricts: a null result triggers a DataFeacher call,
        // and a success re-runs this method.
        thirdPartyModels = DBFunction.getThirdPartyServices();
        if (thirdPartyModels == null) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String message, boolean Sucess) {
                    if (Sucess)
                        getThirdServices();
                }
            }).getThirdPartyServices(false);
        } else {
            // The place's existing services are put into the map before the adapter is built, so
            // it opens with them already selected.
            if (placeModel != null)
                if (placeModel.thirdPartyServices != null)
                    for (ThirdPartyModel thirdPartyModel : placeModel.thirdPartyServices)
                        selectedthirdPartyMap.put(String.valueOf(thirdPartyModel.id), thirdPartyModel);
            initThirdPartyAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The event data is cast to int before the type is checked, so every MessageEvent reaching
        // this method must carry an Integer.
        int currentPos = (int) event.data;

        // Position 2 is this page's place in the pager; the pager event for it starts validation,
        // and only success advances the pager.
        if (event.type.equals("pager") && currentPos == 2) {
            validator.validate();
        }
    }

}
