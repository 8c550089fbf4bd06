/*
 * Contact-the-admin screen: a four-field message form plus links to the admin's mobile number and
 * social pages. Those links come from settings that onActivityCreated reads once from DBFunction.
 * Each link handler re-checks that the settings and its own field are non-null, so a missing value
 * makes the tap do nothing. sendContact reads and checks the four fields, sends them through
 * DataFeacher.sendContactUs, and reports the outcome in an error dialog or a toast. A blank field
 * is signalled by throwing an Exception whose message names that field, and the catch block turns
 * that name into an inline error on the matching input.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.SettingsModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

public class ContactAdminFragment extends FragmentBase {

    MemberModel user;
    /**
     * May be null when no settings are stored, which is why every use below checks it first.
     */
    SettingsModel settingsModel;

    Activity activity;

    private TextView adminMobileTxt;
    private EditText fullNameTxt;
    private EditText emailTxt;
    private EditText titleTxt;
    private EditText messageTxt;

    private Button sendBtn;

    private TextView facebookBtn;
    private TextView twitterBtn;
    private TextView youtubeBtn;
    private TextView instagramBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_admin, container, false);

        activity = getActivity();

        adminMobileTxt = view.findViewById(R.id.adminMobileTxt);
        fullNameTxt = view.findViewById(R.id.fullNameTxt);
        emailTxt = view.findViewById(R.id.emailTxt);
        titleTxt = view.findViewById(R.id.titleTxt);
        messageTxt = view.findViewById(R.id.messageTxt);

        sendBtn = view.findViewById(R.id.sendBtn);

        facebookBtn = view.findViewById(R.id.facebookBtn);
        twitterBtn = view.findViewById(R.id.twitterBtn);
        youtubeBtn = view.findViewById(R.id.youtubeBtn);
        instagramBtn = view.findViewById(R.id.instagramBtn);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        user = UtilityApp.getUserData();

        settingsModel = DBFunction.getSettings();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContact();
            }
        });

        // Without a stored mobile number the text keeps whatever the layout gives it.
        if (settingsModel != null && settingsModel.mobile != null) {
            adminMobileTxt.setText(settingsModel.mobile);
        }

        adminMobileTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, not at setup, so the listener is attached even when no
                // number exists.
                if (settingsModel != null && settingsModel.mobile != null) {
                    openWhatsapp(settingsModel.mobile);
                }
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsModel != null && settingsModel.facebook != null) {
                    // Opens the stored link through ActivityHandler.OpenBrowser; the twitter,
                    // youtube and instagram buttons below do the same with their own fields.
                    ActivityHandler.OpenBrowser(activity, settingsModel.facebook);
                }
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsModel != null && settingsModel.twitter != null) {
                    ActivityHandler.OpenBrowser(activity, settingsModel.twitter);
                }
            }
        });

        youtubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsModel != null && settingsModel.youtube != null) {
                    ActivityHandler.OpenBrowser(activity, settingsModel.youtube);
                }
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsModel != null && settingsModel.instagram != null) {
                    ActivityHandler.OpenBrowser(activity, settingsModel.instagram);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = getActivity();

    }

    void openWhatsapp(String number) {
        String url = "https://api.whatsapp.com/send?phone=" + number;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void sendContact() {

        try {
            // Each field is trimmed and passed through NumberHandler.arabicToDecimal before the
            // emptiness checks, so the checks and the request both use the converted text.
            String fullName = NumberHandler.arabicToDecimal(fullNameTxt.getText().toString().trim());
            String email = NumberHandler.arabicToDecimal(emailTxt.getText().toString().trim());
            String title = NumberHandler.arabicToDecimal(titleTxt.getText().toString().trim());
            String message = NumberHandler.arabicToDecimal(messageTxt.getText().toString().trim());

            // Checked in the order name, email, title, message; the first blank one throws, so
            // only one field is marked per tap. Email is only checked for being non-empty, not for
            // its format.
            if (fullName.isEmpty()) {
                throw new Exception("name");
            }

            if (email.isEmpty()) {
                throw new Exception("email");
            }

            if (title.isEmpty()) {
                throw new Exception("title");
            }

            if (message.isEmpty()) {
                throw new Exception("message");
            }

            // Reached only when all four fields are non-empty.
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String status, boolean done) {

                    // An "error" status is handled first, whatever done says.
                    if (status.equals("error")) {
                        ResultAPIModel model = (ResultAPIModel) result;
                        // Server-supplied detail messages go into the dialog; if building the
                        // dialog throws, the same messages are joined into a toast with no
                        // separator.
                        if (model.error != null) {
                            String[] messages = model.error.details;

                            try {
                                ErrorMessagesDialog.with(activity);
                                ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception ex) {
                                Toast(messages);
                            }
                        } else {
                            try {
                                ErrorMessagesDialog.with(activity);
                                // No error details: a generic failure message is shown instead,
                                // again falling back to a toast.
                                ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_send_suggestion));
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception ex) {
                                Toast(R.string.fail_send_suggestion);
                            }
                        }
                    } else {
                        // Any other status: done true clears the form and confirms; false shows
                        // the generic failure toast.
                        if (done) {
                            fullNameTxt.setText("");
                            emailTxt.setText("");
                            titleTxt.setText("");
                            messageTxt.setText("");

                            Toast(R.string.success_send_suggestion);
                        } else {
                            Toast(R.string.fail_send_suggestion);
                        }
                    }
                }
            }).sendContactUs(fullName, email, title, message, true);
        } catch (Exception ex) {
            // Any other exception thrown before the request is sent also lands here but sets no
            // field error.
            ex.printStackTrace();

            // The exception message names the field that was blank, so the error is shown on that
            // input.
            if (ex.getMessage().equals("title")) {
                titleTxt.setError(getString(R.string.invalid_input));
            } else if (ex.getMessage().equals("message")) {
                messageTxt.setError(getString(R.string.invalid_input));
            } else if (ex.getMessage().equals("name")) {
                fullNameTxt.setError(getString(R.string.invalid_input));
            } else if (ex.getMessage().equals("email")) {
                emailTxt.setError(getString(R.string.invalid_input));
            }
        }
    }
}
