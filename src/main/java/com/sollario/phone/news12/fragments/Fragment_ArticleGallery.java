/*
 * Swipeable article gallery built from the story and headline lists passed in the arguments. It
 * inserts an empty placeholder after every five real items, so the pager, indicator and starting
 * position all use the padded index. Page changes update the indicator, send tracking for the
 * selected story and hide the chrome on placeholder pages. Once scrolling settles after a move, it
 * resets the scroll of the visible pages. A shared font size listener forwards text size changes
 * to the article and photo list child fragments.
 */
package com.sollario.phone.news12.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.adapters.StorySlidePagerAdapter;
import com.sollario.phone.news12.components.GalleryIndicator;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fragment_ArticleGallery extends BaseFragment implements News12ActionBar.ActionBarListener {

    public StorySlidePagerAdapter sspa;
    private ViewPager vp;
    private ArrayList<CO_StoryItem> stories;
    private ArrayList<CO_HeadlinesItem> headlines;
    private int storyPos = 0;
    private boolean refreshList = false;
    private String category;
    private String subCategory;
    /**
     * mPrevPage and mMoved record whether the last selection changed page, so scroll positions are
     * reset only after a real move.
     */
    private int mPrevPage = 0;
    private int mCurrentPage = 0;
    private boolean mMoved = false;
    private FontSizeListener mSharedFontSizeListener;

    public Fragment_ArticleGallery() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stories = (ArrayList<CO_StoryItem>) getArguments().getSerializable("articles");
        headlines = (ArrayList<CO_HeadlinesItem>) getArguments().getSerializable("listcontents");
        int position = getArguments().getInt("article_num");
        // This maps the caller's index to the padded list, where one placeholder follows each five
        // items. Example: article 7 gives 7 + 1 = 8, since index 5 is a placeholder and originals
        // 5 to 9 shift to 6 to 10.
        storyPos = position + (position / 5);
        category = getArguments().getString("category");
        subCategory = getArguments().getString("sub_category");

        //Create a listener which can notify all inherited items when the font is changed
        mSharedFontSizeListener = new FontSizeListener() {
            @Override
            public void fontSizeChanged(int fontSizeInSP) {
                FragmentManager fMan = getChildFragmentManager();
                List<Fragment> activeFragments = fMan.getFragments();
                // Only Fragment_Article and Fragment_PhotoList children have text to resize; any
                // other child is skipped.
                for (Fragment f : activeFragments) {
                    if (f instanceof Fragment_Article) {
                        ((Fragment_Article) f).changeTextSize(fontSizeInSP);
                    } else if (f instanceof Fragment_PhotoList) {
                        ((Fragment_PhotoList) f).changeTextSize(fontSizeInSP);
                    }
                }

            }
        };
    }

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.article_view, container, false);
        return v;
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState) {
        News12ActionBar actionBar = (News12ActionBar) getView().findViewById(R.id.article_actionbar);
        actionBar.setActionbarListener(this);
        actionBar.initalise(getActivity());
        actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
        ((ArticleActivity) getActivity()).changeLogo((ImageView) actionBar.findViewById(R.id.actionbar_image));

        try {
            // The weather button is shown only when at least one weather alert exists; if the
            // alert data is missing, the exception is logged and the button stays as it was.
            if (mApplication._alertItems.weatheralerts.size() > 0) {
                actionBar.toggleWeather(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final GalleryIndicator gi = (GalleryIndicator) getView().findViewById(R.id.gallery_indicator);
        // insert an empty placeholder item at every sixth position
        stories = new ArrayList<CO_StoryItem>((ArrayList<CO_StoryItem>) getArguments().getSerializable("articles"));
        headlines = new ArrayList<CO_HeadlinesItem>((ArrayList<CO_HeadlinesItem>) getArguments().getSerializable("listcontents"));
        int count = 0;
        // Each insert grows the list, and the loop runs until count reaches the current size.
        // Placeholders land at indexes 5, 11, 17 and so on, and the headline list gets matching
        // blanks so both stay aligned.
        for (Iterator<CO_StoryItem> it = stories.iterator(); it.hasNext() && count < stories.size(); count++) {
            if (count != 0 && count % 6 == 5) {
                stories.add(count, new CO_StoryItem());
                headlines.add(count, new CO_HeadlinesItem());
            }
        }

        boolean showIndicator = getArguments().getBoolean("show_indicator", true);
        if (showIndicator) {
            // The indicator counts placeholders too, so its dots line up with pager positions.
            gi.setUp(stories.size(), this.getActivity());
            gi.setVisibility(View.VISIBLE);
        } else {
            gi.setVisibility(View.GONE);
        }

        vp = (ViewPager) getView().findViewById(R.id.article_view);
        sspa = new StorySlidePagerAdapter(this, getChildFragmentManager(), headlines, stories, category, subCategory, mSharedFontSizeListener);
        vp.setAdapter(sspa);
        vp.setCurrentItem(storyPos);
        gi.setIndex(storyPos);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                gi.setIndex(position);
                storyPos = position;
                onOmnitureCheck(storyPos);
                // Placeholder positions (index % 6 == 5) hide the action bar and indicator; every
                // other page shows them.
                int visibility = (position % 6 == 5) ? View.GONE : View.VISIBLE;
                News12ActionBar _actionBar = ((News12ActionBar) getActivity().findViewById(R.id.article_actionbar));
                _actionBar.setVisibility(visibility);
                getView().findViewById(R.id.gallery_indicator).setVisibility(visibility);

                if (mPrevPage != position) {
                    Log.d("Philip", "MOVED");
                    mMoved = true;
                } else {
                    mMoved = false;
                }
                mPrevPage = position;
            }

            @Override
            public void onPageScrolled(int position, float ratio, int pixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    Log.e("Philip", "Moved: " + mMoved);
                    // After a move, every page the pager keeps attached, not just the current one,
                    // is scrolled back to the top of its article scroll or photo list.
                    for (int i = 0; i < vp.getChildCount(); i++) {
                        if (mMoved) {
                            View tempView = vp.getChildAt(i);
                            if (tempView != null) {

                                ScrollView tempScroll = (ScrollView) tempView.findViewById(R.id.article_scrollview);
                                if (tempScroll != null)
                                    tempScroll.scrollTo(0, 0);
                                RecyclerView recycler = (RecyclerView) tempView.findViewById(R.id.photoList_recycler_view);
                                if (recycler != null)
                                    recycler.scrollToPosition(0);
                            }
                        }
                    }
                    // Cleared so a settle without a page change leaves scroll positions alone.
                    mMoved = false;
                }
            }
        });

    }

    @Override
    public void backButton() {
        ((ArticleActivity) getActivity()).finishWithResult(isRefreshList());
    }

    /*
     * ********OMNITURE FUNCTION CALLS *********
     */

    protected void onOmnitureCheck(int position) {
        try {
            // Tracking is sent only for stories that carry tracking data; any failure is logged.
            if (stories.get(position).omni != null)
                News12_TrackingHelper.pageTracking(getActivity(), true, stories.get(position).omni);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-sends tracking for the current page whenever the gallery comes back to the
            // foreground.
            onOmnitureCheck(storyPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRefreshList() {
        return refreshList;
    }

    public void setRefreshList(boolean refreshList) {
        this.refreshList = refreshList;
    }

    public interface FontSizeListener {
        void fontSizeChanged(int fontSizeInSP);
    }
}
