/*
 * Shows coin market pages, one swipeable page for each exchange that DatabaseController reports as
 * checked, with a tab strip, a search box, BTC/USDT pair buttons and four sortable column headers.
 * onCreateView binds the views and restores the pair choice from AppPreferences. onViewCreated
 * then builds the page adapter, links the tabs to the ViewPager and restores the sort header from
 * SettingsModel. Search text, sort taps and pair taps write shared static state (the
 * DatabaseController search filter, the SettingsModel sort fields and the DemoObjectFragment pair
 * symbol) and then rebuild or refresh the pages. Many fields are static, so the static helpers
 * here act through the most recently created instance and need its onCreateView to have run first.
 */
package com.sellalin.elegant.coinalarm.UI;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sellalin.elegant.coinalarm.ExchangeMarkets.ExchangePageAdapter;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.SettingsRepository;
import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Settings.SettingsModel;
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.Utils.TimeUtils;
import com.google.android.material.tabs.TabLayout;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;

import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * Built with a listener so that pair changes can ask the activity to refresh its exchange adapter;
 * the no-argument constructor leaves that listener null, and the pair button handlers check for
 * that.
 */
public class CoinsPagesListFragment extends Fragment {

    private static final String TAG = CoinsPagesListFragment.class.toString();

    // Tab views
    static TabLayout tabLayout;
    static TabHost.TabSpec[] tabSpecs;
    /**
     * Static, like the other view references here, so each one points at the view tree of the
     * instance that was created most recently.
     */
    static ViewPager viewPager;

    /**
     * This fragment's child fragment manager, which is handed to every ExchangePageAdapter built
     * here.
     */
    static FragmentManager fragmentManager;

    /**
     * Holds the local update time of the current exchange; page selection and updateAdapter
     * refresh it.
     */
    static TextView lastUpdateDate;
    static TextView priceColumnTextView;

    static boolean isBackgroundTaskActivated = false;

    /**
     * Other classes read it through getCurrExchangeType.
     */
    static String curr_exchange_name;  // name of the currently shown exchange

    /**
     * Maps each exchange name to its checked flag, and is reloaded from the database every time
     * the adapter is rebuilt.
     */
    static HashMap<String, Boolean> active_exchange_markets;

    /**
     * Outside code sets this to request updateTabHost on the next onResume; updateTabHost clears
     * it again.
     */
    public static boolean update_tab_host = false;
    /**
     * The next onResume clears this flag and takes no other action on it.
     */
    public static boolean is_change_language = false;

    int test_view_id;
    /**
     * Created in onViewCreated; until then updateAdapter skips its rebuild.
     */
    static DatabaseController dbController;
    /**
     * Market details of the exchange looked up most recently, used here only for its update time.
     */
    static ExchangeMarketTable currentExchangeTable;
    Menu toolbar_menu;

    LinearLayout selectedSortLinearLayout = null; // Current active Symbol, Price or Percent Linear Layout
    /**
     * Resolved in onViewCreated, so it is still 0 during onCreateView.
     */
    int selectedOnSurfaceColor; // Color for active Symbol, Price or Percent Linear Layout
    Button btcButton;
    Button usdtButton;
    boolean searchVisible = false;
    /**
     * The latest search text; every change also pushes it to DatabaseController as a static
     * filter.
     */
    String search_filter = "";

    LinearLayout symbolLinearLayout;
    LinearLayout priceBTCLinearLayout;
    LinearLayout priceUSDLinearLayout;
    LinearLayout percentLinearLayout;
    ImageView imageViewSymbol;
    ImageView imageViewPriceBTC;
    ImageView imageViewPriceUSD;
    ImageView imageViewPercent;

    /**
     * Set in onCreateView and read by the static toast helpers, rateApp and the button colouring,
     * so all of these need a view to have been created first.
     */
    static Context context;
    /**
     * Survives across instances: onViewCreated builds an adapter only when none exists, while
     * updateAdapter always replaces it with a fresh one.
     */
    static ExchangePageAdapter exchangePageAdapter;

