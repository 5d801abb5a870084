/*
 * Starts a stub booking server, points the app at it, and launches the package's launcher activity
 * in Robolectric. It then prints the app class, the screen name, the action bar title and every
 * shown button.
 */
package com.valmelia.booking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valmelia.booking.lib.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BookingServer;

/**
 * The start command (see README): runs the app in Robolectric against the stub booking server and
 * prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BookingServer server = BookingServer.start(0);
		// Set before the activity is built, so the app reads the stub's URL.
		System.setProperty(Configuration.BASE_URL_PROPERTY, server.getBaseUrl());
		Application application = RuntimeEnvironment.getApplication();
		// The same intent the launcher uses; its component names the first screen.
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// setup() runs the activity through create, start and resume, so the window and action bar
		// exist before they are read.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		System.out.println("Application: " + application.getClass().getName() + ", server: " + server.getBaseUrl());
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + activity.getActionBar().getTitle());
		printButtons(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void printButtons(View view) {
		// Walks the view tree depth-first; a shown Button is printed and not searched further, and
		// hidden ones are skipped.
		if (view instanceof Button && view.isShown()) {
			System.out.println("Button: " + ((Button) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
