/*
 * Sets up France-specific settings before the shared booking application starts. It fills a
 * property map with feature flags and payment settings, installs a Configuration instance holding
 * that map and the booking web-service base URL, and selects the French format utilities and the
 * French default locale. Only then does it run the base initialization. makeGuiceModule supplies
 * the France dependency bindings.
 */
package com.valmelia.booking.gtc.france;

import com.valmelia.booking.gtc.france.service.FranceGuiceModule;
import com.valmelia.booking.lib.AndroidBookingApp;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.utils.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.FranceFormatUtilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application class.
 */
public class FranceApplication extends AndroidBookingApp {
    /**
     * Method sets configuration properties and base url. It also sets some system properties.
     */
    @Override
    public void onCreate() {

        // Values mix Boolean and String, hence the Object value type.
        Map<String, Object> properties = new HashMap<String, Object>();

        properties.put("property_acra_enabled", true);
        properties.put("property_allow_anonymous", false);
        properties.put("property_allow_change_locale", true);
        properties.put("property_credit_card_required", true);
        properties.put("property_use_gratuities", true);
        properties.put("property_trust_manager", "default");
        properties.put("property_support_multiple_credit_card", true);
        properties.put("property_business_account_can_choose_mop", true);
        properties.put("property_paypal_mode", "live");
        properties.put("property_paypal_merchant", "Example Cabs");
        properties.put("property_paypal_privacy_policy",
                "http://www.cabs.example/uk/talk-to-us/extra-charges/");
        properties.put("property_paypal_user_agreement",
                "http://www.cabs.example/uk/talk-to-us/extra-charges/");

        Configuration.setInstance(new Configuration(this,
                "https://online-fr.cabs.example/booking-ws/services/", properties));

        // Locale.setDefault changes the JVM-wide default locale, so later formatting done without
        // an explicit locale follows French conventions.
        FormatUtilitiesFactory.setDefaultFormatUtilsImpl(FranceFormatUtilities.class);
        Locale.setDefault(Locale.FRANCE);

        // Called last, so the configuration, format implementation and locale are already set
        // while the base class initializes.
        super.onCreate();
    }

    @Override
    public com.google.inject.Module makeGuiceModule() {
        // A new module instance is created on each call.
        return new FranceGuiceModule();
    }
}
