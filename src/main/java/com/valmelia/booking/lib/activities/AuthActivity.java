/*
 * Account entry screen with four buttons: register or log in, each as a private or a business
 * account. After the base onCreate, the activity registers itself as the click listener for all
 * four injected buttons. onClick maps the clicked button's id to a target activity, either
 * registration or login, plus a mode value. It then opens that target through the navigation
 * manager.
 */
package com.valmelia.booking.lib.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.annotations.BActionBar;
import com.valmelia.booking.lib.utils.navigation.NavigationToken;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Screen activity, offers to select account.
 */
@BActionBar(home = true)
@ContentView(R.layout.a_auth)
public class AuthActivity extends BaseActivity implements View.OnClickListener {
    
    @InjectView(R.id.bt_have_account)
    private Button privateAccountButton;

    @InjectView(R.id.bt_business_account)
    private Button businessAccountButton;

    @InjectView(R.id.bt_register_business)
    private Button registerBusinessButton;
    
    @InjectView(R.id.bt_register_private)
    private Button registerPrivateButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate so that the injected button fields are set before listeners
        // are attached to them.
        afterInit();        
    }
    
    /**
     * Method for initialization.
     */
    private void afterInit() {
      registerPrivateButton.setOnClickListener(this);
      registerBusinessButton.setOnClickListener(this);
      privateAccountButton.setOnClickListener(this);
      businessAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four button ids are handled; any other view id falls through the switch with no
        // action.
        switch (v.getId()) {
            case R.id.bt_register_private:
                // Registration and login read the same mode key with the same meaning.
                getNavigationManager().open(new NavigationToken(RegistryActivity.class).putParam(RegistryActivity.MODE_KEY, RegistryActivity.MODE_PRIVATE));
                break;

            case R.id.bt_have_account:
                // Opens login in private mode.
                getNavigationManager().open(new NavigationToken(LoginActivity.class).putParam(RegistryActivity.MODE_KEY, RegistryActivity.MODE_PRIVATE));
                break;
                
            case R.id.bt_register_business:
                // Opens registration in business mode.
                getNavigationManager().open(new NavigationToken(RegistryActivity.class).putParam(RegistryActivity.MODE_KEY, RegistryActivity.MODE_BUSINESS));
                break;
                
            case R.id.bt_business_account:
                // Opens login in business mode.
                getNavigationManager().open(new NavigationToken(LoginActivity.class).putParam(RegistryActivity.MODE_KEY, RegistryActivity.MODE_BUSINESS));
                break;
        }
    }
}
