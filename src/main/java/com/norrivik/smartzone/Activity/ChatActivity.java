/*
 * Loads, pages and sends the messages of one chat through DataFeacher, picking the owner or client
 * endpoints from UtilityApp's user type. getMessages always asks for page 1 and getOlderMessages
 * for the page after oldestPage. Both pass the answer to addMessages, which merges it by id into
 * the one list that MessagesAdapter draws, so overlapping pages never add a row twice. The refresh
 * receiver and GlobalData.CHAT_OPENED are switched on in onResume and off in onPause, and
 * isMyMessage decides the side each row is drawn on.
 */
package com.norrivik.smartzone.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.AllMessagesModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.MessageModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One conversation. key_chat_id is the other party: the place for a client, the client for an
 * owner. Messages are shown oldest first; the newest page comes first and older pages load when
 * the list is scrolled to its top. A sent message, or a "refresh_cha_messages" broadcast from
 * FCMService while the screen is open, reloads the newest page into the list.
 */
public class ChatActivity extends ActivityBase {

    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private LinearLayout refreshBtn;
    private TextView noDataTxt;
    private RecyclerView rv;
    private EditText messageTxt;
    private Button sendBtn;

    /**
     * The other party's id from the extras; it stays 0 when the extra is missing, and every
     * request sends it as is.
     */
    int chatId;
    String userName;
    /**
     * Opened from a push notification: back then goes to MainActivity.
     */
    boolean isNotify;
    /**
     * Chooses between the owner and client endpoints and changes how isMyMessage reads a sender.
     */
    boolean isOwner;
    /**
     * The logged-in member; only the client's side of isMyMessage uses its id.
     */
    MemberModel user;

    /**
     * The one list behind the adapter. addMessages changes it in place, so the adapter only needs
     * to be notified.
     */
    List<MessageModel> messageModels = new ArrayList<>();
    MessagesAdapter adapter;
    /**
     * The oldest page loaded so far (page 1 is the newest) and whether the API has one after it.
     */
    int oldestPage = 1;
    /**
     * loadingOlder stops the scroll listener, which fires on every scroll step, from asking for
     * the same older page again while a request is running.
     */
    boolean hasOlder, loadingOlder;

    /**
     * FCMService sends "refresh_cha_messages" instead of a notification while CHAT_OPENED is set.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 without the loading view, so the messages on screen stay put while it
            // runs.
            getMessages(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        refreshBtn = findViewById(R.id.refreshBtn);
        noDataTxt = findViewById(R.id.noDataTxt);
        rv = findViewById(R.id.rv);
        messageTxt = findViewById(R.id.messageTxt);
        sendBtn = findViewById(R.id.sendBtn);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chatId = bundle.getInt("key_chat_id");
            userName = bundle.getString("key_user_name");
            isNotify = bundle.getBoolean("key_is_notify");
        }
        // Falls back to an empty title when the name extra is absent.
        setTitle(userName != null ? userName : "");

        // The constant goes first, so a null user type simply counts as a client.
        isOwner = "owner".equals(UtilityApp.getUserType());
        user = UtilityApp.getUserData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActiviy());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The list fills from the bottom, so a short conversation sits next to the input and the
        // newest message is at the bottom edge.
        layoutManager.setStackFromEnd(true);
        rv.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter(getActiviy(), messageModels);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) is false only when the list is at its top. That is the
                // moment to fetch the page after oldestPage, unless none is left or one is already
                // loading.
                if (hasOlder && !loadingOlder && !recyclerView.canScrollVertically(-1))
                    getOlderMessages();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMessages(true);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        getMessages(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalData.CHAT_OPENED = true;
        // Registered only while the screen is visible. Every onResume is followed by the onPause
        // that unregisters it, so the two calls stay balanced.
        registerReceiver(refreshReceiver, new IntentFilter("refresh_cha_messages"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalData.CHAT_OPENED = false;
        unregisterReceiver(refreshReceiver);
    }

    /**
     * showLoading hides the list behind the loading view; a reload after sending or a push keeps
     * the current messages on screen until the answer arrives.
     */
    private void getMessages(boolean showLoading) {
        // With showLoading false the views stay as they are until the answer arrives.
        if (showLoading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            noDataTxt.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean isSuccess) {
                // Runs on every outcome, so the loading view never stays up after an answer.
                loadingProgressLY.setVisibility(View.GONE);
                if (isSuccess) {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) obj;
                    AllMessagesModel allMessagesModel = (AllMessagesModel) resultAPIModel.data;
                    // Page 1's next link says whether older pages exist only while nothing older
                    // is loaded. Once oldestPage is above 1, getOlderMessages keeps hasOlder, and
                    // a reload of page 1 must not reset it.
                    if (oldestPage == 1)
                        hasOlder = allMessagesModel != null && allMessagesModel.nextPageUrl != null;
                    addMessages(allMessagesModel);
                    adapter.notifyDataSetChanged();

                    failGetDataLY.setVisibility(View.GONE);
                    if (messageModels.size() > 0) {
                        noDataTxt.setVisibility(View.GONE);
                        rv.setVisibility(View.VISIBLE);
                        // Every successful reload jumps to the newest message, including one the
                        // user just sent.
                        rv.scrollToPosition(messageModels.size() - 1);
                    } else {
                        noDataTxt.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else if (messageModels.size() == 0) {
                    // A failed reload keeps the messages already shown.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    noDataTxt.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                }
            }
        });

        // Always page 1: this path only catches new messages, and older ones come from
        // getOlderMessages.
        if (isOwner)
            dataFeacher.getOwnerChatDetails(chatId, 1, false);
        else
            dataFeacher.getClientChatDetails(chatId, 1, false);
    }

