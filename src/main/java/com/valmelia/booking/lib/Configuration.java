package com.valmelia.booking.lib;

import android.content.Context;

import java.util.Map;

/**
 * The market's settings: the base URL of the booking web service and the typed properties.
 */
public class Configuration {

    /**
     * System property that replaces the base URL, so runs and tests reach a server on this machine.
     */
    public static final String BASE_URL_PROPERTY = "booking.base.url";

    private static Configuration instance;

    private final Context context;
    private final String baseUrl;
    private final Map<String, Object> properties;

    public Configuration(Context context, String baseUrl, Map<String, Object> properties) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.properties = properties;
    }

    public static void setInstance(Configuration configuration) {
        instance = configuration;
    }

    public static Configuration getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, baseUrl);
    }

    /**
     * Returns false for a property that is not set.
     */
    public boolean getBooleanProperty(String key) {
        return Boolean.TRUE.equals(properties.get(key));
    }

    public String getStringProperty(String key) {
        return (String) properties.get(key);
    }
}
