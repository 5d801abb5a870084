/*
 * Hosts the home screen's tabs: a TabHost shows only the tab icons, and a ViewPager shows each
 * tab's fragment. TabsAdapter builds one tab per TabInfo in enum order, leaving out INFO when the
 * hasInfoTab theme attribute is false. HomeTabListener keeps the TabHost and the pager in step in
 * both directions. The active tab's fragment, found by class through getFragmentByTabInfo, decides
 * the action bar menu and the title, gets unhandled menu clicks and gets the update broadcasts.
 * The current tab's tag is saved and restored across recreation, or taken from an intent extra.
 */
package com.valmelia.booking.lib.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.fragments.BaseFragment;
import com.valmelia.booking.lib.fragments.BookingsFragment;
import com.valmelia.booking.lib.fragments.InfoFragment;
import com.valmelia.booking.lib.fragments.OnUpdateReceiveListener;
import com.valmelia.booking.lib.fragments.ProfilesFragment;
import com.valmelia.booking.lib.fragments.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.fragments.favorites.FavouritesFragment;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.utils.LimitedList;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.annotations.MenuToTextMapping;
import com.valmelia.booking.lib.utils.navigation.NavigableFragment;
import com.valmelia.booking.lib.view.LabeledDrawable;

import java.util.ArrayList;

/**
 * The tabs switch the action bar menu between Book, Add, Confirm and Call. These mappings give
 * those menu items text labels, aligned RIGHT.
 */
@BActionBar(home = true)
@BReceiver({ BookingRequestFactory.ACTION_BOOKINGS_UPDATED, FavouritesFragment.ACTION_ADDRESS_UPDATED, ProfilesFragment.ACTION_CONTACT_UPDATED })
@MenuToTextMapping(menuItemIds = { R.id.menu_book, R.id.menu_call, R.id.menu_confirm, R.id.menu_add }, menuLabelIds = { R.string.book, R.string.info_menu_call, R.string.menu_done, R.string.favourite_add_action }, menuLabelAlign = { LabeledDrawable.RIGHT, LabeledDrawable.RIGHT, LabeledDrawable.RIGHT, LabeledDrawable.RIGHT } )
public class HomeActivity extends BaseActivity {
    public static final String EXTRA_BOOKINGS = "com.magenta.booking.android.extra.bookings";
    public static final String EXTRA_ACTIVE_TAB = "com.magenta.booking.android.extra.active_tab";

    // Each constant holds the theme attribute for its icon, its title string, a fallback action
    // bar menu and the fragment class it shows. The tab position is used directly as this enum's
    // ordinal, so the constant order must match the order in which tabs are added.
    public static enum TabInfo {
        BOOKINGS(R.attr.homeTabBookingsIcon, R.string.bookings_title, new MenuResource(false, R.menu.ab_book), BookingsFragment.class),
        FAVORITES(R.attr.homeTabFavouritesIcon, R.string.favourite_title, new MenuResource(false, R.menu.ab_add), FavouritesFragment.class),
        PROFILES(R.attr.homeTabProfilesIcon, R.string.details_title, new MenuResource(false, R.menu.ab_confirm), ProfilesFragment.class),
        INFO(R.attr.homeTabInfoIcon, R.string.info_title, new MenuResource(true, R.attr.actionBarMenuInfo), InfoFragment.class);

        private final int iconAttrId;
        /**
         * Not final: updateTitle overwrites it for BOOKINGS. Because enum constants are static,
         * the new value stays for the whole process, across activity instances.
         */
        private int titleId;
        private final Class viewClass;
        private Bundle args;
        private final MenuResource menuResource;

        TabInfo(int iconId, int title, MenuResource menuResource, Class viewClass) {
            this.iconAttrId = iconId;
            this.titleId = title;
            this.menuResource = menuResource;
            this.viewClass = viewClass;
        }

        private void setArgs(Bundle args) {
            this.args = args;
        }

        /**
         * When isAttribute is true, resourceId is a theme attribute that getOptionMenuId resolves
         * to a menu resource. Otherwise it is the menu resource itself.
         */
        private static class MenuResource {
            private final boolean isAttribute;
            private final int resourceId;

            private MenuResource(boolean isAttribute, int resourceId) {
                this.isAttribute = isAttribute;
                this.resourceId = resourceId;
            }
        }
    }