    private void getOlderMessages() {
        // Cleared at the top of the callback, so any answer, failed or not, lets the next scroll
        // to the top try again.
        loadingOlder = true;
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean isSuccess) {
                loadingOlder = false;
                if (!isSuccess)
                    return;
                AllMessagesModel allMessagesModel = (AllMessagesModel) ((ResultAPIModel) obj).data;
                // oldestPage only moves on success. A failed request for page 2 leaves it at 1, so
                // the next scroll to the top asks for page 2 again.
                oldestPage++;
                hasOlder = allMessagesModel != null && allMessagesModel.nextPageUrl != null;
                int added = addMessages(allMessagesModel);
                // Older messages go above the ones on screen, which stay where they are.
                adapter.notifyItemRangeInserted(0, added);
            }
        });
        if (isOwner)
            dataFeacher.getOwnerChatDetails(chatId, oldestPage + 1, false);
        else
            dataFeacher.getClientChatDetails(chatId, oldestPage + 1, false);
    }

    /**
     * Adds the page's messages that the list does not hold yet (a page shifts as new messages
     * arrive) and keeps the list oldest first. Returns how many were added.
     */
    private int addMessages(AllMessagesModel page) {
        // A missing page or item list adds nothing and leaves the list as it was.
        if (page == null || page.items == null)
            return 0;
        // ids.add returns false for an id already seen, so a message repeated in the list or
        // within the same page is skipped.
        Set<Integer> ids = new HashSet<>();
        for (MessageModel m : messageModels)
            ids.add(m.id);
        int added = 0;
        for (MessageModel m : page.items)
            if (ids.add(m.id)) {
                messageModels.add(m);
                added++;
            }
        // Sorted by id, ascending; the list treats a lower id as the older message.
        Collections.sort(messageModels, new Comparator<MessageModel>() {
            @Override
            public int compare(MessageModel m1, MessageModel m2) {
                return Integer.compare(m1.id, m2.id);
            }
        });
        return added;
    }

    private void sendMessage() {
        // A message of only spaces trims to empty and is refused before any request.
        final String message = messageTxt.getText().toString().trim();
        if (message.isEmpty()) {
            Toast(R.string.empty_message);
            return;
        }

        // Blocks a second send until the answer comes; every branch of the callback turns the
        // button back on.
        sendBtn.setEnabled(false);
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String status, boolean isSuccess) {
                sendBtn.setEnabled(true);
                // The "error" status is checked before isSuccess. The result's error details go to
                // the dialog, or the generic failure text when there are none.
                if (status.equals("error")) {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    ErrorMessagesDialog.with(getActiviy());
                    if (result.error != null)
                        ErrorMessagesDialog.ErrorDialog.setMessages(result.error.details);
                    else
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_send_message));
                    ErrorMessagesDialog.ErrorDialog.build();
                } else if (isSuccess) {
                    // The text is cleared only on success, so a failed send leaves it in place to
                    // retry.
                    messageTxt.setText("");
                    getMessages(false);
                } else {
                    Toast(R.string.fail_send_message);
                }
            }
        });

        if (isOwner)
            dataFeacher.sendOwnerMessage(chatId, message, true);
        else
            dataFeacher.sendClientMessage(chatId, message, true);
    }

    /**
     * A conversation has two sides: the client and the place. The client's messages are sent by
     * a "client" senderable; for a client they are his own when the id is his member id, and for
     * an owner every message not sent by the client is his own (the place's side).
     */
    boolean isMyMessage(MessageModel messageModel) {
        // Any sender type containing "client" in any case counts as the client. A null type counts
        // as the place's side.
        boolean fromClient = messageModel.senderableType != null
                && messageModel.senderableType.toLowerCase().contains("client");
        // For example, a client with member id 7 owns only client messages whose senderableId is
        // 7. An owner owns every message not sent by the client, null type included.
        if (isOwner)
            return !fromClient;
        return fromClient && user != null && messageModel.senderableId == user.id;
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, this screen is the only one in its task.
        if (isNotify) {
            Intent intent = new Intent(getActiviy(), MainActivity.class);
            // Starts MainActivity as the root of a fresh task and clears the task this screen was
            // alone in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The messages of the conversation: the user's own at the end side on the primary colour,
     * the other party's at the start side.
     */
    class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {
        private final Activity activity;
        List<MessageModel> objectsModelList;

        MessagesAdapter(Activity activity, List<MessageModel> objectsModelList) {
            this.activity = activity;
            this.objectsModelList = objectsModelList;
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_message, parent, false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            MessageModel messageModel = objectsModelList.get(position);
            holder.messageTxt.setText(messageModel.message);
            String date = "";
            // Reformats "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy hh:mm aa" and then passes it
            // through NumberHandler.arabicToDecimal. A null createdAt shows no date.
            if (messageModel.createdAt != null)
                date = NumberHandler.arabicToDecimal(DateHandler.FormatDate4(messageModel.createdAt, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm aa"));
            holder.dateTxt.setText(date);

            // Both branches set the gravity, background and both text colours, because a recycled
            // holder would otherwise keep the other side's style.
            if (isMyMessage(messageModel)) {
                holder.rowLY.setGravity(Gravity.END);
                holder.messageLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_primary_fill));
                holder.messageTxt.setTextColor(ContextCompat.getColor(activity, R.color.white));
                holder.dateTxt.setTextColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                holder.rowLY.setGravity(Gravity.START);
                holder.messageLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_white_fill_border_gray));
                holder.messageTxt.setTextColor(ContextCompat.getColor(activity, R.color.header1));
                holder.dateTxt.setTextColor(ContextCompat.getColor(activity, R.color.header4));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return objectsModelList != null ? objectsModelList.size() : 0;
        }

        class MessageHolder extends RecyclerView.ViewHolder {
            private LinearLayout rowLY, messageLY;
            private TextView messageTxt, dateTxt;

            MessageHolder(@NonNull View view) {
                super(view);
                rowLY = view.findViewById(R.id.rowLY);
                messageLY = view.findViewById(R.id.messageLY);
                messageTxt = view.findViewById(R.id.msgTxt);
                dateTxt = view.findViewById(R.id.msgDateTxt);
            }
        }
    }
}
