/*
 * A pager adapter that makes one tab per enabled screen mode. In the constructor, the enabled mode
 * names are copied from the map, in its iteration order, into the front of an array. Each page is
 * a new DemoObjectFragment that receives the mode name under "object" and the shared update
 * listener, and the tab title is that same name.
 */
package com.sellalin.elegant.coinalarm.ExchangeMarkets;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sellalin.elegant.coinalarm.UI.DemoObjectFragment;
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity;

import java.util.HashMap;
import java.util.Map;

public class ExchangePageAdapter extends FragmentStatePagerAdapter
{
    String[] screen_names;
    int active_screens_count = 0;
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;


    public ExchangePageAdapter(FragmentManager fm, HashMap<String, Boolean> screenModes, MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener)
    {
        super(fm);
        this.exchangeUpdateListener = exchangeUpdateListener;
        // The array is sized to all modes, not just enabled ones. For example, 3 modes with 2
        // enabled give length 3 and a count of 2, and slot 2 stays null.
        screen_names = new String[screenModes.size()];

        for (Map.Entry<String, Boolean> pair : screenModes.entrySet()) {
            // Tab order follows the HashMap's entry iteration, so it is not the order in which the
            // modes were put into the map.
            if (pair.getValue()) { // Только включенные режиме будут отображены
                screen_names[active_screens_count] = pair.getKey();
                active_screens_count++;
            }
        }
    }

    @Override
    public Fragment getItem(int i)
    {    // Создаёт фрагмент для вкладки с нужным типом экрана
        // A new fragment is built on each call, and the pager state adapter calls this when a page
        // must be created.
        Fragment fragment = new DemoObjectFragment(exchangeUpdateListener);
        Bundle args = new Bundle();
        args.putString("object", get_screen_type(i));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return active_screens_count;
    }

    public String get_screen_type(int position) {
        // The bounds check uses the array length, so an out-of-range position yields an empty
        // screen type instead of an exception.
        if (position < 0 || position >= screen_names.length)
            return "";
        return screen_names[position];
    }

    @Override
    public CharSequence getPageTitle(int position)
    {   // Название буде отображаться во вкладке
        if (position < 0 || position >= screen_names.length) {
            // Out-of-range positions fall back to the base class's default title.
            return super.getPageTitle(position);
        }
        return screen_names[position];
    }
}
