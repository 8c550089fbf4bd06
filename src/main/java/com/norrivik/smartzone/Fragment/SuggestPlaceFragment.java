/*
 * Form screen that lets a user suggest a place by giving a name, a description, a map location and
 * a category. onActivityCreated wires the buttons and the spinner, then loads the categories. The
 * map button asks for location permission before opening MapDialog, whose callback fills
 * selectedLat and selectedLng and shows a preview image. The confirm button runs sendSuggest,
 * which checks the inputs in order and, if all pass, sends them through DataFeacher.suggestPlace
 * and clears the form on success. The fields selectedLat, selectedLng and categoryVal carry the
 * state between these steps.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.OnMapDialogCallBack;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.MapDialog;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.MapHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;
import java.util.List;

public class SuggestPlaceFragment extends FragmentBase {

    Activity activity;
    private Button mapBtn, confirmBtn;
    private ImageView mapImg;
    private EditText placeNameTxt, placeDescTxt;
    private Spinner categorySpinner;
    /**
     * Last point returned by the map dialog; only its latitude and longitude are copied out and
     * used.
     */
    LatLng location;
    /**
     * Chosen coordinates; both at 0 means no location has been picked, which sendSuggest rejects,
     * so a point at exactly (0, 0) cannot be sent.
     */
    double selectedLat, selectedLng;
    ArrayAdapter<CharSequence> categoryAdapter;
    /**
     * Categories read from DBFunction; spinner row n (n >= 1) maps to index n - 1 here because row
     * 0 is the prompt.
     */
    List<CategoryModel> categoryModels = new ArrayList<>();
    /**
     * Spinner labels: the select_category prompt first, then each category name in the same order
     * as categoryModels.
     */
    ArrayList<String> categoryData = new ArrayList<>();
    /**
     * Id of the chosen category, or -1 while the prompt row is selected.
     */
    int categoryVal = -1;

    public SuggestPlaceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views here; listeners are attached in onActivityCreated, which the fragment
        // lifecycle runs after this, so the view fields are set by then.
        View view = inflater.inflate(R.layout.fragment_suggest_place, container, false);
        activity = getActivity();
        placeNameTxt = view.findViewById(R.id.placeNameTxt);
        categorySpinner = view.findViewById(R.id.categorySpinner);
        placeDescTxt = view.findViewById(R.id.placeDescTxt);
        mapBtn = view.findViewById(R.id.mapBtn);
        mapImg = view.findViewById(R.id.mapImg);
        confirmBtn = view.findViewById(R.id.confirmBtn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both fine and coarse location; the map dialog is opened only from
                // onGrant, and a denial just shows a toast.
                PermissionCompat.Builder requestPermission = new PermissionCompat.Builder(activity);
                requestPermission.addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                requestPermission.addPermissionRationale(getString(R.string.should_allow_permission));
                requestPermission.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        openMapDialog();
                    }

                    @Override
                    public void onDenied(String permission) {
                        Toast(R.string.some_permission_denied);
                    }
                });
                requestPermission.build().request();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggest();
            }
        });

        // initListeners runs before getCategories, so the spinner listener is already attached
        // when the adapter is set.
        initListeners();
        getCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the activity reference that the Glide load, DataFeacher and the error dialog
        // use.
        activity = getActivity();
    }

    private void initListeners() {
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the prompt, so position p picks categoryModels.get(p - 1); for example,
                // position 3 gives the id of the third category.
                if (position > 0) {
                    categoryVal = categoryModels.get(position - 1).id;
                } else {
                    categoryVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Validates the form by throwing an Exception whose message names the failing field, and the
     * catch block turns that tag into a field error or a toast. Checks run in the order name,
     * description, location, category, so only the first failing one is reported. When all pass,
     * the request goes through DataFeacher.suggestPlace and the callback reports the result.
     */
    private void sendSuggest() {
        try {
            // Both texts are trimmed before the empty check, so input of only spaces counts as
            // empty.
            String placeName = NumberHandler.arabicToDecimal(placeNameTxt.getText().toString().trim());
            String placeDesc = NumberHandler.arabicToDecimal(placeDescTxt.getText().toString().trim());

            if (placeName.isEmpty()) {
                throw new Exception("name");
            }

            if (placeDesc.isEmpty()) {
                throw new Exception("desc");
            }

            if (selectedLat == 0 && selectedLng == 0) {
                throw new Exception("location");
            }

            if (categoryVal == -1) {
                throw new Exception("category");
            }

            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object objResult, String errorMsg, boolean isSuccess) {
                    // An errorMsg of "error" means objResult is a ResultAPIModel. Its
                    // error.details, if present, are listed in ErrorMessagesDialog; otherwise a
                    // generic failure message is shown. Each dialog attempt falls back to a toast
                    // if it throws.
                    if (errorMsg.equals("error")) {
                        ResultAPIModel apiModel = (ResultAPIModel) objResult;
                        if (apiModel.error != null) {
                            String[] details = apiModel.error.details;
                            try {
                                ErrorMessagesDialog.with(activity);
                                ErrorMessagesDialog.ErrorDialog.setMessages(details);
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(details);
                            }
                        } else {
                            try {
                                ErrorMessagesDialog.with(activity);
                                ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_send_suggestion));
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(R.string.fail_send_suggestion);
                            }
                        }
                    } else {
                        // On success the form is reset: the coordinates go back to 0, so a new
                        // location must be picked, and selecting row 0 lets the spinner listener
                        // set categoryVal back to -1.
                        if (isSuccess) {
                            placeNameTxt.setText("");
                            placeDescTxt.setText("");
                            mapImg.setVisibility(View.GONE);
                            selectedLat = 0;
                            selectedLng = 0;
                            categorySpinner.setSelection(0);

                            Toast(R.string.success_send_suggestion);
                        } else {
                            Toast(R.string.fail_send_suggestion);
                        }
                    }
                }
            });
            dataFeacher.suggestPlace(placeName, placeDesc, selectedLat, selectedLng, categoryVal,true);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage().equals("name")) {
                placeNameTxt.setError(getString(R.string.invalid_input));
            } else if (e.getMessage().equals("desc")) {
                placeDescTxt.setError(getString(R.string.invalid_input));
            } else if (e.getMessage().equals("location")) {
                Toast(R.string.not_select_location);
            } else if (e.getMessage().equals("category")) {
                Toast(R.string.not_select_category);
            }
        }
    }

    /**
     * Reads categories from DBFunction. If that returns null, it asks DataFeacher.getCategories
     * and, on success, calls itself again to re-read them. Otherwise it builds the spinner adapter
     * from the list.
     */
    private void getCategories() {
        categoryModels = DBFunction.getCategories();
        if (categoryModels == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object objResult, String errorMsg, boolean isSuccess) {
                    if (isSuccess) {
                        getCategories();
                    }
                }
            });
            dataFeacher.getCategories(false);
        } else {
            categoryData.clear();
            // The prompt row goes first, so spinner positions are offset by one from
            // categoryModels indexes.
            categoryData.add(activity.getString(R.string.select_category));
            for (int index = 0; index < categoryModels.size(); index++) {
                categoryData.add(categoryModels.get(index).name);
            }
            categoryAdapter = new ArrayAdapter(activity, R.layout.row_spinner_item, android.R.id.text1, categoryData);
            categoryAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            categorySpinner.setAdapter(categoryAdapter);
        }
    }

    /**
     * Shows MapDialog in the child fragment manager and registers its callback, which stores the
     * picked LatLng, loads a map preview for it into mapImg and makes the image visible.
     */
    private void openMapDialog() {
        MapDialog mapDialog = new MapDialog();
        try {
            FragmentManager fm = getChildFragmentManager();
            mapDialog.setRetainInstance(true);
            mapDialog.show(fm, "GetLocation");
            mapDialog.setOnMapDialogCallBack(new OnMapDialogCallBack() {
                @Override
                public void dialogResult(Object objResult, String errorMsg, boolean isSuccess) {
                    // The callback casts objResult to LatLng and does not look at errorMsg or
                    // isSuccess.
                    location = (LatLng) objResult;
                    selectedLat = location.latitude;
                    selectedLng = location.longitude;

                    // Builds the preview source with MapHandler.GetMapImage from the new
                    // coordinates; error_logo is shown as the placeholder.
                    Glide.with(activity)
                            .asBitmap()
                            .load(MapHandler.GetMapImage("500x300", selectedLat, selectedLng))
                            .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                            .into(mapImg);
                    mapImg.setVisibility(View.VISIBLE);
                    Log.i(getClass().getSimpleName(), "Log location " + selectedLat + " | " + selectedLng);
                }
            });
        } catch (Exception e) {
            // If showing the dialog throws, it is dismissed and the chosen location stays as it
            // was.
            mapDialog.dismiss();
            e.printStackTrace();
        }
    }
}
