/*
 * Builds the rows of a navigation list from CO_NavigationItem entries. Each row's icon, badge,
 * title style and background come from the item's type string, compared ignoring case. Views are
 * recycled through a holder kept in the row's tag. The carplay row reads audio playback state from
 * the application. The alerts row shows a count of new followed articles when UAirship is flying.
 * selectItem sets the highlighted row, which changes backgrounds only at API level 10 or below.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CO_NavigationItem> navItems;
    /**
     * -1 means no row is selected. selectItem does not redraw anything, so the highlight appears
     * when rows are next bound.
     */
    private int selectedItemPosition = -1;
    public NavigationAdapter(Context context, ArrayList<CO_NavigationItem> items) {
        this.context = context;
        this.navItems = items;
    }

    public void selectItem(int position) {
        this.selectedItemPosition = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return (navItems != null) ? navItems.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return navItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Holds the child views found once at inflation and reused through the row's tag.
     */
    private class NaviViewHolder {
        public TextView Title;
        public TextView advTitle;
        public TextView alertTitle;
        public TextView subTitle;
        public ImageView RightArrow;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        try {
            NaviViewHolder vh = null;
            if (v == null) {
                vh = new NaviViewHolder();
                // Passing the parent with false gives the row the parent's layout params without
                // attaching it.
                v = LayoutInflater.from(this.context).inflate(R.layout.navigation_list_item, parent, false);
                vh.Title = (TextView)v.findViewById(R.id.navigation_item_text);
                vh.advTitle = (TextView)v.findViewById(R.id.navigation_item_advtext);
                vh.alertTitle = (TextView)v.findViewById(R.id.navigation_item_alerttext);
                vh.subTitle = (TextView)v.findViewById(R.id.navigation_item_textsub);
                vh.RightArrow = (ImageView) v.findViewById(R.id.navigation_item_right_arrow);
                v.setTag(vh);

            } else {
                vh = (NaviViewHolder)v.getTag();
            }

            // _type must be non-null, since every branch below calls equalsIgnoreCase on it.
            final CO_NavigationItem navItem = (CO_NavigationItem)this.getItem(pos);
            if((navItem._type.equalsIgnoreCase("liveVideo")) || (navItem._type.equalsIgnoreCase("listen"))){
                vh.RightArrow.setImageResource(R.drawable.icon_play_more_videos);
                vh.alertTitle.setVisibility(View.GONE);
            } else if(navItem._type.equalsIgnoreCase("carplay")){
                vh.alertTitle.setVisibility(View.GONE);
                // The context must be a MainActivity here. Otherwise the cast throws, the catch
                // prints it, and the row stays partly bound.
                News12Application news12app = (News12Application) ((MainActivity)this.context).getApplication();
                if (news12app.getAudioStreamerPlaying()) {
                    vh.RightArrow
                            .setImageResource(R.drawable.icon_sidebar_audioon);
                } else {
                    vh.RightArrow
                            .setImageResource(R.drawable.icon_sidebar_audiooff);
                }

				Log.d("Sam", "playing: "+news12app.getAudioStreamerPlaying());
            } else if(navItem._type.equalsIgnoreCase("alerts")){
                // Clears the arrow image for alerts. Its visibility is still set at the end of the
                // method.
                vh.RightArrow.setImageResource(0);
                News12Application mApplication = (News12Application) this.context.getApplicationContext();
                // With 3 new followed articles, the badge shows "3". A count of 0 hides it and
                // clears its text.
                if( UAirship.isFlying() && mApplication.newFollowedArticlesCount() > 0 ){
                    vh.alertTitle.setVisibility(View.VISIBLE);
                    vh.alertTitle.setText("" + mApplication.newFollowedArticlesCount());
                } else{
                    vh.alertTitle.setVisibility(View.GONE);
                    vh.alertTitle.setText("");
                }
            } else {
                vh.alertTitle.setVisibility(View.GONE);
                vh.RightArrow.setImageResource(R.drawable.icon_chevron_arrow_sidebar_nav);
            }

            //devices older than Honeycomb get plain background colours
            if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                // A selected row is dark blue and other rows are light grey, but advertising rows
                // stay yellow whether selected or not.
                if (pos == selectedItemPosition) {
                    if (navItem._type.equalsIgnoreCase("advertising")) {
                        v.setBackgroundColor(this.context.getResources().getColor(R.color.yellow_sponsored));
                    } else {
                        v.setBackgroundColor(this.context.getResources().getColor(R.color.dark_blue_main));
                    }
                } else {
                    if (navItem._type.equalsIgnoreCase("advertising")) {
                        v.setBackgroundColor(this.context.getResources().getColor(R.color.yellow_sponsored));
                    } else {
                        v.setBackgroundColor(this.context.getResources().getColor(R.color.light_gray_bg));
                    }
                }
            } else {
                if (navItem._type.equalsIgnoreCase("advertising")) {
                    // Newer devices use drawable backgrounds and ignore selectedItemPosition.
                    v.setBackgroundResource(R.drawable.nav_item_background_advert);
                } else {
                    v.setBackgroundResource(R.drawable.nav_item_background);
                }
            }

		if(StaticUtils.getScreenDensity((Activity) context).equals("DENSITY_XXHIGH")){
		}

        if(navItem._type.equalsIgnoreCase("advertising")){
            vh.advTitle.setText(navItem._title);
            vh.advTitle.setVisibility(View.VISIBLE);
            // Advertising rows drop the minimum height to 0. Other titles get 32 dp, for example
            // 64 px at density 2.0.
            vh.advTitle.setMinHeight(0);
            vh.Title.setText("");
            vh.Title.setVisibility(View.GONE);
            vh.subTitle.setVisibility(View.VISIBLE);
        } else{
            vh.Title.setText(navItem._title);
            vh.Title.setVisibility(View.VISIBLE);
            vh.advTitle.setText("");
            vh.advTitle.setVisibility(View.GONE);
            vh.subTitle.setVisibility(View.GONE);
            vh.Title.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, v.getContext().getResources().getDisplayMetrics()));
        }

        // _subsections must be non-null. An empty list hides the arrow with INVISIBLE, which keeps
        // its space in the row, except on liveVideo, listen and carplay rows, which keep their icon.
        ArrayList<CO_NavigationItem> subsections = navItem._subsections;
        //we have to hide the "right arrow" for items without subsections
        vh.RightArrow.setVisibility((subsections.size() != 0 || navItem._type.equalsIgnoreCase("liveVideo") || navItem._type.equalsIgnoreCase("listen") || navItem._type.equalsIgnoreCase("carplay")) ? View.VISIBLE : View.INVISIBLE);
    } catch (Exception e) {
        // Failures are only printed. The row is returned as far as it was bound, or null if
        // inflation failed.
        e.printStackTrace();
    }
        return v;
    }
}
