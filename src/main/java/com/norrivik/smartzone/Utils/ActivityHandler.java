package com.norrivik.smartzone.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps through platform intents: the share sheet, the browser and the dialer.
 */
public class ActivityHandler {

    /**
     * Opens the share chooser with text. A non-null url is added on its own line after the text,
     * and a non-null subject goes into EXTRA_SUBJECT (used by mail apps). Every caller passes null
     * for both, with the link already inside the text.
     */
    public static void shareTextUrl(Activity activity, String text, String url, String subject) {
        String body = text != null ? text : "";
        if (url != null && !url.isEmpty())
            body = body.isEmpty() ? url : body + "\n" + url;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, body);
        if (subject != null)
            share.putExtra(Intent.EXTRA_SUBJECT, subject);

        activity.startActivity(Intent.createChooser(share, null));
    }

    /**
     * Opens the link in the browser. A null or empty link does nothing, and a link stored without
     * a scheme (e.g. "facebook.com/page") gets "http://" in front so the browser accepts it.
     */
    public static void OpenBrowser(Activity activity, String url) {
        if (url == null || url.trim().isEmpty())
            return;
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialer with the number filled in; the user still presses call, so no CALL_PHONE
     * permission is needed.
     */
    public static void OpenDialerIntent(Activity activity, String phone) {
        if (phone == null || phone.isEmpty())
            return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
