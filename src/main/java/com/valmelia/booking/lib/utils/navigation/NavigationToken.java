/*
 * Builder for a navigation request: the target activity plus a Bundle of extras that
 * NavigationManager puts into the Intent.
 */
package com.valmelia.booking.lib.utils.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * The activity to open and the extras to open it with.
 */
public class NavigationToken {
    private final Class<? extends Activity> activityClass;
    /**
     * putParam calls chain and write here; a repeated key keeps the last value, and getParams
     * returns this same Bundle.
     */
    private final Bundle params = new Bundle();

    public NavigationToken(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public NavigationToken putParam(String key, int value) {
        params.putInt(key, value);
        return this;
    }

    public NavigationToken putParam(String key, long value) {
        params.putLong(key, value);
        return this;
    }

    public NavigationToken putParam(String key, Parcelable value) {
        params.putParcelable(key, value);
        return this;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public Bundle getParams() {
        return params;
    }
}
