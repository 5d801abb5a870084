package com.valmelia.booking.lib;

import android.app.Application;

import com.google.inject.util.Modules;
import com.valmelia.booking.lib.services.GuiceIntegrationModule;
import com.valmelia.booking.lib.services.Injector;

import roboguice.RoboGuice;

/**
 * Base application: builds the injector of the app from the base bindings, overridden by the
 * market's module.
 */
public class AndroidBookingApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Injector.setInjector(RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this),
                Modules.override(new GuiceIntegrationModule()).with(makeGuiceModule())));
    }

    /**
     * The market's bindings; they override the base ones.
     */
    public com.google.inject.Module makeGuiceModule() {
        return Modules.EMPTY_MODULE;
    }
}
