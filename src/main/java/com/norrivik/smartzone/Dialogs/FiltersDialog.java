package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Adapter.FiltersServicesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.R;

import java.util.List;

/**
 * Bottom sheet of the places search filters: the sort order and one service the places must
 * offer. It opens on the caller's current choice; Apply reports the new one as
 * (Integer serviceId, sortBy, true), where serviceId 0 means any service and sortBy null means
 * the API's default order, and closes. The caller sets a dismiss listener and calls show().
 */
public class FiltersDialog extends Dialog {

    /**
     * The sort keys sent to the search (sort_by).
     */
    public static final String SORT_NEAREST = "nearest";
    public static final String SORT_TOP_RATED = "top_rated";
    public static final String SORT_NEWEST = "newest";

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    List<ServicesModel> servicesModels;
    int selectedServiceId;
    String selectedSort;

    private RadioGroup sortGroup;
    private RecyclerView servicesRV;
    private TextView applyBtn;

    public FiltersDialog(Activity activity, int serviceId, String sortBy, DataFetcherCallBack dataFetcherCallBack) {
        super(activity, R.style.BottomDialogTheme);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        this.selectedServiceId = serviceId;
        this.selectedSort = sortBy;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filters);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        sortGroup = findViewById(R.id.sortGroup);
        servicesRV = findViewById(R.id.servicesRV);
        applyBtn = findViewById(R.id.applyBtn);

        sortGroup.check(sortToButton(selectedSort));
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedSort = buttonToSort(checkedId);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(RecyclerView.VERTICAL);
        servicesRV.setLayoutManager(llm);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FiltersDialog.this.dataFetcherCallBack != null)
                    FiltersDialog.this.dataFetcherCallBack.Result(selectedServiceId, selectedSort, true);
                dismiss();
            }
        });

        getServices();
    }

    private int sortToButton(String sort) {
        if (SORT_NEAREST.equals(sort)) return R.id.sortNearestBtn;
        if (SORT_TOP_RATED.equals(sort)) return R.id.sortTopRatedBtn;
        if (SORT_NEWEST.equals(sort)) return R.id.sortNewestBtn;
        return R.id.sortDefaultBtn;
    }

    private String buttonToSort(int buttonId) {
        if (buttonId == R.id.sortNearestBtn) return SORT_NEAREST;
        if (buttonId == R.id.sortTopRatedBtn) return SORT_TOP_RATED;
        if (buttonId == R.id.sortNewestBtn) return SORT_NEWEST;
        return null;
    }

    private void initAdapter() {
        FiltersServicesAdapter adapter = new FiltersServicesAdapter(activity, servicesModels, selectedServiceId, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String msg, boolean success) {
                // The adapter sends the picked id, or 0 when the picked row was tapped again.
                selectedServiceId = (Integer) data;
            }
        });
        servicesRV.setAdapter(adapter);
    }

    /**
     * Uses the stored services, or fetches them and tries again once they are stored. The sort
     * part works while the list loads.
     */
    private void getServices() {
        servicesModels = DBFunction.getServices();
        if (servicesModels == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object data, String msg, boolean success) {
                    if (msg.equals("error")) {
                        GlobalData.Toast(activity, R.string.error_in_data);
                    } else if (msg.equals("fail")) {
                        GlobalData.Toast(activity, R.string.fail_to_get_data);
                    } else if (success && DBFunction.getServices() != null) {
                        getServices();
                    }
                }
            });
            dataFeacher.getServices(false);
        } else {
            initAdapter();
        }
    }
}
