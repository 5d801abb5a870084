package com.valmelia.booking.lib.services;

/**
 * Gives access to the application's injector outside injected classes.
 */
public class Injector {
    private static final Injector INSTANCE = new Injector();

    private static com.google.inject.Injector injector;

    private Injector() {
    }

    public static Injector getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by the application when its injector is built.
     */
    public static void setInjector(com.google.inject.Injector applicationInjector) {
        injector = applicationInjector;
    }

    public <T> T inject(Class<T> type) {
        return injector.getInstance(type);
    }
}
