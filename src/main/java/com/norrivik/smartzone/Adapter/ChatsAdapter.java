/*
 * Shows a paged list of chat conversations, one row per conversation, with an extra spinner row
 * while the next page loads. The constructor hooks a scroll listener to the RecyclerView. When the
 * user nears the end and the last response has a next page URL, the listener appends a null
 * placeholder row and, three seconds later, calls LoadData. LoadData fetches the page for owner or
 * client, swaps the placeholder for the new chats and clears isLoading. The adapter adds and
 * removes items directly on the list instance it was given, so the caller shares that state.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.AllChatsModel;
import com.norrivik.smartzone.Model.ChatModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean isLoading;
    OnLoadMoreListener mOnLoadMoreListener;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    List<ChatModel> objectsModelList;
    LayoutInflater layoutInflater;
    View view;
    boolean show_loading = false;
    /**
     * Page number that the next load-more asks for. It starts at 2 and rises by one after each
     * successful page.
     */
    int nextPage = 2;
    private final Activity activity;
    AllChatsModel allObjectModel;
    boolean isOwner;
    public ChatsAdapter(final Activity activity, RecyclerView recyclerView, List<ChatModel> objectsModelList, AllChatsModel allObjectModel) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        // The user type is read once, at construction. Owners see the client's name and avatar;
        // everyone else sees the place's name and logo.
        this.isOwner = UtilityApp.getUserType().equals("owner");
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // LinearLayoutManager is assumed; the cast above throws if the RecyclerView uses another
        // layout manager.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                // Example: with 20 rows and the row at position 15 the last one visible, 20 <= 15
                // + 5, so a load starts. isLoading blocks further triggers until setLoaded runs.
                if (show_loading && !isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // isLoading is set even when no listener is registered. In that case only
                    // setLoaded can clear it.
                    isLoading = true;
                }
            }
        });
        // Must run in the constructor, so the listener is in place before the first scroll event.
        setOnloadListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_chat, parent, false);
            return new ChatsAdapter.ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new ChatsAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatsAdapter.ProductsHolder) {
            ProductsHolder itemViewHolder = (ProductsHolder) holder;
            if (objectsModelList != null) {
                ChatModel currentItem = objectsModelList.get(position);
                String username= "-";
                String message = "-";
                // Missing client or place data leaves "-" in the row rather than throwing.
                if(isOwner){
                    if(currentItem.client != null)
                        username = currentItem.client.name;
                }else{
                    if(currentItem.place != null)
                        username = currentItem.place.name;
                }

                if(currentItem.reply != null)
                    message = currentItem.reply.message;

                itemViewHolder.usernameTxt.setText(username);
                itemViewHolder.messageTxt.setText(message);
                // The date text goes through DateHandler.FormatDate and then
                // NumberHandler.arabicToDecimal; a null createdAt shows "-".
                String date = "-";
                if (currentItem.createdAt != null)
                    date = DateHandler.FormatDate(currentItem.createdAt);
                itemViewHolder.dateTxt.setText(NumberHandler.arabicToDecimal(date));
                String image = "-";
                if(isOwner){
                    if(currentItem.client != null)
                        image = currentItem.client.avatar;
                }else{
                    if(currentItem.place != null)
                        image = currentItem.place.logo;
                }
                // The image name is appended to GlobalData.FileURL. The placeholder drawable is
                // shown until Glide finishes loading.
                Glide.with(activity).asBitmap()
                        .load(GlobalData.FileURL + image)
                        .apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(itemViewHolder.userImg);
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            return objectsModelList.size();
        }
        return 0;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * A null list entry marks the load-more placeholder and gets the spinner layout; every other
     * entry is a chat row.
     */
    @Override
    public int getItemViewType(final int position) {
        if (objectsModelList != null)
            if (objectsModelList.get(position) == null)
                return VIEW_TYPE_LOADING;
            else
                return VIEW_TYPE_ITEM;
        return VIEW_TYPE_ITEM;
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The placeholder is posted to run first, so it is already in the list when the
                // delayed load later removes the last entry.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });
                // The fetch starts only after a fixed 3000 ms delay, so the spinner stays visible
                // at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);
            }
        });
    }

    /**
     * More pages are offered only while the latest AllChatsModel has a non-null nextPageUrl.
     */
    public void showLoadMore() {
        if (allObjectModel != null)
            show_loading = (allObjectModel.nextPageUrl != null);
        else
            show_loading = false;
    }

    /**
     * Both outcomes remove the trailing null placeholder, so they expect onLoadMore to have added
     * it first. Otherwise they would drop a real chat.
     */
    public void LoadData(int next_page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object results, String message, boolean isSuccess) {
                if (isSuccess) {
                    // Example: 10 chats plus the placeholder make 11 entries. Removing index 10
                    // leaves a size of 10, which is the position reported as removed.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                    int from_index = objectsModelList.size();
                    ResultAPIModel resultAPIModel = (ResultAPIModel) results;
                    // The response replaces allObjectModel, so the next showLoadMore call reads
                    // this page's nextPageUrl.
                    allObjectModel = (AllChatsModel) resultAPIModel.data;
                    List<ChatModel> returnList = allObjectModel.items;
                    objectsModelList.addAll(returnList);
                    // Example: after page 2 arrives, nextPage becomes 3. On failure it stays the
                    // same, so the same page is requested again next time.
                    nextPage += 1;
                    notifyItemRangeInserted(from_index, objectsModelList.size() - from_index);
                } else {
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                // Clearing isLoading here lets the scroll listener trigger another page.
                setLoaded();

            }
        });
        // The second argument is passed as false to both endpoints.
        if (isOwner)
            dataFeacher.getOwnerChats(next_page, false);
        else
            dataFeacher.getClientChats(next_page, false);
    }
    public ChatsAdapter getAdapter() {
        return this;
    }
    /**
     * Binds one chat row. Tapping it opens ChatActivity for that conversation.
     */
    class ProductsHolder extends RecyclerView.ViewHolder {
        private ImageView userImg;
        private TextView usernameTxt, dateTxt, messageTxt;

        public ProductsHolder(View view) {
            super(view);
            userImg = (ImageView) view.findViewById(R.id.userImg);
            usernameTxt = (TextView) view.findViewById(R.id.usernameTxt);
            dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            messageTxt = (TextView) view.findViewById(R.id.messageTxt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, so taps still hit the
                    // right chat after earlier page inserts.
                    ChatModel chatModel = objectsModelList.get(getAdapterPosition());
                    String username = "-";
                    if (isOwner) {
                        if (chatModel.client != null)
                            username = chatModel.client.name;
                    } else {
                        if (chatModel.place != null)
                            username = chatModel.place.name;
                    }
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // The chat id is the clientId for owners and the placeId for others, matching
                    // the name shown in the row.
                    intent.putExtra("key_chat_id", isOwner ? chatModel.clientId : chatModel.placeId);
                    intent.putExtra("key_user_name", username);
                    activity.startActivity(intent);
                }
            });
        }
    }
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
