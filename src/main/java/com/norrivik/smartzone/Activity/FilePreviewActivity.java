package com.norrivik.smartzone.Activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrivik.smartzone.R;

/**
 * A PDF of a place or an offer, given by the "key_file_url" and "key_file_name" extras: shows the
 * name, hands the file to an app that views PDFs, or downloads it with the system DownloadManager.
 */
public class FilePreviewActivity extends ActivityBase {
    private TextView fileNameTxt;
    private Button openFileBtn;
    private Button downloadFileBtn;

    String fileUrl;
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);

        fileNameTxt = findViewById(R.id.fileNameTxt);
        openFileBtn = findViewById(R.id.openFileBtn);
        downloadFileBtn = findViewById(R.id.downloadFileBtn);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileUrl = extras.getString("key_file_url");
            fileName = extras.getString("key_file_name");
        }
        if (fileName == null) {
            fileName = "";
        }

        setTitle(getString(R.string.file_preview_title));
        fileNameTxt.setText(fileName);

        openFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile();
            }
        });

        downloadFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile();
            }
        });
    }

    /**
     * Hands the URL to an app that shows PDFs; a toast when there is none.
     */
    private void openFile() {
        if (fileUrl == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(fileUrl), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast(R.string.no_app_to_open_file);
        }
    }

    /**
     * Queues the file with the system DownloadManager, saved in the public Downloads folder as the
     * file name + ".pdf", as the place and offer screens do for their own download.
     */
    private void downloadFile() {
        if (fileUrl == null)
            return;
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(fileName);
            request.setDescription(getString(R.string.downloading) + fileName + ".pdf");
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".pdf");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
            Toast(getString(R.string.downloading) + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            Toast(R.string.fail_download_file);
        }
    }
}
