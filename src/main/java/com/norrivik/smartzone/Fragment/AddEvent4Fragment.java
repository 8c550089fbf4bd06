/*
 * Final page of an add-event flow: it shows a three-column grid of selectable services and submits
 * the event held in the shared RootApplication.addEventModel when the pager announces page 3.
 * Services are read from the local cache through DBFunction, and fetched from the API only when
 * that cache is null, after which the cache is read again. The same selectedServices list is given
 * to ServicesAdapter and later stored on the event model, so whatever the adapter puts in it is
 * what gets sent. Submission is driven by EventBus messages, which reach this fragment only
 * between onStart and onStop.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Adapter.ServicesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddEvent4Fragment extends FragmentBase {

    Activity activity;

    // View
    private RecyclerView rv;
    private CustomViewPager viewPager;

    // Obj
    ConfirmDialog confirmDialog;
    MemberModel user;

    // Arrays
    List<ServicesModel> servicesModels;
    /**
     * Created once per fragment instance and never reassigned, so the reference handed to the
     * adapter and the one stored on the event model are the same list object.
     */
    List<String> selectedServices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event4, container, false);
        activity = getActivity();

        // Declare
        viewPager = container.findViewById(R.id.viewpager);
        rv = view.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        // Three columns per row. Nested scrolling is turned off above, so the grid scrolls
        // together with an enclosing scroll view rather than on its own.
        GridLayoutManager sLayoutManager = new GridLayoutManager(activity, 3);
        sLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(sLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();


        // Runs once the host activity exists. The adapter is attached only after a service list is
        // available, so the grid stays empty until then.
        getServices();

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();

    }


    private void addEvent() {
        // Stores the list reference, not a copy, so the model holds exactly what the adapter left
        // in selectedServices at the moment of submitting.
        RootApplication.addEventModel.services=selectedServices;
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object value, String from, boolean success) {

                // On "error", the server's detail messages are shown in a dialog when the reply
                // carries an error object; otherwise a generic message is shown.
                if (from.equals("error")) {
                    ResultAPIModel response = (ResultAPIModel) value;
                    if (response.error != null) {
                        String messages[] = response.error.details;
                        try {
                            ErrorMessagesDialog.with(activity);
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception ignored) {
                            // If building the dialog throws, the same messages are shown as a
                            // toast instead.
                            Toast(messages);
                        }
                    } else {
                        try {
                            ErrorMessagesDialog.with(activity);
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_signin));
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception ignored) {
                            Toast(getString(R.string.fail_edit_palce));
                        }
                    }
                } else {
                    ResultAPIModel result = (ResultAPIModel) value;
                    // On success the static AddEventActivity.currPos is reset to 0, because a
                    // static value would otherwise carry over to the next flow; the activity then
                    // returns RESULT_OK and closes.
                    if (success) {
                        Toast(getString(R.string.success_add_event));
                        AddEventActivity.currPos=0;
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        Toast(getString(R.string.fail_edit_palce));
                    }
                }
            }
        });
        dataFeacher.addEvent(RootApplication.addEventModel, true);
    }


    private void initAdapter() {
        ServicesAdapter adapter = new ServicesAdapter(activity,servicesModels, selectedServices,null, true);
        rv.setAdapter(adapter);
    }

    private void deleteFile() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void uploadFile(String path) {

    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so a pager message posted while the fragment is
        // stopped is not delivered and cannot submit the event.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // data is cast to int before type is checked, so this handler expects an Integer in every
        // MessageEvent it receives. Only a "pager" message for index 3 submits; a pager message
        // carrying 2, for example, does nothing here.
        int itemPos = (int) event.data;
        if (event.type.equals("pager") && itemPos == 3) {
            addEvent();
        }
    }

    private void getServices() {
        // A null result means nothing is cached and triggers an API fetch.
        servicesModels = DBFunction.getServices();
        if (servicesModels == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object value, String from, boolean success) {

                    // Success calls this method again to re-read the cache rather than using
                    // value, so a cache still null starts another fetch. A failed fetch leaves the
                    // grid without an adapter, and nothing retries it.
                    if (success) {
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
