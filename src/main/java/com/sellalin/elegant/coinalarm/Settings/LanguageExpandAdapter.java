/*
 * Offers a language choice in a single-group expandable list: the header shows the current
 * language's flag and name, and the children list every available language. Display names and
 * two-letter codes sit in parallel lists indexed alike, and selected_index ties the header to one
 * of them. The starting choice comes from SettingsModel; callers change it by index or code and
 * read the code back with getSelectedLanguageSymbol. Header clicks are handled here, resizing the
 * list by hand before expanding or collapsing it.
 */
package com.sellalin.elegant.coinalarm.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.elegant.coinalarm.R;

import java.util.ArrayList;

public class LanguageExpandAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener{
    Context cntx;
    /**
     * Parallel to menu_symbols: the name at index i belongs to the code at index i, so adding a
     * language means adding to both lists and to the flag checks below.
     */
    ArrayList<String> menu_options = new ArrayList<>();
    ArrayList<String> menu_symbols = new ArrayList<>();

    /**
     * Display name shown in the header; it keeps this empty value if no known code ever matched.
     */
    String selected_option = "";
    int selected_index = 0;
    int group_collapse_height = -1;

    public LanguageExpandAdapter(Context cntx){
        this.cntx = cntx;

        menu_options.add("English");
        menu_options.add("Русский");

        menu_symbols.add("en");
        menu_symbols.add("ru");

        // With an unknown code, selected_index stays 0 while the name stays empty.
        setSelectedLanguageSymbol(SettingsModel.getLanguageSymbol());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return menu_options.size();
    }

    @Override
    public Object getGroup(int i) {
        return selected_option;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {

        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.coin_expand_parent, viewGroup, false);
        }

        ImageView coinImage = convertView.findViewById(R.id.expand_coin_image);

        String symbol = menu_symbols.get(selected_index);

        coinImage.setVisibility(View.VISIBLE);
        // Only en and ru have flags; any other code leaves whatever image the recycled view
        // already held.
        if(symbol.equals("en"))
            coinImage.setImageResource(R.drawable.en_flag_small);
        else if(symbol.equals("ru"))
            coinImage.setImageResource(R.drawable.ru_flag_small);

        TextView textPrice = convertView.findViewById(R.id.expand_coin_parent_text);
        textPrice.setText(selected_option);

        return convertView;
    }

    @Override
    public Object getChild(int i, int i1) {
        return menu_options.get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        String option = (String) getChild(i, i1);

        if(option != null){
            if(convertView == null){
                LayoutInflater infalInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.coin_expand_child, viewGroup, false);
            }

            ImageView coinImage = convertView.findViewById(R.id.expand_coin_image);

            // Child flags follow the row index, while the header flag follows selected_index.
            String symbol = menu_symbols.get(i1);

            coinImage.setVisibility(View.VISIBLE);
            if(symbol.equals("en"))
                coinImage.setImageResource(R.drawable.en_flag_small);
            else if(symbol.equals("ru"))
                coinImage.setImageResource(R.drawable.ru_flag_small);

            TextView textPrice = convertView.findViewById(R.id.expand_coin_child_text);

            textPrice.setText(option);
        }

        return convertView;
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

        // Returning true consumes the click so the list never toggles the group on its own; the
        // collapsed height is recorded once, before the first expand enlarges the list.
        if(!expandableListView.isGroupExpanded(pos)){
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

    public void collapseList(ExpandableListView expandableListView, int pos){
        ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();

        layoutParams.height = group_collapse_height;
        expandableListView.collapseGroup(pos);
        expandableListView.collapseGroup(pos);
    }

    public void expandList(ExpandableListView expandableListView, int pos){
        View childView = getChildView(pos, 0, false, null, expandableListView);

        childView.measure(0, 0);
        int child_height = childView.getMeasuredHeight();

        // each row (group + children) takes the child height plus two dividers
        int listView_height = (child_height + expandableListView.getDividerHeight() * 2) * (getChildrenCount(pos)+1);
        // Worked example: 48 px rows, 2 px dividers and the 2 languages give (48 + 4) × 3 = 156,
        // plus 10 = 166 px.
        listView_height += 10;
        ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();

        layoutParams.height = listView_height;
        expandableListView.expandGroup(pos);
    }

    public void setSelectedIndex(int ind){
        selected_index = ind;
        // getChild ignores the group index and looks only at ind, so an ind outside 0..1 throws
        // here.
        selected_option = (String) getChild(0, selected_index);
    }

    /**
     * Nothing here writes the choice back to SettingsModel; callers read it out through this
     * method.
     */
    public String getSelectedLanguageSymbol(){
        return menu_symbols.get(selected_index);
    }

    public void setSelectedLanguageSymbol(String symbol){
        // Checks every code; with no match the current selection is left as it was.
        for(int i=0; i<menu_symbols.size(); i++){
            if(menu_symbols.get(i).equals(symbol))
                setSelectedIndex(i);
        }
    }
}
