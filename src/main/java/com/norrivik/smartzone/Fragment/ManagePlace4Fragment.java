/*
 * Shows the shared place draft read-only and sends it to the server. onCreateView binds the
 * summary views and takes the pager from its container. onActivityCreated fills the summary once,
 * then again each time page 3 is selected, and initData turns the draft's category and governorate
 * ids into names through DBFunction's lists. While the fragment is started it is subscribed to
 * EventBus, and a matching "pager" event calls updatePlace, whose callback shows an error dialog,
 * shows a failure toast, or caches the returned owner place and closes the activity.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.EditPlaceModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.DateHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Last page of the place editor: a summary of what steps 1-3 put in
 * RootApplication.editPlaceModel. The activity's finish button ("pager" event with position 3)
 * sends it; on success the place is stored and the editor closes.
 */
public class ManagePlace4Fragment extends FragmentBase {

    Activity activity;
    private CustomViewPager viewPager;
    private TextView placeNameTxt;
    private TextView categoryTxt;
    private TextView districtTxt;
    private TextView addressTxt;
    private TextView workingHoursTxt;
    private TextView contactMobileTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_place4, container, false);
        activity = getActivity();
        // The pager is the container this page is inflated into.
        viewPager = container.findViewById(R.id.viewpager);
        placeNameTxt = view.findViewById(R.id.placeNameTxt);
        categoryTxt = view.findViewById(R.id.categoryTxt);
        districtTxt = view.findViewById(R.id.districtTxt);
        addressTxt = view.findViewById(R.id.addressTxt);
        workingHoursTxt = view.findViewById(R.id.workingHoursTxt);
        contactMobileTxt = view.findViewById(R.id.contactMobileTxt);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // All four pages are created up front, so the summary is filled when this page is
        // reached, after step 3 has written its data.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 3 is this fourth page in zero-based pager order, so edits made on earlier
                // steps show here after going back and forth.
                if (position == 3)
                    initData();
            }
        });
        // This first fill may come before steps 1-3 have written anything, and then the empty
        // fields show "-".
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    private void initData() {
        EditPlaceModel model = RootApplication.editPlaceModel;

        // With titleEn "Cafe" and titleAr null this shows "Cafe"; with both set they appear on two
        // lines, English first.
        placeNameTxt.setText(joinLines(model.titleEn, model.titleAr));

        String categoryName = "-";
        List<CategoryModel> categoryModels = DBFunction.getCategories();
        // The loop has no break, so if two categories share the id the last one wins; no match or
        // a null list leaves "-".
        if (categoryModels != null)
            for (CategoryModel categoryModel : categoryModels)
                if (categoryModel.id == model.categoryId)
                    categoryName = categoryModel.name;
        categoryTxt.setText(categoryName);

        String districtName = "-";
        List<DistrictModel> districtModels = DBFunction.getDistricts();
        if (districtModels != null)
            for (DistrictModel districtModel : districtModels)
                if (districtModel.id == model.governorateId)
                    districtName = districtModel.name;
        districtTxt.setText(districtName);

        addressTxt.setText(joinLines(model.addressEn, model.addressAr));

        String workingHours = "-";
        // Both times must be set; with only one of them the row shows "-" rather than half a
        // range.
        if (model.openTimeAt != null && model.closeTimeAt != null)
            workingHours = DateHandler.FormatTime(model.openTimeAt) + " - " + DateHandler.FormatTime(model.closeTimeAt);
        workingHoursTxt.setText(workingHours);

        contactMobileTxt.setText(model.whatapp != null && !model.whatapp.isEmpty() ? model.whatapp : "-");
    }

    /**
     * The non-empty values one per line, or "-" when there is none.
     */
    private String joinLines(String first, String second) {
        StringBuilder result = new StringBuilder();
        for (String s : new String[]{first, second}) {
            // Null and empty values are skipped, so no blank line is produced.
            if (s == null || s.isEmpty())
                continue;
            if (result.length() > 0)
                result.append("\n");
            result.append(s);
        }
        // Example: ("A", "B") gives "A" and "B" on two lines, (null, "B") gives "B", and (null,
        // "") gives "-".
        return result.length() > 0 ? result.toString() : "-";
    }

    private void updatePlace() {
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String strCallBack, boolean bResult) {
                // The "error" status is checked before bResult, so it wins whatever bResult is;
                // obj is then cast to ResultAPIModel.
                if (strCallBack.equals("error")) {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    ErrorMessagesDialog.with(activity);
                    // Server detail messages are shown when the answer has an error part,
                    // otherwise the generic edit-failure text.
                    if (result.error != null)
                        ErrorMessagesDialog.ErrorDialog.setMessages(result.error.details);
                    else
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_edit_palce));
                    ErrorMessagesDialog.ErrorDialog.build();
                } else if (bResult) {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    // The answer's data is cast to OwnerPlaceModel and cached through UtilityApp
                    // before the screen closes.
                    UtilityApp.setOwnerPlace((OwnerPlaceModel) result.data);
                    Toast(R.string.success_edit_place);
                    // The next opening of the editor starts at the first step.
                    ManagePlaceActivity.currPos = 0;
                    // RESULT_OK is set before finish, so an activity that started the editor for a
                    // result receives it.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Neither an "error" status nor success: only a failure toast, and the editor
                    // stays open.
                    Toast(R.string.fail_edit_palce);
                }
            }
        }).updatePlace(RootApplication.editPlaceModel, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the two calls balanced, so this
        // fragment gets events only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The finish button on the last page posts "pager" with position 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // data is unboxed before the type is compared, so every MessageEvent delivered here must
        // carry an Integer.
        int position = (int) event.data;
        if (event.type.equals("pager") && position == 3)
            updatePlace();
    }
}