    private static final String CURRENT_TAB = "tab";

    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_home);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before any tabs are added to a TabHost that is found with
        // findViewById.
        mTabHost.setup();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost);
        viewPager.setAdapter(mTabsAdapter);

        // Tabs are added in enum order, and only the last constant, INFO, can be skipped. So tab
        // index i always equals TabInfo.values()[i].ordinal(), and getActiveTab and onPageSelected
        // depend on that.
        for (TabInfo tab : TabInfo.values()) {
            if (tab != TabInfo.INFO || Utilities.getBooleanAttr(this, R.attr.hasInfoTab, true)) {
                mTabsAdapter.addTab(tab);
            }
        }

        // One listener handles both directions: a tab click moves the pager, and a swipe moves the
        // tab.
        HomeTabListener tabListener = new HomeTabListener(this, mTabHost, viewPager);
        mTabHost.setOnTabChangedListener(tabListener);
        viewPager.setOnPageChangeListener(tabListener);
        
        postInitialize(savedInstanceState);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
    }

    /**
     * Called at the end of onCreate, once the tabs have been added.
     */
    protected void postInitialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // A saved tab tag takes priority over the intent extra. Tags are TabInfo names, so
        // EXTRA_ACTIVE_TAB must hold a value such as "FAVORITES".
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString(CURRENT_TAB));
        } else {
            String tabName = getIntent().getStringExtra(EXTRA_ACTIVE_TAB);
            if (tabName != null) {
                mTabHost.setCurrentTabByTag(tabName);
            }
        }
    }

    @Override
    protected int getOptionMenuId() {
        TabInfo tabInfo = getActiveTab();

        BaseFragment activeFragment = (BaseFragment) getFragmentByTabInfo(tabInfo);

        // A fragment can return -1, which is kept as is, or a menu id of its own. A return of 0,
        // or no fragment at all, falls back to the tab's own menu. For example, a BookingsFragment
        // that returns 0 gives R.menu.ab_book, and INFO resolves R.attr.actionBarMenuInfo from the
        // theme.
        int menuId = activeFragment == null ? 0 : activeFragment.getOptionsMenuId();

        switch (menuId) {
            case -1:
                menuId = -1;
                break;
            case 0:
                menuId = tabInfo.menuResource.isAttribute ? Utilities.getResourceIdByAttrId(this, tabInfo.menuResource.resourceId) : tabInfo.menuResource.resourceId;
                break;
            default:
                break;
        }

        return menuId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at the click. Only unhandled items go on to the
        // active tab's fragment.
        boolean handled = super.onOptionsItemSelected(item);

        if (!handled) {
            BaseFragment resumedFragment = (BaseFragment) getFragmentByTabInfo(getActiveTab());
            if (resumedFragment != null) {
                handled = resumedFragment.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected int getActionBarTitleId() {
        TabInfo activeTab = getActiveTab();
        
        // Runs before titleId is read, so the BOOKINGS title comes from the fragment's current
        // getTitleId rather than the enum default.
        updateTitle(activeTab);

        return activeTab == null ? -1 : activeTab.titleId;
    }

    protected void updateTitle(TabInfo activeTab) {
        if (activeTab == TabInfo.BOOKINGS) {
            Fragment fragment = getFragmentByTabInfo(activeTab);
            if (fragment != null && fragment instanceof BookingsFragment) {
                activeTab.titleId = ((BookingsFragment) fragment).getTitleId();
                ((BookingsFragment) fragment).changeTitleIcon();
            }
        } else {
            // Tabs other than BOOKINGS reset the logo to the theme's actionBarLogoIcon. This
            // undoes any icon set by BookingsFragment.changeTitleIcon.
            getSupportActionBar().setLogo(Utilities.getResourceIdByAttrId(this, R.attr.actionBarLogoIcon));
        }
    }

    private TabInfo getActiveTab() {
        // Returns null before onCreate has assigned mTabHost. Callers such as getActionBarTitleId
        // map that null to -1.
        return mTabHost != null ? TabInfo.values()[mTabHost.getCurrentTab()] : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_TAB, mTabHost.getCurrentTabTag());
    }

    @Override
    public void onReceiveUpdate(String action) {
        // Maps each action declared in @BReceiver to the tab that owns it. Unknown actions are
        // ignored, and so is a fragment that has not been created yet.
        TabInfo handler = null;
        if (BookingRequestFactory.ACTION_BOOKINGS_UPDATED.equals(action)) {
            handler = TabInfo.BOOKINGS;
        } else if (FavouritesFragment.ACTION_ADDRESS_UPDATED.equals(action)) {
            handler = TabInfo.FAVORITES;
        } else if (ProfilesFragment.ACTION_CONTACT_UPDATED.equals(action)) {
            handler = TabInfo.PROFILES;
        }

        if (handler != null) {
            Fragment fragment = getFragmentByTabInfo(handler);
            if (fragment != null && fragment instanceof OnUpdateReceiveListener) {
                ((OnUpdateReceiveListener) fragment).onReceiveUpdate(action);
            }
        }
    }

    // Scans the fragments the adapter has created and returns the first one whose class is the
    // tab's class or a subclass of it. Subclasses must match because getItem creates whatever
    // class the Injector returns. The result is null if that page has not been created.
    public Fragment getFragmentByTabInfo(TabInfo tabInfo) {
        Fragment result = null;

        for (Fragment fragment : mTabsAdapter.getFragments()) {
            if (fragment != null && tabInfo.viewClass.isAssignableFrom(fragment.getClass())) {
                result = fragment;
                break;
            }
        }
        return result;
    }

    private static class HomeTabListener implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

        private HomeActivity activity;

        private TabHost mTabHost;
        private ViewPager mViewPager;
        /**
         * Holds at most the last two selected fragments. onPageSelected reads index 0 as the newly
         * selected one and index 1 as the one before it.
         */
        private LimitedList<Fragment> lastTabs;

        public HomeTabListener(HomeActivity activity, TabHost tabHost, ViewPager pager) {
            this.activity = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            lastTabs = new LimitedList<Fragment>(2);
        }

        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            // The title and the options menu are rebuilt so that getActionBarTitleId and
            // getOptionMenuId run again for the new tab.
            activity.configureTitle();
            activity.invalidateOptionsMenu();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On the first selection index 1 may be empty, so previous can be null. The instanceof
            // checks then simply skip the callback.
            lastTabs.add(activity.getFragmentByTabInfo(TabInfo.values()[position]));

            Fragment next = lastTabs.get(0);
            Fragment previous = lastTabs.get(1);

            if (previous instanceof NavigableFragment) {
                ((NavigableFragment) previous).onSwitchToNext(next);
            }

            // Block focus on the tab widget's children while switching the current tab

            TabWidget widget = mTabHost.getTabWidget();

            // The old focusability is saved and restored, so blocking focus only lasts through the
            // setCurrentTab call.
            int oldFocusability = widget.getDescendantFocusability();

            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // This fires onTabChanged, which calls setCurrentItem with the position the pager
            // already shows.
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);

            // The outgoing fragment is told before the tab switch, and the incoming fragment after
            // it.
            if (next instanceof NavigableFragment) {
                ((NavigableFragment) next).onSwitchToMe(previous);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public static class TabsAdapter extends SimpleFragmentPagerAdapter {
        /**
         * Gives each TabHost tab a blank view with zero minimum size. The real page content is
         * drawn by the ViewPager, and the TabHost only shows indicators.
         */
        private static class DummyTabFactory implements TabHost.TabContentFactory {

            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }

        }

        private final SherlockFragmentActivity mContext;
        private final TabHost mTabHost;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        public TabsAdapter(FragmentActivity activity, TabHost tabHost) {
            super(activity.getSupportFragmentManager());
            // The cast assumes the caller is a SherlockFragmentActivity. HomeActivity passes
            // itself, and it meets that through BaseActivity.
            mContext = (SherlockFragmentActivity) activity;
            mTabHost = tabHost;
        }

        public void addTab(TabInfo tab) {
            // The tab tag is the enum name, which is what onSaveInstanceState stores and
            // setCurrentTabByTag looks up.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab.name());

            View tabIndicator = LayoutInflater.from(mContext).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);

            ImageView iconView = (ImageView) tabIndicator.findViewById(android.R.id.icon);
            iconView.setImageResource(Utilities.getResourceIdByAttrId(mContext, tab.iconAttrId));
            tabSpec.setIndicator(tabIndicator);
            tabSpec.setContent(new DummyTabFactory(mContext));
            // mTabs is updated before notifyDataSetChanged, so getCount already includes the new
            // tab when the pager refreshes.
            mTabs.add(tab);

            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = mTabs.get(position);
            // The Injector picks the concrete fragment class, which may be a subclass of
            // viewClass. Only its class name is used, so the fragment is rebuilt through
            // Fragment.instantiate with the tab's args.
            Class clazz = Injector.getInstance().inject(tabInfo.viewClass).getClass();
            return Fragment.instantiate(mContext, clazz.getName(), tabInfo.args);
        }
    }

}
