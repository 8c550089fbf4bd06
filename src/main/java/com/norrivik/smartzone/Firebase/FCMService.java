/*
 * Receives Firebase Cloud Messaging events: a new registration token is handed to UtilityApp, and
 * each incoming message becomes a system notification. onMessageReceived reads the
 * notification_name, title and body keys from the data payload. It picks a target screen from that
 * type and the login state, then passes title, body, target class and positional extras to
 * sendNotification. sendNotification builds the launch intent and a one-shot pending intent, makes
 * sure the notification channel exists on Android 8.0 and later, and posts the notification.
 */
package com.norrivik.smartzone.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.Activity.EventDetailsActivity;
import com.norrivik.smartzone.Activity.OfferDetailsActivity;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.R;

public class FCMService extends FirebaseMessagingService {

    /**
     * Values of the notification_name data key that onMessageReceived switches on to choose the
     * target screen.
     */
    public static final String NEW_CHAT_MESSAGE = "new_message_in_chat";
    public static final String NEW_OFFER = "new_offer_in_place";
    public static final String NEW_EVENT = "new_event_in_place";
    public static final String NEW_FOLLOWER = "new_follower";
    MemberModel user ;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UtilityApp.setFCMToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // These lines only log the message. Routing below uses the data map alone, so the
        // message's notification part never reaches the posted notification.
        Log.i(this.getClass().getSimpleName(), "Log from " + message.getFrom());
        Log.i(this.getClass().getSimpleName(), "Log data " + message.getData());
        if (message.getNotification() != null)
            Log.i(this.getClass().getSimpleName(), "Log notifcation " + message.getNotification().getBody());

        // data
        String data_name = message.getData().get("notification_name");
        // Title and body are null when the payload lacks these keys, and they are passed to the
        // notification unchanged.
        String title = message.getData().get("title");
        String desc = message.getData().get("body");

        // Logged-out users always get a notification that opens MainActivity, whatever the message
        // type; only logged-in users are routed to detail or chat screens. A message with no type
        // shows nothing to them, as an unknown type does.
        if(UtilityApp.isLogin()){
            // The user field is refreshed from stored user data on each message that arrives while
            // logged in.
            user = UtilityApp.getUserData();
            // A null type is mapped to the empty string because switching on a null String throws
            // NullPointerException; the empty string then matches no case.
            switch (data_name != null ? data_name : "") {
                case NEW_FOLLOWER:
                    sendNotification(title, desc , MainActivity.class);
                    break;
                case NEW_EVENT:
                    // The id key must hold a numeric string, since sendNotification parses it as
                    // an int; "42" becomes key_event_id 42.
                    sendNotification(title, desc , EventDetailsActivity.class , message.getData().get("id"));
                    break;
                case NEW_CHAT_MESSAGE:
                    Object id = message.getData().get("id");
                    Object name = message.getData().get("user_name");
                    // While the chat flag is set, no notification is posted; a broadcast with
                    // action refresh_cha_messages is sent instead, reaching any receiver
                    // registered for that action.
                    if(!GlobalData.CHAT_OPENED ) {
                        // Order matters: the id comes first and the user name second, because
                        // sendNotification reads extras[0] and extras[1].
                        sendNotification(title, desc , ChatActivity.class , id, name);
                    }else{
                        sendBroadcast(new Intent("refresh_cha_messages"));
                    }
                    break;
                case NEW_OFFER:
                    sendNotification(title, desc , OfferDetailsActivity.class , message.getData().get("id"));
                default:
                    break;
            }
        }else{
            sendNotification(title, desc, MainActivity.class);
        }
    }

    /**
     * The extras are positional and depend on the target. ChatActivity takes [id, user name], with
     * the id parsed as an int. OfferDetailsActivity takes [id] as key_offer_id and
     * EventDetailsActivity [id] as key_event_id, both parsed as an int. A non-numeric id throws
     * NumberFormatException. Every target gets key_is_notify = true.
     */
    private void sendNotification(String title, String body, Class<?> activity , Object... extras) {
        Intent intent = new Intent(this, activity);
        // Targets are compared by class identity, so only these three classes get an id extra; any
        // other class, such as MainActivity, gets only key_is_notify.
        if(activity == ChatActivity.class){
            // extras[0] must be the raw String from the data map, or the cast fails. A null id
            // makes parseInt throw NumberFormatException.
            intent.putExtra("key_chat_id" , Integer.parseInt((String) extras[0]));
            intent.putExtra("key_user_name" , (String) extras[1]);
            intent.putExtra("key_is_notify" , true);
        }else if(activity == OfferDetailsActivity.class){
            intent.putExtra("key_offer_id" ,  Integer.parseInt((String) extras[0]));
            intent.putExtra("key_is_notify" , true);
        }else if(activity == EventDetailsActivity.class){
            intent.putExtra("key_event_id" , Integer.parseInt((String) extras[0]));
            intent.putExtra("key_is_notify" , true);
        }else{
            intent.putExtra("key_is_notify" , true);
        }
        // NEW_TASK is required when starting an activity from a service context. Combined with
        // CLEAR_TASK, it clears the app's existing task, so the target opens as the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each notification gets its own request code, so a second one for the same screen keeps
        // its own extras. FLAG_ONE_SHOT lets each pending intent launch only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 (API 26). Re-creating an existing channel keeps its
        // importance and user settings and updates only its name and description, so running this
        // for every notification is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Smart_Zone_channel", "Smart Zone Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Smart Zone");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            // The pattern alternates wait and vibrate times in milliseconds: start at once,
            // vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // This channel id must match the one created above, because on Android 8.0 and later a
        // notification posted to an unknown channel is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Smart_Zone_channel");

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8.0 and later, sound, lights and vibration come from the channel; setDefaults
        // and setSound take effect only on earlier versions.
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_lunch_48)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSound(sound)
                .setContentTitle(title)
                .setContentText(body);
        // The id is the current time cut to an int, so each notification normally gets its own
        // slot instead of replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }


    private void sendChatNotification(String name, String message, String imageUrl, String tokenUser, String content_type, String singal_conversation_id) {

    }

    private void createNotification(String title, String message, int conversations_count, boolean data) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder mBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_lunch48)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentText(message);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setCategory(Notification.CATEGORY_MESSAGE);

        if (data) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentText(message)
                    .setContentIntent(pendingIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
