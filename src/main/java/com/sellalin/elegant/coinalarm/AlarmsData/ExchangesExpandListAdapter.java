/*
 * Backs a one-group expandable list used as an exchange picker over plain exchange names. The
 * header shows the chosen name, with a matching drawable when one exists, or else the title
 * string; each child row shows one name. onGroupClick sizes the ExpandableListView itself, saving
 * the collapsed height once and, on expand, computing a height from one measured child row. It
 * then returns false so the list's default click handling also runs.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;

import java.util.List;

public class ExchangesExpandListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener
{
    private Context cntx;
    private String menu_title = "Exchange name";
    private List<String> menu_options;
    int selected_child_index;
    int group_expand_height;
    /**
     * -1 means the collapsed height has not been captured yet; the first expand records it, and
     * collapseList restores it.
     */
    int group_collapse_height = -1;
    private String selected_option = null;

    public ExchangesExpandListAdapter(Context cntx, List<String> menu_options)
    {
        this.cntx = cntx;
        menu_title = cntx.getResources().getString(R.string.exchange_name);
        this.menu_options = menu_options;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int group_index)
    {
        return menu_options.size();
    }

    @Override
    public Object getGroup(int group_index)
    {
        return menu_title;
    }

    @Override
    public Object getChild(int group_index, int child_index)
    {
        // An index past the end returns null instead of throwing.
        if(child_index < menu_options.size())
        {
            return menu_options.get(child_index);
        }else {
            return null;
        }
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int group_index, int child_index) {
        return child_index;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group_index, boolean b, View view, ViewGroup viewGroup) {
        String needMenuTitle = menu_title;

        // A non-empty selection replaces the title text in the header.
        if (selected_option != null && !selected_option.isEmpty()){
            needMenuTitle = selected_option;
        }

        if(view == null)
        {
            LayoutInflater layout_inflater = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layout_inflater.inflate(R.layout.exchange_expand_parent, viewGroup, false);
        }

        ImageView exchangeIcon = view.findViewById(R.id.expand_coin_image);
        if (selected_option != null && !selected_option.isEmpty()) {
            // The drawable name is the selection with spaces removed and lowercased, e.g. "Some
            // Exchange" becomes "someexchange"; a result of -1 hides the icon. With no selection,
            // the icon's visibility is left as the layout or the previous bind set it.
            int resId = GFXUtils.getResId(selected_option.replace(" ", "").toLowerCase(), R.drawable.class);
            if (resId != -1) {
                exchangeIcon.setVisibility(ImageView.VISIBLE);
                exchangeIcon.setImageResource(resId);
            }
            else {
                exchangeIcon.setVisibility(ImageView.GONE);
            }
        }

        TextView parent_text_view = view.findViewById(R.id.expand_coin_parent_text);
        parent_text_view.setText(needMenuTitle);

        return view;
    }

    @Override
    public View getChildView(int group_index, int child_index, boolean b, View view, ViewGroup viewGroup) {

        String child_text = (String)getChild(group_index,child_index);
        // When the name is null, the given view is returned unchanged, which is null if nothing
        // was recycled.
        if(child_text != null) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.exchange_expand_child, viewGroup, false);
            }

            TextView child_text_view = view.findViewById(R.id.expand_coin_child_text);
            child_text_view.setText(child_text);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int group_index, long l)
    {
        // Only the first expand records the collapsed height, so later expands cannot overwrite it
        // with an expanded size.
        if(!expandableListView.isGroupExpanded(group_index)) {  // Если лист свернут, то нужно сохранить его свернутую высоту
            if(group_collapse_height == -1)
                group_collapse_height = expandableListView.getMeasuredHeight();
            expandList(expandableListView,group_index);
        }else{   // Если лист развернут, сворачиваем его
            collapseList(expandableListView,group_index);
        }

        return false; // Событие передаётся дальше для стандартной обработки
    }

    public void collapseList(ExpandableListView expandableListView, int group_index)
    {
        // The height is restored before the group folds, so the view returns to its first measured
        // collapsed size.
        expandableListView.getLayoutParams().height = group_collapse_height;
        expandableListView.collapseGroup(group_index);
        expandableListView.collapseGroup(group_index);
    }

    public void expandList(ExpandableListView expandableListView, int group_index)
    {
        // For index 0 of an empty list, getChildView returns the null view it was given: with no
        // option there is nothing to expand.
        View childLayout = getChildView(group_index, 0, false, null,expandableListView); // Возьмем любую вьюшку для дочерних элементов, чтобы узнать ее высоту
        if (childLayout == null)
            return;
        childLayout.measure(0, 0);
        int child_child_height = childLayout.getMeasuredHeight();
        // The height counts one more row than there are children. For example, 3 names with a 40
        // px row and a 2 px divider give (40 + 4) * 4 = 176 px.
        int new_group_expand_height =  (child_child_height + expandableListView.getDividerHeight() * 2) * (getChildrenCount(group_index) + 1);
        expandableListView.getLayoutParams().height = new_group_expand_height;
        expandableListView.expandGroup(group_index);
    }

    /**
     * The header shows a new selection the next time getGroupView binds it.
     */
    public void setSelectedOption(String selected_option) {
        this.selected_option = selected_option;
    }

    public String getSelectedOption() {
        return selected_option;
    }
}
