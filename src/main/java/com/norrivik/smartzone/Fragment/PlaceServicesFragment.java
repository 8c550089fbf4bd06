/*
 * Shows a place's services in a four-column grid, with a section that opens the place's services
 * file in a preview screen when a file path was supplied. onActivityCreated reads the place id,
 * name and file path from the arguments, wires the retry and file buttons, then calls getServices.
 * getServices shows the loader, fetches through DataFeacher, and its callback chooses the failure,
 * empty or grid view. initData then decides whether the file section shows. downloadFile can also
 * queue the same file with the system DownloadManager.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Activity.FilePreviewActivity;
import com.norrivik.smartzone.Adapter.ServicesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class PlaceServicesFragment extends FragmentBase {
    Activity activity;
    /**
     * Assigned only inside downloadFile.
     */
    DownloadManager downloadManager;

    private NestedScrollView parent;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private LinearLayout pdfFileLY;
    private LinearLayout pdfFileBtn;
    private LinearLayout noDataLY;
    private TextView noDataTxt;

    private TextView menuLabel;
    private RecyclerView rv;

    int placeId;
    String placeName;
    /**
     * Relative path that is appended to GlobalData.FileURL; null means the place has no services
     * file, which hides the file section.
     */
    String servicesUrl;
    List<ServicesModel> servicesModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_services, container, false);
        activity = getActivity();

        parent = (NestedScrollView) rootView.findViewById(R.id.parent);

        loadingProgressLY = (LinearLayout) rootView.findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) rootView.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) rootView.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) rootView.findViewById(R.id.refreshBtn);

        pdfFileLY = (LinearLayout) rootView.findViewById(R.id.pdfFileLY);
        pdfFileBtn = (LinearLayout) rootView.findViewById(R.id.pdfFileBtn);

        noDataLY = (LinearLayout) rootView.findViewById(R.id.noDataLY);
        noDataTxt = (TextView) rootView.findViewById(R.id.noDataTxt);
        menuLabel = (TextView) rootView.findViewById(R.id.menuLabel);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        // The grid sits inside a NestedScrollView, so scrolling is left to that outer view.
        rv.setNestedScrollingEnabled(false);
        // Four columns: 10 services fill three rows of 4, 4 and 2.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            placeId = bundle.getInt("key_place_id");
            placeName = bundle.getString("key_place_name");
            servicesUrl = bundle.getString("key_services_url");
        }

        noDataTxt.setText(getString(R.string.no_services));
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServices();
            }
        });
        // open the services file in the preview screen
        pdfFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this check, string concatenation would build a URL ending in "null".
                if (servicesUrl != null) {
                    Intent filePreviewIntent = new Intent(activity, FilePreviewActivity.class);
                    filePreviewIntent.putExtra("key_file_url", GlobalData.FileURL + servicesUrl);
                    filePreviewIntent.putExtra("key_file_name", placeName);
                    activity.startActivity(filePreviewIntent);
                }
            }
        });

        getServices();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Builds the full URL the same way as the preview button and queues it with the system
     * DownloadManager.
     */
    private void downloadFile() {
        String url = GlobalData.FileURL + servicesUrl;
        Log.i(getClass().getSimpleName(), "Log path " + url);
        Uri savedUri = Uri.parse(url);

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(savedUri);
        // Wi-Fi or mobile data are allowed, but not mobile data while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(placeName + " " + activity.getString(R.string.services).toLowerCase());
        request.setDescription(activity.getString(R.string.downloading) + placeName + " " + activity.getString(R.string.services) + ".pdf");
        request.setVisibleInDownloadsUi(true);
        // Saves into the public Downloads folder as the place name, an underscore and the
        // lowercased services label.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, placeName + "_" + activity.getString(R.string.services).toLowerCase());
        // The notification stays visible while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Must run after showDataLY(true), which makes the file section visible; this hides it again
     * when there is no file path.
     */
    private void initData() {
        if (servicesUrl != null)
            pdfFileLY.setVisibility(View.VISIBLE);
        else
            pdfFileLY.setVisibility(View.GONE);
    }

    private void initServicesAdapter() {
        // A new adapter is built on every successful load.
        ServicesAdapter adapter = new ServicesAdapter(activity, servicesModels, null, null, false);
        rv.setAdapter(adapter);
    }

    private void getServices() {
        // Every call, including a retry, shows the full loader and hides the data views through
        // showDataLY(false).
        loadingProgressLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);
        showDataLY(false);

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean requestSuccess) {
                loadingProgressLY.setVisibility(View.GONE);

                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (requestSuccess) {
                    // Unchecked cast; a null list is handled by the check below.
                    servicesModels = (List<ServicesModel>) resultAPIModel.data;
                    // Makes the file section, label and grid visible first; the branch and
                    // initData below then hide whichever of them has nothing to show.
                    showDataLY(true);
                    if (servicesModels != null && servicesModels.size() > 0) {
                        menuLabel.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initServicesAdapter();
                    } else {
                        noDataLY.setVisibility(View.VISIBLE);
                        menuLabel.setVisibility(View.GONE);
                        rv.setVisibility(View.GONE);
                    }

                    // show the file section only when a services file exists
                    initData();
                } else {
                    // Failure hides the empty message only if it was hidden before, since noDataLY
                    // is not changed here.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    showDataLY(false);
                }
            }
        });
        dataFeacher.getPlaceServices(placeId, false);
    }

    /**
     * Toggles the file section, the services label and the grid together; the empty message and
     * the failure view are left to the callers.
     */
    private void showDataLY(boolean isVisible) {
        pdfFileLY.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        menuLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