    ViewGroup searchContainer;
    EditText searchEditText;

    ConstraintLayout rootLayout;

    /**
     * Starts at the full display width in pixels. It grows when onPageSelected scrolls the tab
     * strip to the right and resets to screenWidth when the strip scrolls back.
     */
    int tabHostWidth;
    int screenWidth;
    /**
     * The horizontal scroll offset that onPageSelected last animated onto tabLayout.
     */
    int tabHostCurrentScrollX = 0;

    // Determines which pair is selected
    // True - BTC, False - USDT
    boolean isBtcSelected = true;

    /**
     * Each change stores the text, publishes it as the static DatabaseController filter and
     * rebuilds the pages, so the filter applies on every keystroke and does not wait for Enter.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            search_filter = s.toString();
            DatabaseController.setSearchFilter(search_filter);
            updateAdapter();
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    Slide slide;
    /**
     * Attached to slide in onViewCreated. When the slide ends, it focuses the search field and,
     * only if focus was taken, asks the input method to show the keyboard.
     */
    Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) { }
        @Override
        public void onTransitionEnd(Transition transition) {
                if (searchEditText.requestFocus()) {
                    InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        @Override
        public void onTransitionCancel(Transition transition) { }
        @Override
        public void onTransitionPause(Transition transition) { }
        @Override
        public void onTransitionResume(Transition transition) { }
    };

    /**
     * Enter only hides the keyboard; returning false lets the EditText still handle the key
     * itself.
     */
    View.OnKeyListener searchInputKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER ) {
                hideSoftKeyboard();
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager attaches the
        // returned view.
        View root = inflater.inflate(R.layout.fragment_coins_pages, container, false);

        // Stored statically for the toast helpers, rateApp and updateButtonsColors.
        context = getContext();
        rootLayout = root.findViewById(R.id.coin_pages_layout);
        ActivityUtils.initBackgroundColor(rootLayout);
        priceColumnTextView = root.findViewById(R.id.priceColumnTextView);

        tabLayout = root.findViewById(R.id.tab_layout);
        searchEditText = root.findViewById(R.id.searchEditText);
        slide = new Slide(Gravity.TOP);
        searchContainer = root.findViewById(R.id.searchLinearLayout);
        viewPager = root.findViewById(R.id.viewPager);
        lastUpdateDate = root.findViewById(R.id.lastUpdateTextView);
        // Resources.getSystem() gives the metrics of the whole display, so both widths are the
        // screen width in pixels and not this fragment's width.
        tabHostWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // ---------------------------------------------------------------------
        // Linear Layouts for sorting: Symbol, Price BTC, Price USDT and 24H %
        symbolLinearLayout = root.findViewById(R.id.symbolLinearLayout);
        imageViewSymbol = root.findViewById(R.id.downArrow_symbol);
        priceBTCLinearLayout = root.findViewById(R.id.priceBTCLinearLayout);
        imageViewPriceBTC = root.findViewById(R.id.downArrow_priceBTC);
        priceUSDLinearLayout = root.findViewById(R.id.priceUSDLinearLayout);
        imageViewPriceUSD = root.findViewById(R.id.downArrow_priceUSD);
        percentLinearLayout = root.findViewById(R.id.percentLinearLayout);
        imageViewPercent = root.findViewById(R.id.downArrow_percent);

        // ---------------------------------------------------------------------
        // Pair buttons configuration
        btcButton = root.findViewById(R.id.btc_button);
        usdtButton = root.findViewById(R.id.usdt_button);

        // Each pair button saves the choice, recolours both buttons, sets the pair symbol on
        // DemoObjectFragment and, when a listener was given, asks it to update the exchange
        // adapter.
        btcButton.setOnClickListener(v -> {
            isBtcSelected = true;
            AppPreferences.getInstance().setIsBtcPairSelected(isBtcSelected);
            updateButtonsColors();
            DemoObjectFragment.setPairSymbol("BTC");
            if (exchangeUpdateListener != null) exchangeUpdateListener.updateExchangeAdapter();
        });

        usdtButton.setOnClickListener(v -> {
            isBtcSelected = false;
            AppPreferences.getInstance().setIsBtcPairSelected(isBtcSelected);
            updateButtonsColors();
            DemoObjectFragment.setPairSymbol("USDT");
            if (exchangeUpdateListener != null) exchangeUpdateListener.updateExchangeAdapter();
        });

        // Restores the saved pair in onCreateView, before onViewCreated builds the page adapter.
        isBtcSelected = AppPreferences.getInstance().getIsBtcPairSelected();
        DemoObjectFragment.setPairSymbol(AppPreferences.getInstance().getIsBtcPairSelected() ? "BTC" : "USDT");
        updateButtonsColors();

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sort header setup and the click handlers below depend on this colour.
        selectedOnSurfaceColor = getContext().getResources().getColor(R.color.selectedOnSurface);

        Log.d(TAG, "----------> call setToolbarTitle() #1");
        MainCoinsActivity.setToolbarTitle(R.string.coin_alarm,false);

        // Makes the tabs follow the adapter's pages; the extra listener added below also
        // smooth-scrolls the pager when a tab is tapped.
        tabLayout.setupWithViewPager(viewPager);
        searchEditText.setOnKeyListener( searchInputKeyListener );
        searchEditText.addTextChangedListener(searchTextWatcher);
        slide.addListener(transitionListener);

        // A new controller on each view creation; its list of checked exchanges decides which
        // pages exist.
        dbController = new DatabaseController(context);
        active_exchange_markets = dbController.getExchangesCheckedList();

        fragmentManager = getChildFragmentManager();

        // Reuses a static adapter that survives from an earlier view; only the first instance
        // creates one here.
        if (exchangePageAdapter == null) {
            exchangePageAdapter = new ExchangePageAdapter(fragmentManager, active_exchange_markets, exchangeUpdateListener);
        }

        viewPager.setAdapter(exchangePageAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // At present this only logs and clears update_tab_host.
        updateTabHost();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // called when tab selected
                Log.d(TAG, "-------> onTabSelected() pos = " + tab.getPosition());

                int pos = tab.getPosition();
                // Moves the pager to the tapped tab's index with smooth scrolling, which in turn
                // fires onPageSelected.
                viewPager.setCurrentItem(pos, true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // called when a tab is reselected
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // called when a tab is unselected
            }
        });

        // Rebuilds the pages so they apply the current filter and sort, and fills in the price
        // column title and the update time.
        updateAdapter();

        // --------------------------------------------------
        // Initialize Linear Sort Layouts with default images
        if (SettingsModel.isUpSort) {
            // Restores the header for the saved sort: only the chosen column's arrow is visible,
            // here pointing up, and its layout gets the highlight colour. A code that matches no
            // case leaves every header unhighlighted and selectedSortLinearLayout null, and the
            // click handlers check for null.
            switch (SettingsModel.sort_by_code) {
                case SettingsModel.SORT_BY_SYMBOL:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.VISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setBackgroundResource(R.drawable.up_arrow);
                    symbolLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = symbolLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PRICE_BTC:
                    imageViewPriceBTC.setVisibility(View.VISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceBTC.setBackgroundResource(R.drawable.up_arrow);
                    priceBTCLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = priceBTCLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PRICE_USD:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.VISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setBackgroundResource(R.drawable.up_arrow);
                    priceUSDLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = priceUSDLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PERCENT:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.VISIBLE);
                    imageViewPercent.setBackgroundResource(R.drawable.up_arrow);
                    percentLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = percentLinearLayout;
                    break;
            }
        } else {
            // Same as the block above, but with the down arrow because isUpSort is false.
            switch (SettingsModel.sort_by_code) {
                case SettingsModel.SORT_BY_SYMBOL:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.VISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setBackgroundResource(R.drawable.down_arrow);
                    symbolLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = symbolLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PRICE_BTC:
                    imageViewPriceBTC.setVisibility(View.VISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceBTC.setBackgroundResource(R.drawable.down_arrow);
                    priceBTCLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = priceBTCLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PRICE_USD:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.VISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setBackgroundResource(R.drawable.down_arrow);
                    priceUSDLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = priceUSDLinearLayout;
                    break;
                case SettingsModel.SORT_BY_PERCENT:
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.VISIBLE);
                    imageViewPercent.setBackgroundResource(R.drawable.down_arrow);
                    percentLinearLayout.setBackgroundColor(selectedOnSurfaceColor);
                    selectedSortLinearLayout = percentLinearLayout;
                    break;
            }
        }

        // ---------------------------------------------------------
        // Listeners for Symbol, Price BTC, Price USDT, 24H % sorting
        symbolLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous column's background before highlighting this one, so only
                // one column appears selected at a time.
                if (selectedSortLinearLayout != null) selectedSortLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectedSortLinearLayout = symbolLinearLayout;
                selectedSortLinearLayout.setBackgroundColor(selectedOnSurfaceColor);

                SettingsModel.sort_by_code = SettingsModel.SORT_BY_SYMBOL;
                // The direction flips on every tap, even when the tap switches from another
                // column. For example, with isUpSort true on price, tapping Symbol sorts by symbol
                // with isUpSort false and shows a down arrow.
                SettingsModel.isUpSort ^= true;

                if (SettingsModel.isUpSort) {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.VISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setBackgroundResource(R.drawable.up_arrow);
                } else {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.VISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setBackgroundResource(R.drawable.down_arrow);
                }

                // Rebuilds the pages so that the new SettingsModel sort takes effect.
                updateAdapter();
            }
        });

        // Same pattern as the symbol header, selecting the BTC price column.
        priceBTCLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSortLinearLayout != null) selectedSortLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectedSortLinearLayout = priceBTCLinearLayout;
                selectedSortLinearLayout.setBackgroundColor(selectedOnSurfaceColor);

                SettingsModel.sort_by_code = SettingsModel.SORT_BY_PRICE_BTC;
                SettingsModel.isUpSort ^= true;

                if (SettingsModel.isUpSort) {
                    imageViewPriceBTC.setVisibility(View.VISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceBTC.setBackgroundResource(R.drawable.up_arrow);
                } else {
                    imageViewPriceBTC.setVisibility(View.VISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceBTC.setBackgroundResource(R.drawable.down_arrow);
                }

                updateAdapter();
            }
        });

        // Same pattern, selecting the USD price column.
        priceUSDLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSortLinearLayout != null) selectedSortLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectedSortLinearLayout = priceUSDLinearLayout;
                selectedSortLinearLayout.setBackgroundColor(selectedOnSurfaceColor);

                SettingsModel.sort_by_code = SettingsModel.SORT_BY_PRICE_USD;
                SettingsModel.isUpSort ^= true;

                if (SettingsModel.isUpSort) {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.VISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setBackgroundResource(R.drawable.up_arrow);
                } else {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.VISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setBackgroundResource(R.drawable.down_arrow);
                }

                updateAdapter();
            }
        });

        // Same pattern, selecting the 24H percent column.
        percentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSortLinearLayout != null) selectedSortLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectedSortLinearLayout = percentLinearLayout;
                selectedSortLinearLayout.setBackgroundColor(selectedOnSurfaceColor);

                SettingsModel.sort_by_code = SettingsModel.SORT_BY_PERCENT;
                SettingsModel.isUpSort ^= true;

                if (SettingsModel.isUpSort) {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.VISIBLE);
                    imageViewPercent.setBackgroundResource(R.drawable.up_arrow);
                } else {
                    imageViewPriceBTC.setVisibility(View.INVISIBLE);
                    imageViewPriceUSD.setVisibility(View.INVISIBLE);
                    imageViewSymbol.setVisibility(View.INVISIBLE);
                    imageViewPercent.setVisibility(View.VISIBLE);
                    imageViewPercent.setBackgroundResource(R.drawable.down_arrow);
                }

                updateAdapter();
            }
        });
        updateSelectedTabColor();
    }

    private void updateSelectedTabColor() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observes with the view's lifecycle, so the observer is removed when the view is
        // destroyed and added again for a new view. A true value reapplies the theme background to
        // rootLayout.
        SettingsRepository.getInstance().getThemeChangedTrigger().observe(getViewLifecycleOwner(), isThemeChanged -> {
            Log.d(TAG, "----------> getThemeChangedTrigger.observe: isThemeChanged = " + isThemeChanged);
            if(isThemeChanged) ActivityUtils.initBackgroundColor(rootLayout);
        });
    }

    /**
     * When a page is selected, adjusts the tab strip's scroll and shows the update time of the
     * newly selected exchange.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Empty function */ }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "---------> onPageSelected() tabLayout.getSelectedTabPosition() = " + tabLayout.getSelectedTabPosition());
            // Estimates the tab's offset with a fixed tab width of 80 px. For example, on a 1080
            // px screen, page 14 gives 1120, which exceeds a tabHostWidth of 1080, so the strip
            // scrolls to 1120 and tabHostWidth becomes 2200.
            int tab_width = 80; // px
            int new_offset = position * tab_width;

            if (new_offset > tabHostWidth) {
                tabHostCurrentScrollX = new_offset;
                ObjectAnimator.ofInt(tabLayout, "scrollX", tabHostCurrentScrollX).setDuration(600).start();
                tabHostWidth += new_offset;
            }
            else if (new_offset < screenWidth && tabHostCurrentScrollX >= screenWidth) {
                // Reached when a page inside the first screen width is chosen after the strip was
                // scrolled past it. For example, page 2 gives 160 < 1080 while the scroll is 1120,
                // so the strip returns to 0 and tabHostWidth resets.
                tabHostCurrentScrollX = 0;
                ObjectAnimator.ofInt(tabLayout, "scrollX", tabHostCurrentScrollX).setDuration(600).start();
                tabHostWidth = screenWidth;
            }

            // Maps the tab layout's selected position, not the position argument, to an exchange
            // name through the adapter.
            curr_exchange_name = exchangePageAdapter.get_screen_type(tabLayout.getSelectedTabPosition());

            currentExchangeTable = dbController.getMarketDetails(curr_exchange_name);
            // A null update time leaves the previous text in place.
            DateTime update_date = currentExchangeTable.getUpdateDateLocal();
            if ( update_date != null )
                lastUpdateDate.setText(TimeUtils.convertDateTime(update_date));
        }

        @Override
        public void onPageScrollStateChanged(int state) { /* Empty function */}
    };

    SwipeRefreshLayout.OnRefreshListener refreshUpdateListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() { }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Lets outside code request a tab refresh that runs when this fragment returns to the
        // foreground.
        if (update_tab_host) updateTabHost();
        if (is_change_language) is_change_language = false;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Uses the window token of this fragment's root view, and does nothing when the view or the
     * context is gone.
     */
    private void hideSoftKeyboard() {
        View view = getView();
        if (view != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }}

    /**
     * Rebuilds the pages from scratch: it reloads the checked exchanges, creates and attaches a
     * new adapter, and restores the selected tab index. Search, sort and view setup all go through
     * it. It does nothing until both tabLayout and dbController exist.
     */
    public void updateAdapter() {
        if (tabLayout != null) {
            // Read before the adapter is replaced so that the same index can be restored
            // afterwards.
            int selectedTab = tabLayout.getSelectedTabPosition();
            Log.d(TAG, "-------------> updateAdapter() selectedTab = " + selectedTab);

            if(dbController != null) {
                active_exchange_markets = dbController.getExchangesCheckedList();
                exchangePageAdapter = new ExchangePageAdapter(fragmentManager, active_exchange_markets, exchangeUpdateListener);
                // Taken by index from the new adapter, so if the checked exchanges changed, the
                // same index may now name a different exchange.
                curr_exchange_name = exchangePageAdapter.get_screen_type(selectedTab);
                viewPager.invalidate();
                viewPager.refreshDrawableState();

                viewPager.setAdapter(exchangePageAdapter);

                viewPager.setCurrentItem(selectedTab);

                // USD (USDT, BTC) pair price column depends on current preference settings
                priceColumnTextView.setText(R.string.column_price_usd);
                // The column header becomes the price-column label, a space, and the base currency
                // symbol from SettingsModel.
                priceColumnTextView.setText(priceColumnTextView.getText() + " " + SettingsModel.getBaseCurrencySymbol());

                // The update time is looked up only for a non-null, non-empty exchange name.
                if(curr_exchange_name != null)
                    if (!curr_exchange_name.isEmpty()) {
                        currentExchangeTable = dbController.getMarketDetails(curr_exchange_name);
                        DateTime update_date = currentExchangeTable.getUpdateDateLocal();
                        if (update_date != null) lastUpdateDate.setText(TimeUtils.convertDateTime(update_date));
                    }
            }
        } else {
            Log.e(TAG, "-----------> tabLayout is null !");
        }
    }

    /**
     * Only logs and clears update_tab_host, so a raised flag produces one call from onResume.
     */
    public static void updateTabHost(){
        Log.d(TAG, "------------> updateTabHost()");
        update_tab_host = false;
    }

    // true if background task is started
    public static boolean getIsBackgroundTaskActivated(){
        return isBackgroundTaskActivated;
    }

    /**
     * Returns the exchange name last set by page selection or updateAdapter, and null before
     * either has run.
     */
    public static String getCurrExchangeType() {
        return curr_exchange_name;
    }

    /**
     * Uses the context saved by the latest onCreateView; the message is msg, a colon, then a
     * localized success string.
     */
    public static void showUpdateSuccessfully(String msg) {
        Toast.makeText(context, msg + ": " + context.getResources().getString(R.string.chart_updated_successfully), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows fun and err joined by a colon as a long toast, using the same static context.
     */
    public static void showUpdateError(String fun, String err) {
        Toast.makeText(context, fun + ": " + err, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens this package's store listing through the market scheme; if no activity handles that
     * scheme, it falls back to the Google Play web page.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the history once the user leaves
        // it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Notified after pair changes and passed to every adapter built here; null when the
     * no-argument constructor was used.
     */
    MainCoinsActivity.ExchangeUpdateListener exchangeUpdateListener;
    public CoinsPagesListFragment(MainCoinsActivity.ExchangeUpdateListener listener)
    {
        this.exchangeUpdateListener = listener;
    }
    /**
     * The framework needs a public no-argument constructor to recreate the fragment; an instance
     * made this way has no listener.
     */
    public CoinsPagesListFragment(){


    }

    // Method that updates the colors of the BTC/USDT buttons
    private void updateButtonsColors() {
        // The selected pair gets the active drawable and text colour and the other gets the
        // inactive ones, with the left-corner shape for BTC and the right-corner shape for USDT.
        if (isBtcSelected) {
            btcButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_corners_left_pair_button_active));
            usdtButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_corners_right_pair_button_inactive));
            btcButton.setTextColor(ContextCompat.getColor(context, R.color.bg_pair_text_active));
            usdtButton.setTextColor(ContextCompat.getColor(context, R.color.bg_pair_text_inactive));
        } else {
            btcButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_corners_left_pair_button_inactive));
            usdtButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_corners_right_pair_button_active));
            btcButton.setTextColor(ContextCompat.getColor(context, R.color.bg_pair_text_inactive));
            usdtButton.setTextColor(ContextCompat.getColor(context, R.color.bg_pair_text_active));
        }
    }
}
