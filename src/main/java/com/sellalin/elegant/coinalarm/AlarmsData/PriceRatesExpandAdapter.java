/*
 * A one-group expandable dropdown for picking a price currency: the header row shows the current
 * selection and the child rows list the option strings. The adapter is also its own group click
 * listener, and it sets the list view's layout height by hand before each expand and collapse. The
 * collapsed height is captured once, on the first expand, and reused for every later collapse. The
 * selection is stored as a plain string, so it can be set by value or by child index and mapped
 * back to an index with getSelectedIndex.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;

import java.util.ArrayList;

public class PriceRatesExpandAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

    /**
     * The three-argument constructor replaces this list with the caller's list reference, so later
     * changes the caller makes to that list show up as children here.
     */
    ArrayList<String> menu_options = new ArrayList<>();
    /**
     * Nothing checks that this value is in menu_options; when it is not there, getSelectedIndex
     * returns -1.
     */
    String selected_option;
    Context cntx;
    int group_collapse_height = -1; // -1 until the collapsed height is measured on the first expand

    public PriceRatesExpandAdapter(Context context, String selection, ArrayList<String> menu_options)
    {
        super();
        cntx = context;
        this.menu_options = menu_options;
        this.selected_option = selection;
    }

    /**
     * Builds the default options in a fixed order: USD, BTC, then EUR if enabled, then RUB if
     * either settings currency is RUB. For example, with enableEUR false and RUB as base currency
     * the list is [USD, BTC, RUB].
     */
    public PriceRatesExpandAdapter(Context context, String selection, boolean enableEUR)
    {
        super();
        cntx = context;
        menu_options.add("USD");
        menu_options.add("BTC");
        if (enableEUR)
            menu_options.add("EUR");
        if (SettingsModel.getBaseCurrencySymbol().equals("RUB") || SettingsModel.getSecondCurrencySymbol().equals("RUB"))
            menu_options.add("RUB");

        this.selected_option = selection;
    }

    @Override
    public int getGroupCount() {
        // There is only ever one group, so the groupPosition arguments below are ignored or always
        // 0.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return menu_options.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return selected_option;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menu_options.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across changes to the option list.
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.coin_expand_parent, parent, false);
        }

        // The header text is set on every call, so a new selection from setSelectedOption appears
        // the next time the group view is rebound.
        TextView header_text = convertView.findViewById(R.id.expand_coin_parent_text);
        header_text.setText(selected_option);

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String childString = (String) getChild(groupPosition, childPosition);

        // A null entry in the list skips inflation, and the convertView passed in is returned
        // unchanged, which may be null.
        if (childString != null)
        {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.coin_expand_child, parent, false);
            }

            TextView child_text = convertView.findViewById(R.id.expand_coin_child_text);
            child_text.setText(childString);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        //return must be false to make the indicator work otherwise you have to set this indicator yourself

        if (!parent.isGroupExpanded(groupPosition))
        {
            if (group_collapse_height == -1) // set the group default height only once for collapsing
                group_collapse_height = parent.getMeasuredHeight();
            expandList(parent, groupPosition);
        }
        else
        {
            collapseList(parent, groupPosition);
        }

        return false; // to have the indicator arrow working
    }

    public void collapseList(ExpandableListView list_obj, int g_pos)
    {
        // Restores the height measured before the first expand. If this runs before any expand,
        // the value is still -1, which as a layout height equals MATCH_PARENT.
        list_obj.getLayoutParams().height = group_collapse_height;
        list_obj.collapseGroup(g_pos);
        list_obj.collapseGroup(g_pos); // have to do this twice  !!!
    }

    public void expandList(ExpandableListView list_obj, int g_pos)
    {
        View childView = getChildView(g_pos, 0, false, null, list_obj); // measure the first child to compute the expanded height

        // A measure spec of 0 means UNSPECIFIED with size 0, so the child reports its natural
        // height.
        childView.measure(0, 0);
        // The code assumes every row is as tall as the first child, and the +1 adds a row for the
        // header. Example: a 40px child, a 1px divider and 3 options give (40 + 2) * 4 = 168px.
        int computed_expand_height = (childView.getMeasuredHeight()+list_obj.getDividerHeight()*2) * (getChildrenCount(g_pos)+1);

        list_obj.getLayoutParams().height = computed_expand_height;
        list_obj.expandGroup(g_pos);
    }



    public void setSelectedOption (String option_name)
    {
        selected_option = option_name;
    }

    public void setSelectedOption (int option_pos)
    {
        // An out-of-range index leaves the previous selection unchanged.
        if (option_pos >= 0 && option_pos < menu_options.size()) // statement to avoid application crash
            selected_option = (String) getChild(0, option_pos);
    }

    public String getSelectedOption()
    {
        return selected_option;
    }

    public int getSelectedIndex()
    {
        // A linear search for the first equal entry. A null or unlisted selection never matches,
        // so the method returns -1.
        for (int i = 0; i < menu_options.size(); i++) {
            if (menu_options.get(i).equals(selected_option))
                return i;
        }

        return -1;
    }

}
