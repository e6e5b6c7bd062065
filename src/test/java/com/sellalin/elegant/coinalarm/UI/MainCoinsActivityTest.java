package com.sellalin.elegant.coinalarm.UI;

import static com.sellalin.elegant.coinalarm.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainCoinsActivityTest {
    private DatabaseController db;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
    }

    @Test
    public void tabsFollowTheTickedExchangesAndListTheCoins() {
        MainCoinsActivity activity = Robolectric.buildActivity(MainCoinsActivity.class).setup().get();
        idleFor(1500);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        ListView list = activity.findViewById(R.id.coinsListView);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
