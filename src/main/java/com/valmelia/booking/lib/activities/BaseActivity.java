/*
 * Base screen that the other activities extend for shared plumbing. onCreate turns on the
 * indeterminate progress feature and reads the class's BActionBar to enable the up button. It then
 * calls initialize, which subclasses override once layout and injection are done. The options menu
 * comes from BActionBar, and MenuToTextMapping can draw text into the item icons. While the screen
 * is resumed, local broadcasts whose actions are listed in BReceiver reach onReceiveUpdate.
 * Requests go through the injected RequestManager, and dialogs are added and found again by their
 * class name used as the fragment tag.
 */
package com.valmelia.booking.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.valmelia.booking.lib.network.datadroid.requestmanager.Request;
import com.valmelia.booking.lib.network.datadroid.requestmanager.RequestManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.annotations.MenuToTextMapping;
import com.valmelia.booking.lib.utils.navigation.NavigationManager;
import com.valmelia.booking.lib.view.JellyBeanActionBarWorkaround;

/**
 * Base of every screen: the action bar of {@link BActionBar} and {@link MenuToTextMapping}, the
 * local broadcasts of {@link BReceiver}, requests, dialogs and progress.
 */
public class BaseActivity extends RoboSherlockFragmentActivity implements ActionBarSherlock.OnMenuItemSelectedListener {

    /**
     * Protected so subclasses can read or set the logged-in user, as the login screen does after a
     * successful request.
     */
    @Inject
    protected LoginManager loginManager;

    @Inject
    private RequestManager requestManager;

    /**
     * Created on first use by getNavigationManager, so read it through that method rather than
     * this field.
     */
    private NavigationManager navigationManager;

    /**
     * One receiver per activity, registered and unregistered as the screen resumes and pauses. It
     * passes only the action on, so subclasses never see the broadcast's extras.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveUpdate(intent.getAction());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        BActionBar actionBar = getClass().getAnnotation(BActionBar.class);
        if (actionBar != null && actionBar.home()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Hides the spinner at start, so progress shows only between calls to startProgress and
        // stopProgress.
        stopProgress();

        // Runs last, so overrides can rely on the injected fields and the configured action bar.
        initialize(savedInstanceState);
    }

    protected void initialize(Bundle savedInstanceState) {
        configureTitle();
    }

    /**
     * Sets the title of {@link #getActionBarTitleId()}, if it gives one.
     */
    public void configureTitle() {
        int titleId = getActionBarTitleId();
        // Resource ids are positive, so the default 0 from getActionBarTitleId leaves the manifest
        // title in place.
        if (titleId > 0) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    /**
     * The title resource; 0 or less keeps the title of the manifest.
     */
    protected int getActionBarTitleId() {
        return 0;
    }

    /**
     * The options menu resource; 0 or less gives none.
     */
    protected int getOptionMenuId() {
        BActionBar actionBar = getClass().getAnnotation(BActionBar.class);
        return actionBar != null ? actionBar.menu() : 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuId = getOptionMenuId();
        if (menuId > 0) {
            getSupportMenuInflater().inflate(menuId, menu);

            MenuToTextMapping mapping = getClass().getAnnotation(MenuToTextMapping.class);
            if (mapping != null) {
                // menuItemIds, menuLabelIds and menuLabelAlign are parallel arrays read at the
                // same index i. The label and align arrays therefore need at least as many entries
                // as the item ids. Ids not present in the inflated menu are skipped.
                for (int i = 0; i < mapping.menuItemIds().length; i++) {
                    MenuItem item = menu.findItem(mapping.menuItemIds()[i]);
                    if (item != null) {
                        item.setIcon(JellyBeanActionBarWorkaround.createActionBarDrawable(this,
                                getString(mapping.menuLabelIds()[i]), item.getIcon(), mapping.menuLabelAlign()[i]));
                    }
                }
            }
        }
        // Returns true even when there is no menu resource, so the menu, possibly empty, is still
        // shown.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Routes ActionBarSherlock's item selections through onOptionsItemSelected, so a single
        // override handles every item.
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button, enabled by BActionBar home, leaves the screen through goBack.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates arrive only while the screen is
        // in front. A class without BReceiver registers nothing.
        BReceiver receiverActions = getClass().getAnnotation(BReceiver.class);
        if (receiverActions != null) {
            IntentFilter filter = new IntentFilter();
            for (String action : receiverActions.value()) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * A local broadcast of {@link BReceiver} arrived.
     */
    public void onReceiveUpdate(String action) {
    }

    public NavigationManager getNavigationManager() {
        // Lazily created once, so each activity reuses a single NavigationManager bound to itself.
        if (navigationManager == null) {
            navigationManager = new NavigationManager(this);
        }
        return navigationManager;
    }

    public void executeRequest(Request request, RequestManager.RequestCallback callback) {
        requestManager.execute(request, callback);
    }

    public void showDialog(DialogFragment dialog) {
        // The tag is the dialog's class name, which dismissDialog looks up later. Committing with
        // state loss allowed lets a request callback show a dialog even after the activity state
        // was saved.
        getSupportFragmentManager().beginTransaction().add(dialog, dialog.getClass().getName()).commitAllowingStateLoss();
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        // Flushes pending commits first, so a dialog that showDialog has just added can already be
        // found by its tag.
        getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(dialogClass.getName());
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void startProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    public void stopProgress() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Up or back: leaves the screen.
     */
    protected void goBack() {
        // Subclasses override this to change what up and back do; the default just closes the
        // screen.
        finish();
    }
}
