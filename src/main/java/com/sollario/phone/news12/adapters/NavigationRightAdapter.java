/*
 * Supplies the rows of a navigation list, where each row shows one item's title in an inflated
 * layout. Each new row gets a NaviViewHolder, stored as the row's tag, that holds its TextView.
 * selectItem records a position that getView compares against to colour the rows, but only on API
 * level 10 or lower. On newer levels the text colour is left to the layout. changeItems and
 * emptyMe swap the backing list without calling notifyDataSetChanged, so the list redraws only
 * when the caller triggers it.
 */
package com.sollario.phone.news12.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.sollario.phone.news12.StaticUtils;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class NavigationRightAdapter extends BaseAdapter {
    /**
     * -1 matches no row position, so until selectItem is called every row gets the light gray
     * colour on old platforms.
     */
    private int selectedItemPosition = -1;
    private ArrayList<CO_NavigationItem> navItems;//Navigation Items Collection
    private Context context;

    /**
     * Only stores the position; a row picks it up the next time getView binds it.
     */
    public void selectItem(int position){
        selectedItemPosition = position;
    }

    public NavigationRightAdapter(Context c, ArrayList<CO_NavigationItem> navItems){
        context = c;
        this.navItems = navItems;
    }

    @Override
    public int getCount(){return navItems.size();}

    @Override
    public Object getItem(int pos){
        return navItems.get(pos);
    }

    @Override
    public long getItemId(int pos){
        return 0;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent){
        NaviViewHolder holder = null;

        // A recycled row already carries its holder in the tag, so only new rows are inflated and
        // searched for the TextView.
        View row = cv;
        if(row == null){
            holder = new NaviViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.navigation_right_list_item, parent, false);

            holder.Title = (TextView)row.findViewById(R.id.navigation_item_text);

            row.setTag(holder);
        }
        else{
            holder = (NaviViewHolder)row.getTag();
        }
        CO_NavigationItem navItem = (CO_NavigationItem)getItem(pos);

        holder.Title.setText(navItem._title);
        if(StaticUtils.getScreenDensity((Activity)context).equals("DENSITY_XXHIGH")){

        }

        // highlight the selected item on old platform versions only
        if((Build.VERSION.SDK_INT <= 10)){
            // Both branches set a colour, so a recycled row that was highlighted before is reset
            // when it shows another item.
            if(pos == selectedItemPosition){
                holder.Title.setTextColor(context.getResources().getColor(R.color.news12_yellow));
            }
            else{
                holder.Title.setTextColor(context.getResources().getColor(R.color.light_gray_bg));
            }
        }
        return row;
    }

    private class NaviViewHolder{
        public TextView Title;
    }

    /**
     * Keeps the caller's list reference itself; later changes the caller makes to that list show
     * on the next redraw.
     */
    public void changeItems(ArrayList<CO_NavigationItem> newItemsList){
        navItems = newItemsList;
    }

    public void emptyMe(){
        navItems = new ArrayList<CO_NavigationItem>();
    }

}
