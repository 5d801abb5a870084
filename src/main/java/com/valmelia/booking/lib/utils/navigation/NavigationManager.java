package com.valmelia.booking.lib.utils.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Binding;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.services.GuiceIntegrationModule;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Opens screens. A market may bind an override for an activity under the snake_case of its
 * simple name (see GuiceIntegrationModule.bindActivity); the override is opened in its place.
 */
public class NavigationManager {
    private static final String TAG = StringUtilities.tag(NavigationManager.class);

    private final Activity activity;

    public NavigationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A screen already in the task is gone back to: the screens above it close.
     */
    public void open(NavigationToken token) {
        open(token, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void open(NavigationToken token, int flags) {
        Intent intent = new Intent(activity, resolve(token.getActivityClass()));
        intent.putExtras(token.getParams());
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /**
     * Opens the app URI, else the web URI; false when no application takes either.
     */
    public boolean openExternalApp(String appUri, String webUri) {
        for (String uri : new String[] { appUri, webUri }) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                return true;
            } catch (ActivityNotFoundException e) {
                ApplicationLog.w(TAG, "No application for " + uri);
            }
        }
        return false;
    }

    private Class<? extends Activity> resolve(Class<? extends Activity> activityClass) {
        String name = activityClass.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
        Binding<Class<? extends Activity>> binding = RoboGuice.getBaseApplicationInjector(activity.getApplication())
                .getExistingBinding(Key.get(GuiceIntegrationModule.ACTIVITY_OVERRIDE, Names.named(name)));
        return binding != null ? binding.getProvider().get() : activityClass;
    }
}
