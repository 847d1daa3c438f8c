/*
 * Shows alert groups (CO_UAItem) in an expandable list, each expanding to its tags (CO_UATag).
 * Each child row has a switch that is checked when its tag is in mUserTags, enabled according to
 * mChecksEnabled, and wired to mOnCheckedChangeListener with the tag string attached. mUaItems
 * must be set before the list asks for counts, because the count methods read it without a null
 * check. The first group's name is drawn in a fixed colour; the other groups use the layout's own
 * text colour.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_UAItem;
import com.example.news12volleydownloader.customobjects.CO_UATag;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Adapter_AlertsManage extends BaseExpandableListAdapter {
    public Context mContext;
    public ArrayList<CO_UAItem> mUaItems;
    public boolean mChecksEnabled = false;

    public Adapter_AlertsManage(Context mContext) {
        this.mContext  = mContext;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public int getGroupCount() {return mUaItems.size() > 0 ? mUaItems.size() : 0; }
    @Override
    public Object getGroup(int groupPosition) {
        return mUaItems.get(groupPosition);
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_alertgroup, parent, false);
            TextView newGroupTxt = (TextView) convertView.findViewById(R.id.alertlistitem_group);
            // The layout's original text colours are stored in the tag once, on first inflation.
            // Groups other than 0 restore them, so a recycled view does not keep the first group's
            // colour.
            newGroupTxt.setTag(newGroupTxt.getTextColors());
        }
        CO_UAItem groupItem = (CO_UAItem) getGroup(groupPosition);
        TextView mGroupTxt = (TextView) convertView.findViewById(R.id.alertlistitem_group);
        mGroupTxt.setText(groupItem.name);

        ImageView mGroupImg = (ImageView) convertView.findViewById(R.id.alertlistitem_groupimg);
        if(isExpanded){
            mGroupImg.setImageResource(R.drawable.arrow_black_up);
        }else{
            mGroupImg.setImageResource(R.drawable.arrow_black_down);
        }

        // Only the first group gets this colour. Other groups get the layout's original text colour.
        if(groupPosition == 0){
            mGroupTxt.setTextColor(mContext.getResources().getColor(R.color.red_remove));
        }else{
            mGroupTxt.setTextColor((ColorStateList) mGroupTxt.getTag());
        }
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override
    public int getChildrenCount(int groupPosition) { return mUaItems.get(groupPosition).tagList.size() > 0 ? mUaItems.get(groupPosition).tagList.size() : 0; }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mUaItems.get(groupPosition).tagList.get(childPosition);
    }
    @Override
    public View getChildView(int groupPos, int childPos, boolean isLast,
                             View convertView, ViewGroup parent) {
        try{
            // A new view is inflated every time and convertView is ignored. No switch state
            // carries over, which is why setChecked is only ever called with true.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_alertchild, parent, false);
            CO_UATag groupTxt = (CO_UATag) getChild(groupPos, childPos);
            TextView mGroupTxt = (TextView) convertView.findViewById(R.id.alertlistitem_childtitle);
            mGroupTxt.setText(groupTxt.region);

            Switch mChildSwitch = (Switch) convertView.findViewById(R.id.alertlistitem_childswitch);
            // The listener is detached before setChecked, so binding a checked tag does not fire
            // the callback.
            mChildSwitch.setOnCheckedChangeListener(null);
            // Stores the tag string on the switch, under alertsua_tagalert, for the shared
            // listener to read.
            mChildSwitch.setTag(R.id.alertsua_tagalert, groupTxt.tag);
            mChildSwitch.setEnabled(mChecksEnabled);

            if(mUserTags.contains(groupTxt.tag)) mChildSwitch.setChecked(true);
            mChildSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

        }catch(Exception e){e.printStackTrace();}

        return convertView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    public ArrayList<String> mUserTags = null;
}
