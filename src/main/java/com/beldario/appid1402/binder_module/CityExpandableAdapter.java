/*
 * Feeds an ExpandableListView with a two-level list of groups and the cities under them, built
 * from caller-supplied lists of string maps. Group rows show the "groupName" value from groups,
 * and child rows show "cityName" from children. children must be indexed in parallel with groups,
 * so that children.get(g) holds the cities of group g. Both row kinds are inflated from the same
 * list-item layout, and recycled views are only rebound, not rebuilt. The lists are held by
 * reference, so a caller that changes them must call notifyDataSetChanged itself.
 */
package com.beldario.appid1402.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter extends BaseExpandableListAdapter{

    Context context;
	ArrayList<Map<String, String>> groups;
	/**
	 * Holds one inner list per group, at the same index as that group's entry in groups; if the
	 * outer list is shorter, getChildrenCount throws for the later groups.
	 */
	ArrayList<ArrayList<Map<String, String>>> children;
	ArrayList<Map<String, String>> extras;

    public CityExpandableAdapter(Context context, ArrayList<Map<String, String>> groups,
                                 ArrayList<ArrayList<Map<String, String>>> children, ArrayList<Map<String, String>> extras) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.extras = extras;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map<String, String> item = children.get(groupPosition).get(childPosition);
        return item;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is acceptable only because hasStableIds reports false.
        return childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View view, ViewGroup parent) {
        // A null view means there is nothing to recycle, so a new row is inflated; parent supplies
        // its layout params, but the row is not attached here because the list view adds it
        // itself.
        if (view == null) {
                LayoutInflater layoutInlater = 
                                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInlater.inflate(R.layout.standart_listview_item, parent, false);
        }
        Map<String, String> childItem = children.get(groupPosition).get(childPosition);
        TextView text = (TextView) view.findViewById(R.id.standart_listview_item_text);
        text.setText(childItem.get("cityName"));
        return view;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return children.get(groupPosition);
        
    }
    
    @Override
    public int getGroupCount() {
        return groups.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {
        if (view == null) {
                LayoutInflater layoutInlater = 
                                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInlater.inflate(R.layout.standart_listview_item, parent, false);
        }
        Map<String, String> item = groups.get(groupPosition);
        TextView text = (TextView) view.findViewById(R.id.standart_listview_item_text);
        text.setText(item.get("groupName"));
        ImageView icon = (ImageView) view.findViewById(R.id.standart_listview_item_icon);
        // Group rows set the icon visible on every bind, while child rows leave it untouched.
        icon.setVisibility(View.VISIBLE);
                    if(isExpanded) {
                        icon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
                    } else {
                        icon.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
                    }
        return view;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
}
