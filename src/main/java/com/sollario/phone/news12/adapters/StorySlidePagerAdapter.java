/*
 * Feeds a ViewPager with one fragment per story, using a photo-list page for photolist content
 * types and an article page otherwise, and putting an interstitial on every sixth slot. Each page
 * gets as arguments the story, its matching headline, its index and the category names. A single
 * FontSizeListener is shared by all pages. SetupArticles replaces the data, and because
 * getItemPosition always answers POSITION_NONE, a following notifyDataSetChanged makes the pager
 * rebuild every page from the new lists.
 */
package com.sollario.phone.news12.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.sollario.phone.news12.fragments.Fragment_Article;
import com.sollario.phone.news12.fragments.Fragment_ArticleGallery;
import com.sollario.phone.news12.fragments.Fragment_ArticleGallery.FontSizeListener;
import com.sollario.phone.news12.fragments.Fragment_Interstitial;
import com.sollario.phone.news12.fragments.Fragment_PhotoList;

import java.util.ArrayList;

public class StorySlidePagerAdapter extends FragmentStatePagerAdapter  {

    private ArrayList<CO_HeadlinesItem> headlines;
    private ArrayList<CO_StoryItem> stories;
    /**
     * One listener handed to every page, so a font size change reaches all of them.
     */
    private FontSizeListener mSharedFontSizeListener;
    private String category;
    private String subCategory;
    /**
     * Gallery fragment passed to each page's constructor when it is present; it stays null with
     * the second constructor.
     */
    private Fragment_ArticleGallery fga;

    public StorySlidePagerAdapter(Fragment_ArticleGallery fga, FragmentManager fm, ArrayList<CO_HeadlinesItem> headlines,
                                  ArrayList<CO_StoryItem> stories,String category, String subCategory, FontSizeListener fontSizeListener) {
        super(fm);
        this.fga = fga;
        SetupArticles(headlines, stories, category, subCategory, fontSizeListener);
    }

    public StorySlidePagerAdapter(FragmentManager fm, ArrayList<CO_HeadlinesItem> headlines,
                                  ArrayList<CO_StoryItem> stories,String category, String subCategory, FontSizeListener fontSizeListener) {
        super(fm);
        SetupArticles(headlines, stories, category, subCategory, fontSizeListener);
    }

    /**
     * Only swaps references; the pager shows the new data after notifyDataSetChanged.
     */
    public void SetupArticles(ArrayList<CO_HeadlinesItem> headlines,
                                  ArrayList<CO_StoryItem> stories,String category, String subCategory, FontSizeListener fontSizeListener){
        this.stories = stories;
        this.category = category;
        this.subCategory = subCategory;
        this.headlines = headlines;
        mSharedFontSizeListener = fontSizeListener;

    }

    @Override
    public Fragment getItem(int position) {

        // Placeholder that is returned if anything below throws; the stack trace is printed and
        // the page shows as an empty fragment.
        Fragment f = new Fragment();
        try{
            // The content type match ignores case, so "PhotoList" and "polar_photolist" both
            // select the photo-list page.
            if (stories.get(position).content_type.equalsIgnoreCase("photolist") || stories.get(position).content_type.equalsIgnoreCase("polar_photolist")) {
                if(fga != null){
                    f = new Fragment_PhotoList(fga);
                }else{
                    f = new Fragment_PhotoList();
                }

            } else {
                if(fga != null) {
                    f = new Fragment_Article(fga);
                } else {
                    f = new Fragment_Article();
                }
            }

            ((Fragment_Article)f).setFontSizeListener(mSharedFontSizeListener);

            // every sixth page is an interstitial
            if (position != 0 && position % 6 == 5) {
                // Positions 5, 11, 17 and so on get an interstitial with empty arguments in place
                // of the page built above, so this method passes the story at those indexes to no
                // page.
                Bundle args = new Bundle();
                f = Fragment_Interstitial.newInstance(args);
            } else {
                Bundle args = new Bundle();
                args.putInt("section_front_index", position);
                args.putSerializable("story", stories.get(position));
                // When headlines is null the headline argument is null; otherwise headlines needs
                // an entry for every story index.
                args.putSerializable("headline", headlines != null ? headlines.get(position) : null);
                args.putString("category", category);
                args.putString("sub_category", subCategory);
                f.setArguments(args);
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so on a data change all pages are recreated instead
        // of kept in place.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count follows stories, and the interstitial slots are included in it.
        return stories.size();
    }
}
