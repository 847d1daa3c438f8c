/*
 * Binds a list of headline items into a RecyclerView with two row kinds: a header row for items
 * whose content_type is "alertsheader" and an item row for every other item. Item rows show the
 * title, a breaking label, the section and a relative timestamp, and show Save as "Saved" when an
 * entry with the same link is in the saved-stories list loaded in the constructor. In edit mode
 * the reveal arrow, Save and Unfollow buttons share three click listeners that recover their
 * holder and item from view tags. Outside edit mode those are cleared and the whole row uses
 * mOnItemClickedListener instead. mItemsWithOptionsOpen keeps which rows have their options
 * expanded across rebinds, and mIsEditMode is read on every bind, so changing it only affects rows
 * bound afterwards.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Adapter_AlertsFollowing extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    public ArrayList<CO_HeadlinesItem> mDataArrayList;

    /**
     * Items whose options container is expanded. The bind reads it with contains(), which relies
     * on equals, while the reveal toggle looks entries up by link.
     */
    public ArrayList<CO_HeadlinesItem> mItemsWithOptionsOpen;
    public boolean mIsEditMode = false;
    /**
     * Prefix joined with "Stories" to name the saved-article store read in the constructor.
     */
    protected String fileName = "Saved_";
    /**
     * Loaded once, in the constructor. A later save also adds its item here, so saved state
     * shown on rebind includes it.
     */
    protected  ArrayList<CO_HeadlinesItem> articlesPlaylistData;


    public Adapter_AlertsFollowing(Context mContext, ArrayList<CO_HeadlinesItem> mDataArrayList) {
        try {
            this.mContext = mContext;
            this.mDataArrayList = mDataArrayList;

            mItemsWithOptionsOpen = new ArrayList<>();
            PlaylistGetItems getlist = new PlaylistGetItems(mContext);
            // Read once here. Afterwards the list only grows, when the save callback appends the
            // item it saved.
            articlesPlaylistData = getlist.getArticleItem(fileName+"Stories");

            // Toggles a row's options. The scan finds the last open entry whose link matches the
            // tapped item. It only opens or closes when the container's visibility and the list
            // agree, so a row that is visible but not recorded (or the reverse) is left unchanged.
            mOnRevealClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        FollowingItemViewHolder vH = (FollowingItemViewHolder) view.getTag(R.id.following_viewholder);
                        CO_HeadlinesItem currentItem = (CO_HeadlinesItem) view.getTag(R.id.following_item);

                        int cnt = -1;
                        int listL1 = mItemsWithOptionsOpen.size();
                        for (int i = 0; i < listL1; i++) {
                            if(mItemsWithOptionsOpen.get(i).link.equals(currentItem.link)) cnt = i;
                        }

                        if (vH.mFollowingOptionsC.getVisibility() == View.VISIBLE && cnt != -1) {
                            vH.mFollowingOptionsC.setVisibility(View.GONE);
                            // Removes by object equality, not by the link match used for cnt.
                            mItemsWithOptionsOpen.remove(currentItem);
                        } else if (vH.mFollowingOptionsC.getVisibility() == View.GONE && cnt == -1) {
                            vH.mFollowingOptionsC.setVisibility(View.VISIBLE);
                            mItemsWithOptionsOpen.add(currentItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Hands the tagged item to PlaylistSaveItems. The callback either records the save and
            // restyles the button, or toasts a reason.
            mOnSaveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try{
                        final FollowingItemViewHolder vH = (FollowingItemViewHolder) view.getTag(R.id.following_viewholder);
                        final CO_HeadlinesItem currentItem = (CO_HeadlinesItem) view.getTag(R.id.following_item);
                        PlaylistSaveItems saveItem = new PlaylistSaveItems(mContext,
                                new PlaylistListeners.SavedItemsChecker() {
                            @Override
                            public void onItemSaveButtonClick() {
                                try {
                                    // Keeps the in-memory saved list in step, so later binds of
                                    // this item show "Saved".
                                    articlesPlaylistData.add(currentItem);
                                    // The holder may have been rebound to another item while the
                                    // save ran. Its Save button is restyled only if its tag is
                                    // still this same object.
                                    if (vH.mFollowingSaveBtn.getTag(R.id.following_item) == currentItem) {
                                        vH.mFollowingSaveBtn.setTextColor(mContext.getResources().getColor(R.color.grey_setting_divider));
                                        vH.mFollowingSaveBtn.setText("Saved");
                                        vH.mFollowingSaveBtn.setClickable(false);
                                    }

                                    String title = "";
                                    title = currentItem.title;
                                    // A photolist item with an empty title falls back to its
                                    // CO_MediaItem headline for the tracking title.
                                    if(title.equals("") && currentItem.content_type.equals("photolist") ) title = ((CO_MediaItem) currentItem).headline;
                                    News12_TrackingHelper.PlaylistTracking(mContext, title, "Article");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
                                // For any reason not listed below, the toast is shown with an
                                // empty message.
                                String errorMessage = "";
                                switch (reason) {
                                    case DATAEXISTS:
                                        errorMessage = "Article already in Favorites";
                                        break;
                                    case PROCESSERROR:
                                        errorMessage = "An Error occured attempting to save this Article.  Please try again later.";
                                        break;
                                }

                                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });

                        saveItem.setArticleItemToBeSaved(currentItem);
                        saveItem.execute();
                    }catch(Exception e){e.printStackTrace();}
                }
            };

            // Drops the item's open state and passes the item to mSimpleInterfaceListener. The
            // adapter's own list is not changed here.
            mOnUnfollowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        CO_HeadlinesItem currentItem = (CO_HeadlinesItem) view.getTag(R.id.following_item);
                        mItemsWithOptionsOpen.remove(currentItem);
                        if(mSimpleInterfaceListener != null) mSimpleInterfaceListener.SimpleListenerComplet(currentItem);
                    }catch(Exception e){e.printStackTrace();}
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View.OnClickListener mOnRevealClickListener;
    public View.OnClickListener mOnSaveClickListener;
    public View.OnClickListener mOnUnfollowClickListener;
    public View.OnClickListener mOnItemClickedListener;

    public class FollowingItemViewHolder extends RecyclerView.ViewHolder {
            public TextView mFollowingTitle;
            public TextView mFollowingSection;
            public TextView mFollowingTimestamp;

            public LinearLayout mFollowingOptionsC;
            public ImageView mFollowingReveal;
            public Button mFollowingSaveBtn;
            public Button mFollowingUnfollowBtn;

            public TextView mFollowingNewsLabel;

        public FollowingItemViewHolder(View itemView) {
            super(itemView);
            try {
                mFollowingTitle = (TextView) itemView.findViewById(R.id.alertfollowing_title);
                mFollowingNewsLabel = (TextView) itemView.findViewById(R.id.alertfollowing_newslabel);
                mFollowingSection = (TextView) itemView.findViewById(R.id.alertfollowing_section);
                mFollowingTimestamp = (TextView) itemView.findViewById(R.id.alertfollowing_timestamp);
                mFollowingOptionsC = (LinearLayout) itemView.findViewById(R.id.alertfollowing_optionscontainer);
                mFollowingSaveBtn = (Button) itemView.findViewById(R.id.alertfollowing_save);
                mFollowingUnfollowBtn = (Button) itemView.findViewById(R.id.alertfollowing_unfollow);
                mFollowingReveal = (ImageView) itemView.findViewById(R.id.alertfollowing_reveal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public class FollowingHeaderViewHolder extends RecyclerView.ViewHolder {
        public FollowingHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public int getItemCount() { return mDataArrayList.size(); }


    @Override
    public int getItemViewType(int position) {
        // 1 marks a header row and 0 an item row. onCreateViewHolder and onBindViewHolder branch
        // on these same values.
        return mDataArrayList.get(position).content_type.equals("alertsheader") ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_alertfollowing_header, parent, false);
            return new FollowingHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_alertfollowing, parent, false);
            return new FollowingItemViewHolder(v);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            int vType = getItemViewType(position);

            // Header rows have nothing to bind.
            if (vType == 1) {
                final FollowingHeaderViewHolder viewHolder = (FollowingHeaderViewHolder) holder;

            } else {
                final FollowingItemViewHolder vH = (FollowingItemViewHolder) holder;
                CO_HeadlinesItem currentItem = mDataArrayList.get(position);

                if (currentItem != null) {
                    String text = currentItem.title;
                    // An empty title on a CO_MediaItem falls back to its headline.
                    if(text.equals("") && currentItem instanceof CO_MediaItem) text = ((CO_MediaItem) currentItem).headline;
                    vH.mFollowingTitle.setText(text);

                    // Both branches set the typeface, so a recycled holder never keeps the bold
                    // style from a previous item.
                    if(currentItem.alertUpdated != null && !currentItem.alertUpdated.equals("")) vH.mFollowingTitle.setTypeface(null, Typeface.BOLD);
                    else vH.mFollowingTitle.setTypeface(null, Typeface.NORMAL);

                    if(currentItem.newsLabel.contains("BREAKING")) vH.mFollowingNewsLabel.setVisibility(View.VISIBLE);
                    else vH.mFollowingNewsLabel.setVisibility(View.GONE);

                    vH.mFollowingSection.setText(currentItem.sectionName);

                    String timeAgo = "";
                    // lastUpdated is parsed as epoch milliseconds. A non-numeric value throws, the
                    // outer catch swallows it, and the row stays partly bound.
                    if(!currentItem.lastUpdated.equals("") ){
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                        long publishedDate = Long.parseLong(currentItem.lastUpdated);
                        long currentDate = System.currentTimeMillis();

                        long dif = currentDate - publishedDate;
                        // Examples: a dif over 24 hours shows the published date as MM/dd/yy.
                        // 12,000,000 ms gives toHours 3, so "3 hours ago". 5,400,000 ms gives "1
                        // hour ago". 90,000 ms gives "1 min ago". 30,000 ms gives " < 1 min ago".
                        // Exactly 24 hours is not greater than one day, so it shows "24 hours
                        // ago".
                        if(dif > TimeUnit.DAYS.toMillis(1)){
                            Calendar currentCalendar = Calendar.getInstance();
                            currentCalendar.setTimeInMillis(publishedDate);
                            timeAgo = "" + sdf.format(currentCalendar.getTime());

                        }
                        else if (dif > TimeUnit.HOURS.toMillis(1)) {
                            timeAgo = " hours ago";
                            if (TimeUnit.MILLISECONDS.toHours(dif) == 1) timeAgo = " hour ago";
                            timeAgo = TimeUnit.MILLISECONDS.toHours(dif) + timeAgo;
                        }
                        else if(dif > TimeUnit.MINUTES.toMillis(1)) {
                            timeAgo = " mins ago";
                            // This branch needs dif above 60,000 ms, so toMinutes is at least 1.
                            // The <= test therefore only picks the singular for 60,001 to 119,999
                            // ms.
                            if (TimeUnit.MILLISECONDS.toMinutes(dif) <= 1) timeAgo = " min ago";
                            timeAgo = TimeUnit.MILLISECONDS.toMinutes(dif) + timeAgo;
                        }
                        else timeAgo = " < 1 min ago";
                    }
                    vH.mFollowingTimestamp.setText(timeAgo);

                    // cnt ends as the index of the last saved entry with this link, or -1 if there
                    // is none.
                    int cnt = -1;
                    int listL1 = articlesPlaylistData.size();
                    if(currentItem != null) {
                        for (int i = 0; i < listL1; i++) {
                            if(articlesPlaylistData.get(i).link.equals(currentItem.link)) cnt = i;
                        }
                    }

                    // Both states are set in full because holders are recycled between saved and
                    // unsaved items.
                    if(cnt != -1){
                        vH.mFollowingSaveBtn.setTextColor(mContext.getResources().getColor(R.color.grey_setting_divider));
                        vH.mFollowingSaveBtn.setText("Saved");
                        vH.mFollowingSaveBtn.setClickable(false);
                    }else{
                        vH.mFollowingSaveBtn.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        vH.mFollowingSaveBtn.setText("Save");
                        vH.mFollowingSaveBtn.setClickable(true);
                    }

                    // The holder and item are stored as tags so the shared listeners can tell
                    // which row was tapped.
                    if(mIsEditMode){
                        vH.mFollowingReveal.setOnClickListener(mOnRevealClickListener);
                        vH.mFollowingReveal.setTag(R.id.following_viewholder, vH);
                        vH.mFollowingReveal.setTag(R.id.following_item, currentItem);
                        vH.mFollowingReveal.setVisibility(View.VISIBLE);

                        vH.mFollowingUnfollowBtn.setOnClickListener(mOnUnfollowClickListener);
                        vH.mFollowingUnfollowBtn.setTag(R.id.following_viewholder, vH);
                        vH.mFollowingUnfollowBtn.setTag(R.id.following_item, currentItem);

                        vH.mFollowingSaveBtn.setOnClickListener(mOnSaveClickListener);
                        // setOnClickListener makes a view clickable again, so this repeats the
                        // saved-state rule set above.
                        vH.mFollowingSaveBtn.setClickable(cnt == -1);
                        vH.mFollowingSaveBtn.setTag(R.id.following_viewholder, vH);
                        vH.mFollowingSaveBtn.setTag(R.id.following_item, currentItem);

                        if(mItemsWithOptionsOpen.contains(currentItem)){
                            vH.mFollowingOptionsC.setVisibility(View.VISIBLE);
                        }
                        else vH.mFollowingOptionsC.setVisibility(View.GONE);

                        // In edit mode the row itself must not react to taps, only its buttons.
                        vH.itemView.setOnClickListener(null);
                        vH.itemView.setTag(R.id.following_item, null);
                    }else{
                        // Listeners and tags are cleared so a recycled holder keeps no references
                        // to an old holder or item.
                        vH.mFollowingReveal.setOnClickListener(null);
                        vH.mFollowingReveal.setTag(R.id.following_viewholder, null);
                        vH.mFollowingReveal.setTag(R.id.following_item, null);
                        vH.mFollowingReveal.setVisibility(View.GONE);

                        vH.mFollowingOptionsC.setVisibility(View.GONE);

                        vH.mFollowingUnfollowBtn.setOnClickListener(null);
                        vH.mFollowingUnfollowBtn.setTag(R.id.following_viewholder, null);
                        vH.mFollowingUnfollowBtn.setTag(R.id.following_item, null);

                        vH.mFollowingSaveBtn.setOnClickListener(null);
                        vH.mFollowingSaveBtn.setTag(R.id.following_viewholder, null);
                        vH.mFollowingSaveBtn.setTag(R.id.following_item, null);

                        // The row tap goes to mOnItemClickedListener, which is not assigned in
                        // this class, with the item in the row's tag.
                        vH.itemView.setOnClickListener(mOnItemClickedListener);
                        vH.itemView.setTag(R.id.following_item, currentItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the unfollowed item. It is checked for null before each call.
     */
    public Listeners.SimpleInterfaceListener mSimpleInterfaceListener;
}
