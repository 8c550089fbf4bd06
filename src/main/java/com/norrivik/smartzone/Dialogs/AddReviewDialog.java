/*
 * Bottom-sheet dialog for rating a place with whole stars and a comment, then posting the review
 * through DataFeacher. It wraps a Dialog instead of extending one and does not show itself, so the
 * caller creates it and then calls show(). The rating bar's listener keeps the current star value
 * in rate. sendReview checks rate together with the comment before making the request. On a
 * successful response the dialog closes and the caller's callback is told.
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
import android.widget.EditText;
import android.widget.RatingBar;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

public class AddReviewDialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    Dialog dialog;

    private RatingBar reviewRating;
    private EditText commentTxt;
    private Button sendBtn;
    /**
     * Last value reported by the rating bar; 0 means no star is selected.
     */
    float rate;
    int placeId;

    public AddReviewDialog(Context context, int placeId, DataFetcherCallBack dataFetcherCallBack) {
        // The context is cast to Activity, so passing a context that is not an Activity throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.placeId = placeId;
        this.dataFetcherCallBack = dataFetcherCallBack;
        dialog = new Dialog(activity, R.style.BottomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_review);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        reviewRating = dialog.findViewById(R.id.reviewRating);
        commentTxt = dialog.findViewById(R.id.commentTxt);
        sendBtn = dialog.findViewById(R.id.sendBtn);

        // A step size of 1 keeps ratings to whole stars. Tapping the third star reports 3.0, which
        // is stored in rate.
        reviewRating.setStepSize(1f);
        reviewRating.setRating(0f);
        reviewRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate = rating;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendReview();

            }
        });


    }


    private void sendReview() {
        // The comment is trimmed before the check, so text made only of spaces counts as empty and
        // marks the field with an error.
        String comment = NumberHandler.arabicToDecimal(commentTxt.getText().toString().trim());

        if (comment.isEmpty()){
            commentTxt.setError(activity.getString(R.string.invalid_input));
            return;
        }

        if (rate == 0){
            GlobalData.Toast(activity, R.string.rate_is_empty);
            return;
        }

        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String from, boolean status) {

                // The response is read by its source tag first: "error" and "fail" each show their
                // own message. Only for other tags does status decide between success and failure.
                if (from.equals("error")) {
                    GlobalData.Toast(activity, R.string.error_in_data);
                } else {
                    if (from.equals("fail")) {
                        GlobalData.Toast(activity, R.string.fail_to_get_data);
                    } else {

                        if (status) {
                            GlobalData.Toast(activity, R.string.success_review_place);
                            dialog.dismiss();
                            // The caller's callback gets empty strings and true. It carries no
                            // result data, only the fact that the review was accepted.
                            if (dataFetcherCallBack != null)
                                dataFetcherCallBack.Result("", "", true);
                        } else
                            GlobalData.Toast(activity, R.string.fail_review_place);

                    }

                }

            }
        }).sendReviewPlace(placeId, rate, comment, true);

    }


    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

}
