/*
 * Starts the app the way the launcher would and checks that each of the four buttons on the first
 * screen is shown, labelled, and starts the registration or login screen with mode 1 for the
 * private buttons and 2 for the business ones.
 */
package com.valmelia.booking.lib;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.valmelia.booking.lib.activities.AuthActivity;
import com.valmelia.booking.lib.activities.LoginActivity;
import com.valmelia.booking.lib.activities.RegistryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	@Test
	public void launcherOffersRegistrationAndLoginForBothProfiles() {
		Application application = RuntimeEnvironment.getApplication();
		// Resolving the launch intent through the package manager checks the manifest's launcher
		// entry, not just that AuthActivity can be built.
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());
		AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, launch).setup().get();

		Object[][] buttons = {
				{ R.id.bt_register_private, RegistryActivity.class, 1 },
				{ R.id.bt_register_business, RegistryActivity.class, 2 },
				{ R.id.bt_have_account, LoginActivity.class, 1 },
				{ R.id.bt_business_account, LoginActivity.class, 2 } };
		for (Object[] button : buttons) {
			Button view = (Button) activity.findViewById((Integer) button[0]);
			assertTrue(view.isShown() && view.getText().length() > 0);
			view.performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
			// The mode is read under RegistryActivity.MODE_KEY for LoginActivity as well, so both
			// screens must use the same extra name.
			assertEquals(button[2], intent.getIntExtra(RegistryActivity.MODE_KEY, 0));
		}
	}
}
