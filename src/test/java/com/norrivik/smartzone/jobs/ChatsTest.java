/*
 * Robolectric tests of chats and notifications. The app logs in as a client or an owner through
 * host.login, while the other party acts through direct HTTP posts to host.server. The stored
 * messages, conversations and notifications are then read back from host.server to check what the
 * app sent. deliverPush turns a user's newest stored notification into a push message and hands it
 * to the app's FCMService. setUp marks language and walkthrough as done and starts the app before
 * every test. Screen text is checked through host.texts, and rows are reached by list id.
 */
package com.norrivik.smartzone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.Activity.NotificationsActivity;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Firebase.FCMService;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 19 (chats) and 20 (notifications), client and owner side, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * The three accounts in these tests share one password.
     */
    static final String CLIENT = "client@example.com", OWNER = "owner@example.com", PWD = "123456";
    /** Drawer rows of the owner menu. */
    static final int OWNER_CHATS = 6;

    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Types the text and taps send. Returns the screen that is current after the tap.
     */
    private Activity send(String text) {
        host.type(R.id.messageTxt, text);
        return host.click(R.id.sendBtn);
    }

    private JsonObject lastMessage() {
        List<JsonObject> ms = host.server.messages();
        // The newest message stored by the server. Throws if it holds none.
        return ms.get(ms.size() - 1);
    }

    /** The owner's chats from his drawer. */
    private void ownerChats() {
        // Login comes first because the drawer's row at OWNER_CHATS opens chats only in the owner
        // menu.
        host.login(OWNER, PWD);
        host.click(R.id.menuBtn);
        host.clickItem(R.id.navRV, OWNER_CHATS);
    }

    /** The other party's phone, talking to the stand-in. */
    private void api(String path, String token, String json) throws Exception {
        // Posts straight to the server, outside the app, so the app's own session is untouched.
        // Paths are given without a leading slash and joined to baseUrl as they are.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // A null token sends no Authorization header, as the login call needs.
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before the app is checked.
        assertEquals(200, c.getResponseCode());
    }

    private String ownerPhoneToken() throws Exception {
        // Logs the owner in from the other phone. The token is then read from the server's user
        // record rather than parsed from the response.
        api("v1/login", null, "{\"username\":\"" + OWNER + "\",\"password\":\"" + PWD + "\"}");
        return host.server.user(OWNER).get("api_token").getAsString();
    }

    /** The push service hands the newest notification the stand-in made for a user to the app. */
    private void deliverPush(int userId) {
        List<JsonObject> ns = host.server.notifications(userId);
        // Takes the user's newest notification and throws if the user has none.
        JsonObject n = ns.get(ns.size() - 1);
        Map<String, String> data = new HashMap<>();
        data.put("notification_name", n.get("notification_name").getAsString());
        data.put("title", n.get("title").getAsString());
        data.put("body", n.get("body").getAsString());
        // The server's notification_id and sender_name fields are sent under the push keys id and
        // user_name.
        data.put("id", n.get("notification_id").getAsString());
        data.put("user_name", n.get("sender_name").getAsString());
        // The service is created through Robolectric and its onMessageReceived is called directly.
        // settle then lets the app's reaction run.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("smartzone").setData(data).build());
        host.settle();
    }

    private static int side(RecyclerView rv, int position) {
        LinearLayout row = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowLY);
        // Masking with the relative horizontal mask drops vertical bits and keeps START and END as
        // they are, rather than resolving them to left or right.
        return row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void clientAndOwnerTalk() {
        host.login(CLIENT, PWD);
        host.click(R.id.chatsBtn);
        assertTrue(host.texts().contains("Al Noor Restaurant"));
        Activity a = host.clickItem(R.id.rv, 0);
        assertTrue(a instanceof ChatActivity);
        // CHAT_OPENED is true while a chat screen is shown and false again after leaving it.
        assertTrue(GlobalData.CHAT_OPENED);
        assertTrue(host.texts().contains("Yes, from 1 pm to 11 pm."));

        int before = host.server.messages().size();
        // Sending with an empty field shows the empty_message toast, and no message reaches the
        // server.
        host.click(R.id.sendBtn);
        assertEquals(a.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(before, host.server.messages().size());

        send("Do you take bookings?");
        send("For four people tonight");
        assertTrue(host.texts().containsAll(List.of("Do you take bookings?", "For four people tonight")));
        // The input is cleared after each send.
        assertEquals("", ((TextView) host.find(R.id.messageTxt)).getText().toString());
        assertEquals(before + 2, host.server.messages().size());
        assertEquals("client", lastMessage().get("senderable_type").getAsString());
        host.back();
        assertFalse(GlobalData.CHAT_OPENED);

        ownerChats();
        assertTrue(host.texts().containsAll(List.of("Sara Client", "For four people tonight")));
        a = host.clickItem(R.id.rv, 0);
        assertTrue(host.texts().containsAll(List.of("Sara Client", "Do you take bookings?", "For four people tonight")));
        send("Yes, a table for four at 8 pm.");
        JsonObject reply = lastMessage();
        assertEquals("owner", reply.get("senderable_type").getAsString());
        // The owner's reply goes into conversation 1, the one the client wrote in.
        assertEquals(1, reply.get("conversation_id").getAsInt());
        // The owner's own message stands at the end side, the client's at the start.
        RecyclerView rv = host.find(R.id.rv);
        int last = rv.getAdapter().getItemCount() - 1;
        assertEquals(Gravity.END, side(rv, last));
        assertEquals(Gravity.START, side(rv, last - 1));
        host.back();

        // Logging in as the client again shows the owner's reply both in the chat list and inside
        // the chat.
        host.login(CLIENT, PWD);
        host.click(R.id.chatsBtn);
        assertTrue(host.texts().contains("Yes, a table for four at 8 pm."));
        host.clickItem(R.id.rv, 0);
        assertTrue(host.texts().contains("Yes, a table for four at 8 pm."));
    }

    @Test
    public void pushWhileTheChatIsOpenReloadsIt() throws Exception {
        // The owner's token is taken before the app logs in as the client.
        String ownerToken = ownerPhoneToken();
        host.login(CLIENT, PWD);
        host.click(R.id.chatsBtn);
        host.clickItem(R.id.rv, 0);
        assertFalse(host.texts().contains("Welcome back!"));

        api("v1/owner/conversations/1/send", ownerToken, "{\"message\":\"Welcome back!\"}");
        // The owner's message reaches the server first. The push for user 1 then arrives while
        // that user's chat is open, so the chat reloads in place.
        deliverPush(1);
        assertTrue(host.current instanceof ChatActivity);
        assertTrue(host.texts().contains("Welcome back!"));
    }

    /** Who the other party is: a client's chat is keyed by the place, an owner's by the client. */
    @Test
    public void eachSideUsesItsOwnEndpointsAndKeys() {
        host.login("ahmed@example.com", PWD);
        // Opens place 1's details directly, without going through the browsing screens.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsActivity.class).putExtra("key_place_id", 1));
        Activity a = host.click(R.id.chatBtn);
        assertTrue(a instanceof ChatActivity);
        // A chat with no messages yet shows the no_messages text.
        assertTrue(host.texts().contains(a.getString(R.string.no_messages)));
        send("Hi, is the terrace open?");
        // Index 1 is the second stored conversation, made by this first send.
        JsonObject conv = host.server.conversations().get(1);
        assertEquals(3, conv.get("client_id").getAsInt());
        assertEquals(1, conv.get("place_id").getAsInt());
        host.back();
        host.back();

        ownerChats();
        // Newest first: Ahmed's new chat (conversation 2, client 3), then Sara's (conversation 1).
        assertTrue(host.texts().containsAll(List.of("Ahmed Saleh", "Sara Client")));
        host.clickItem(R.id.rv, 0);
        // On the owner's side the chat is keyed by the client, so key_chat_id carries client id 3.
        assertEquals(3, host.current.getIntent().getIntExtra("key_chat_id", 0));
        assertTrue(host.texts().contains("Hi, is the terrace open?"));
        assertFalse(host.texts().contains("Yes, from 1 pm to 11 pm."));
        send("Yes, until midnight.");
        assertEquals(conv.get("id").getAsInt(), lastMessage().get("conversation_id").getAsInt());
        // The owner's reply makes the server store a chat notification for client 3, with
        // notification_id "1".
        JsonObject n = host.server.notifications(3).get(0);
        assertEquals("new_message_in_chat", n.get("notification_name").getAsString());
        assertEquals("1", n.get("notification_id").getAsString());
    }

    @Test
    public void notificationsListAndOpen() {
        host.login(CLIENT, PWD);
        host.click(R.id.chatsBtn);
        host.clickItem(R.id.rv, 0);
        send("Is there parking?");
        host.back();

        host.login(OWNER, PWD);
        host.click(R.id.menuBtn);
        Activity a = host.click(R.id.notificationBtn);
        assertTrue(a instanceof NotificationsActivity);
        // Opening the list sends exactly one request for the owner's notifications.
        assertEquals(1, host.server.queries("GET /v1/owner/notifications").size());
        assertEquals(2, host.server.notifications(2).size());
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("Is there parking?") >= 0);
        // The new chat message is listed above the earlier follow notification.
        assertTrue(texts.indexOf("Is there parking?") < texts.indexOf("Sara Client started following Al Noor Restaurant"));

        a = host.clickItem(R.id.rv, 0);
        assertTrue(a instanceof ChatActivity);
        assertTrue(host.texts().containsAll(List.of("Sara Client", "Is there parking?")));
    }

    /** Scrolls a list to a row and lets the app load what that asks for. */
    private void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Idling the main looper for four seconds runs delayed posts before settle, so a page
        // request that waits on a delay still goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        host.settle();
    }

    @Test
    public void longListsLoadTheirNextPage() throws Exception {
        String ownerToken = ownerPhoneToken();
        // Twelve more owner messages go into conversation 1, so the chat and the notifications
        // both run past one page.
        for (int i = 1; i <= 12; i++)
            api("v1/owner/conversations/1/send", ownerToken, "{\"message\":\"Note " + i + "\"}");
        host.login(CLIENT, PWD);

        // The conversation: the newest ten first, the older ones at the top.
        host.click(R.id.chatsBtn);
        host.clickItem(R.id.rv, 0);
        RecyclerView rv = host.find(R.id.rv);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertTrue(host.texts().contains("Note 12"));
        // Scrolling to the top row asks for the older messages. After that the chat holds 14 rows.
        scrollTo(rv, 0);
        assertEquals(14, rv.getAdapter().getItemCount());
        // They come in above the rows on screen; the user scrolls on up to them.
        scrollTo(rv, 0);
        assertTrue(host.texts().contains("Hello, are you open on Friday?"));
        host.back();

        host.click(R.id.menuBtn);
        host.click(R.id.notificationBtn);
        rv = host.find(R.id.rv);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Scrolling to row 9 loads page 2. Scrolling to the new last row then checks that no third
        // request follows.
        scrollTo(rv, 9);
        scrollTo(rv, rv.getAdapter().getItemCount() - 1);
        // 12 messages and the seeded offer: two pages, and no third request.
        assertEquals(13, rv.getAdapter().getItemCount());
        assertTrue(host.texts().contains("Al Noor Restaurant added an offer: Family Meal Deal"));
    }
}
