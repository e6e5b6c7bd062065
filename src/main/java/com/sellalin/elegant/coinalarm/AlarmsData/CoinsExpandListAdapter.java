/*
 * Backs a one-group expandable list used as a coin picker. The single header shows a title or the
 * chosen coin with its pair symbol, and each child row shows one CoinTable's symbol and pair with
 * its icon. Icons load by reading the icon version from the config table on the disk executor and
 * handing the view to GFXUtils.DownloadCoinIcon. onGroupClick takes over expanding and collapsing
 * and resizes the ExpandableListView itself: it saves the collapsed height once and, on expand,
 * sets a height computed from one measured child row.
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

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.AppExecutors;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;

import java.util.List;

public class CoinsExpandListAdapter extends BaseExpandableListAdapter  implements ExpandableListView.OnGroupClickListener
{
    private static final String TAG = CoinsExpandListAdapter.class.getSimpleName();
    private Context cntx;
    private String menu_title = "Coin name";
    private List<CoinTable> menu_options;
    int group_expand_height;
    /**
     * -1 means the collapsed height has not been captured yet. The first expand records it, and
     * every collapse restores it.
     */
    int group_collapse_height = -1;
    String search_filter = "";
    private String selected_option = null;
    private String pair_symbol = null;
    /**
     * This is remembered on the first group click so that collapse() can fold the list without a
     * view reference; until then collapse() does nothing.
     */
    ExpandableListView parent = null;
    DatabaseController dbController;
    AppExecutors appExecutors = null;


    public CoinsExpandListAdapter(Context cntx, List<CoinTable> coins_list, DatabaseController dbController)
    {
        this.cntx = cntx;
        menu_title = cntx.getResources().getString(R.string.coin_name);
        menu_options = coins_list;
        this.dbController = dbController;
        appExecutors = AppExecutors.getInstanse();
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group, and the child methods use menu_options whatever group
        // index they receive.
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
        // An index past the end returns null instead of throwing, and getChildView then leaves
        // that row unfilled.
        if(child_index < getChildrenCount(0))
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
        // Ids are plain positions, so they are not stable across list changes.
        return false;
    }

    @Override
    public View getGroupView(int group_index, boolean b, View view, ViewGroup viewGroup) {
        String needMenuTitle = menu_title;

        if(view == null)
        {
            LayoutInflater layout_inflater = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layout_inflater.inflate(R.layout.coin_expand_parent, viewGroup, false);
        }

        ImageView coinIcon = view.findViewById(R.id.expand_coin_image);
        TextView parent_text_view = view.findViewById(R.id.expand_coin_parent_text);

        // With a selection, the header reads e.g. "BTC - USDT" and loads that coin's icon; without
        // one it shows the title and hides the icon.
        if (selected_option != null && !selected_option.isEmpty()) {
            needMenuTitle = selected_option + " - " + pair_symbol;
            String coinName = selected_option.toLowerCase();
            String url = "https://icons.example/coin_icons_v2/" + coinName + ".png";
            coinIcon.setVisibility(ImageView.VISIBLE);
            AppExecutors.getInstanse().getDiskIO().execute(() -> {
                int iconVersion = Integer.parseInt(dbController.getAppConfigTable("CONFIG_ICON_VERSION").getValue());
                GFXUtils.DownloadCoinIcon(coinName, url, iconVersion, dbController, AppExecutors.getInstanse(), coinIcon);
            });
        }
        else {
            coinIcon.setVisibility(ImageView.GONE);
        }

        parent_text_view.setText(needMenuTitle);

        return view;
    }

    @Override
    public View getChildView(int group_index, int child_index, boolean b, View view, ViewGroup viewGroup) {

        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.coin_expand_child, viewGroup, false);
        }

        CoinTable currentCoin = (CoinTable) getChild(group_index, child_index);
        if(currentCoin != null)
        {
            // Установка данных в разметку
            String child_text = currentCoin.getSymbol() + " - " + currentCoin.getPairSymbol();

            ImageView coinIcon = view.findViewById(R.id.expand_coin_image);
            TextView child_text_view = view.findViewById(R.id.expand_coin_child_text);

            String coinName = currentCoin.getSymbol().toLowerCase();
            String url = "https://icons.example/coin_icons_v2/" + coinName + ".png";
            // Every child row shows its icon and starts a load for its own symbol.
            coinIcon.setVisibility(ImageView.VISIBLE);
            // a recycled row shows the placeholder, not the previous coin's icon, until this one loads
            coinIcon.setImageResource(R.drawable.ic_placeholder);
            AppExecutors.getInstanse().getDiskIO().execute(() -> {
                int iconVersion = Integer.parseInt(dbController.getAppConfigTable("CONFIG_ICON_VERSION").getValue());
                GFXUtils.DownloadCoinIcon(coinName, url, iconVersion, dbController, AppExecutors.getInstanse(), coinIcon);
            });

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
        // With an empty coin list the click is consumed without expanding, so the header does
        // nothing.
        if (getChildrenCount(group_index) == 0) {
            return true;
        }
        // Save parent
        if (parent == null) {
            parent = expandableListView;
        }

        if(!expandableListView.isGroupExpanded(group_index)) {  // Если лист свернут, то нужно сохранить его свернутую высоту
            if(group_collapse_height == -1)
                group_collapse_height = expandableListView.getMeasuredHeight();
            expandList(expandableListView,group_index);
        }else{   // Если лист развернут, сворачиваем его
            collapseList(expandableListView,group_index);
        }

        return true; // Означает, что это событие уже обработано и не нужно его обрабатывать дальше
    }

    public void collapseList(ExpandableListView expandableListView, int group_index)
    {
        // The height is set back to the saved collapsed size before the group folds, so the view
        // shrinks to what it measured before the first expand.
        expandableListView.getLayoutParams().height = group_collapse_height;
        expandableListView.collapseGroup(group_index);
        expandableListView.collapseGroup(group_index);
    }

    public void collapse() {
        if (parent != null) {
            // This does the same as collapseList, for group 0 only, on the list remembered in
            // onGroupClick.
            parent.getLayoutParams().height = group_collapse_height;
            parent.collapseGroup(0);
            parent.collapseGroup(0);
        }

    }

    public void expandList(ExpandableListView expandableListView, int group_index)
    {
        // Example: 5 children with a 40 px row and a 2 px divider give (40 + 2*2) * 5 = 220 px. A
        // single child is counted as two, giving (40 + 4) * 2 = 88 px.
        int child_size = getChildrenCount(group_index);
        if(child_size > 0) {
            if(child_size == 1) // При одном элементе высота рассчитывается как для двух
                child_size += 1;

            // A throwaway row for child 0 is built only to measure its height; building it also
            // starts an icon load on the disk executor.
            View childLayout = getChildView(group_index, 0, false, null,expandableListView); // Возьмем любую вьюшку для дочерних элементов, чтобы узнать ее высоту

            // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both dimensions, so the row
            // reports its natural height.
            childLayout.measure(0, 0);

            int child_child_height = childLayout.getMeasuredHeight();
            int new_group_expand_height =  (child_child_height + expandableListView.getDividerHeight() * 2) * child_size;

            expandableListView.getLayoutParams().height = new_group_expand_height;
            expandableListView.expandGroup(group_index);
        }
    }

    /**
     * pair_symbol is shown only alongside a non-empty selected_option, in the form "symbol -
     * pair".
     */
    public void setSelectedOption(String selected_option, String pair_symbol) {
        this.selected_option = selected_option;
        this.pair_symbol = pair_symbol;
    }

    /**
     * The new list drives the child count, the child rows and the next expand height.
     */
    public void setCoinsList(List<CoinTable> coins_list) {
        menu_options = coins_list;
    }

    public String getSelectedOption() {
        return selected_option;
    }


}
