/*
 * Shows the entries of a name-to-Boolean map as checkbox rows under a single header, and writes
 * each row click straight back into that map. In single-select mode, the last checked row and its
 * name are remembered so that checking another row can clear it. The adapter also handles header
 * clicks itself, resizing the list by hand. On expand, the list is given a height computed from
 * one measured row. On collapse, it gets back the height recorded on the first expand.
 */
package com.sellalin.elegant.coinalarm.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellalin.elegant.coinalarm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangesCheckListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private Context cntx;
    /**
     * Copy of the map's keys taken once in the constructor, in the map's iteration order; it fixes
     * the row order and count, so keys added to the map later get no row.
     */
    private ArrayList<String> menu_options;
    /**
     * Held by reference, not copied: clicks write new states into the caller's map, and
     * getCheckedOptions hands that same map back.
     */
    private HashMap<String, Boolean> checked_options;
    private String selected_option = null;
    private String title_string;

    boolean isOnlyOneSelectable = false;
    int title_string_id;

    /**
     * Read only in single-select mode; when true, clicking the checked row may uncheck it, leaving
     * no option selected.
     */
    boolean isNoOptionCanBeSelected = false;

    int selected_child_index;
    /**
     * Stays -1 until the first expand records the list's measured height, which collapseList later
     * restores.
     */
    int group_collapse_height = -1;

    /**
     * The remembered checked row, set while rows are drawn and on each click, so a single-select
     * click can uncheck the previous box directly.
     */
    CheckBox lastSelectedCheckBox;
    String lastSelectedExchangeName = "";

    public ExchangesCheckListAdapter(Context ctx, HashMap<String, Boolean> checked_options, boolean isOnlyOneSelectable,
                                     int exchanges_title_id){
        cntx = ctx;
        // getGroup returns this string, while the header view shows title_string_id.
        title_string = cntx.getResources().getString(R.string.settings_choose_exchanges);
        this.checked_options = checked_options;
        this.isOnlyOneSelectable = isOnlyOneSelectable;
        title_string_id = exchanges_title_id;
        this.menu_options =  new ArrayList<>(this.checked_options.keySet());
    }

    public void updateTitle(int res_id) {
        title_string = cntx.getResources().getString(res_id);
        title_string_id = res_id;
    }

    @Override
    public Object getChild(int i, int i1) {
        return menu_options.get(i1);
    }

    public HashMap<String, Boolean> getCheckedOptions(){
        return this.checked_options;
    }

    /**
     * Key order is the HashMap's, so with several checked entries which one comes back is not
     * fixed; an empty string means none is checked.
     */
    public String getFirstCheckedOption(){
        for(String k : checked_options.keySet()){
            if(checked_options.get(k))
                return k;
        }

        return "";
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {

        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.coin_expand_parent, viewGroup, false);
        }

        TextView textPrice = convertView.findViewById(R.id.expand_coin_parent_text);
        // The header text comes from exchanges_title_id, or from the id given to updateTitle.
        textPrice.setText(title_string_id);

        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        String child_option = (String) getChild(i, i1);

        if(child_option != null){
            if(convertView == null){
                LayoutInflater infalInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.exchanges_check_row, viewGroup, false);
            }

            CheckBox exchangeCheck = convertView.findViewById(R.id.exchangeCheckBox);

            // With neither focus nor clicks on the checkbox, touches reach the row and arrive at
            // onChildClick, which flips the box itself.
            exchangeCheck.setFocusable(false);
            exchangeCheck.setText(child_option);

            exchangeCheck.setClickable(false);

            // A null map value leaves a recycled checkbox showing its old state; because rows are
            // drawn in order, the last checked row drawn becomes the remembered one.
            if(checked_options.get(child_option) != null){
                exchangeCheck.setChecked(checked_options.get(child_option));
                if(checked_options.get(child_option)){
                    lastSelectedExchangeName = child_option;
                    lastSelectedCheckBox = exchangeCheck;
                }
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {
        return menu_options.size();
    }

    @Override
    public Object getGroup(int i) {
        return title_string;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long id) {

        // Returning true below consumes the click, so the list never toggles the group on its own;
        // expand and collapse happen only through these helpers, together with the height change.
        if(!expandableListView.isGroupExpanded(pos)){
            // Captured once, before expandList enlarges the list, so it holds the collapsed
            // height.
            if(group_collapse_height == -1){
                group_collapse_height = expandableListView.getMeasuredHeight();
            }

            expandList(expandableListView, pos);
        }
        else{
            collapseList(expandableListView, pos);
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int gpos, int ipos, long l) {
        String child_option = (String) getChild(gpos, ipos);

        CheckBox checkbox = view.findViewById(R.id.exchangeCheckBox);

        boolean new_state = !checkbox.isChecked();

        if(isOnlyOneSelectable) {
            // A checked row stays checked when clicked unless isNoOptionCanBeSelected is set; an
            // unchecked row is always checked. A name whose map value is null would throw when
            // unboxed here.
            if (!checked_options.get(child_option) || isNoOptionCanBeSelected) {
                checkbox.setChecked(new_state);

                checked_options.remove(child_option);
                checked_options.put(child_option, new_state);
            }
        }
        else{
            checkbox.setChecked(new_state);

            checked_options.remove(child_option);
            checked_options.put(child_option, new_state);
        }

        // Example with rows a and b, a remembered as checked: clicking b checks b, then unchecks a
        // in both view and map, and b becomes the remembered row.
        if(!lastSelectedExchangeName.equals(child_option) && isOnlyOneSelectable){
            if(lastSelectedCheckBox != null) {
                lastSelectedCheckBox.setChecked(false);
                checked_options.remove(lastSelectedExchangeName);
                checked_options.put(lastSelectedExchangeName, false);
            }
        }

        lastSelectedCheckBox = checkbox;
        lastSelectedExchangeName = child_option;

        return true;
    }

    public void collapseList(ExpandableListView expandableListView, int pos){
        ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();

        layoutParams.height = group_collapse_height;
        expandableListView.collapseGroup(pos);
        expandableListView.collapseGroup(pos);
    }

    public void expandList(ExpandableListView expandableListView, int pos){
        // A fresh first row is built and measured with unspecified specs only to learn one row's
        // natural height.
        View childView = getChildView(pos, 0, false, null, expandableListView);
        childView.measure(0, 0);
        int child_height = childView.getMeasuredHeight();

        // each row (group + children) takes the child height plus two dividers
        int listView_height = (child_height + expandableListView.getDividerHeight() * 2) * (getChildrenCount(pos)+1);
        // Worked example: 48 px rows, 2 px dividers and 3 options give (48 + 4) × 4 = 208, plus 10
        // = 218 px.
        listView_height += 10;
        ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();

        layoutParams.height = listView_height;
        expandableListView.expandGroup(pos);
    }

    public void setIsNoOptionCanBeSelected(boolean isNoOptionCanBeSelected){
        this.isNoOptionCanBeSelected = isNoOptionCanBeSelected;
    }
}
