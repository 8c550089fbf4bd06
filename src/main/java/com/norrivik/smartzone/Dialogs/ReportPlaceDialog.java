/*
 * Shows a dialog anchored to the bottom of the screen that lists report reasons for one place, and
 * sends the chosen reason to the server. The constructor builds the view and loads reasons from
 * the local store or, when none are stored, from the network. The adapter reports each pick into
 * selectedReasonId, and the choose button checks it before calling reportPlace. The dialog closes
 * only after a successful report, so after any failure the user can try again.
 */
package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Adapter.ReportPlaceAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class ReportPlaceDialog {
    List<ReasonModel> reasonModels;
    Dialog dialog;
    Activity activity;
    private RecyclerView rv;
    /**
     * 0 means no reason is picked; the choose button refuses to report until the adapter sets a
     * non-zero id.
     */
    int selectedReasonId;
    int placeId;
    private Button chooseBtn;

    /**
     * The context must be an Activity, since it is cast directly. The dialog is built but not
     * shown until show() is called, and the list may fill after it appears if reasons have to be
     * fetched.
     */
    public ReportPlaceDialog(Context context, int placeId) {
        activity = (Activity) context;
        this.placeId = placeId;
        dialog = new Dialog(activity, R.style.BottomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report_place);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rv = dialog.findViewById(R.id.rv);
        chooseBtn = dialog.findViewById(R.id.chooseBtn);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.addItemDecoration(new DividerItemDecoration(activity, llm.getOrientation()));
        rv.setLayoutManager(llm);
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the "reason" message leads to a toast; any other exception thrown while
                    // reporting is just printed.
                    if (selectedReasonId == 0) {
                        throw new Exception("reason");
                    }
                    reportPlace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String msg = ex.getMessage();
                    if (msg.equals("reason")) {
                        GlobalData.Toast(activity, R.string.not_select_reason);
                    }
                }
            }
        });
        getReasons();
    }

    private void initAdapter() {
        // The adapter passes the tapped reason's id as an Integer in data; msg and success are
        // ignored here.
        ReportPlaceAdapter reportPlaceAdapter = new ReportPlaceAdapter(activity, reasonModels, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String msg, boolean success) {
                selectedReasonId = (Integer) data;
            }
        });
        rv.setAdapter(reportPlaceAdapter);
    }

    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    private void reportPlace() {
        DataFeacher df = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String msg, boolean success) {
                // "error" and "fail" are checked before success, each with its own toast; any
                // other unsuccessful result gets the generic report-failed toast.
                if (msg.equals("error")) {
                    GlobalData.Toast(activity, R.string.error_in_data);
                } else if (msg.equals("fail")) {
                    GlobalData.Toast(activity, R.string.fail_to_get_data);
                } else if (success) {
                    GlobalData.Toast(activity, R.string.success_report_place);
                    // Closing only on success keeps the chosen reason on screen after a failure.
                    dialog.dismiss();
                } else {
                    GlobalData.Toast(activity, R.string.fail_report_place);
                }
            }
        });
        df.reportPlace(placeId, selectedReasonId, true);
    }


    // Uses the cached reasons, or fetches them and retries once they are stored
    private void getReasons() {
        reasonModels = DBFunction.getReasons();
        if (reasonModels == null) {
            DataFeacher df = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object data, String msg, boolean success) {
                    // On "error" or "fail" a toast is shown and the list stays empty, so no reason
                    // can be picked.
                    if (msg.equals("error")) {
                        GlobalData.Toast(activity, R.string.error_in_data);
                    } else if (msg.equals("fail")) {
                        GlobalData.Toast(activity, R.string.fail_to_get_data);
                    } else if (success) {
                        getReasons();
                    }
                }
            });
            df.getReasons(false);
        } else {
            initAdapter();
        }
    }

}
