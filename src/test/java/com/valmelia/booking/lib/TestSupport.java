package com.valmelia.booking.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.datadroid.booking.BookingOperations;
import com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.view.EditablePairView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.BookingServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stub server, a logged-in user, background work, menus and dialogs.
 */
public final class TestSupport {
	private static final AtomicInteger USERS = new AtomicInteger();
	private static BookingServer server;

	/** The stub server of this JVM, with the app pointed at it. */
	public static synchronized BookingServer server() throws IOException {
		if (server == null) {
			server = BookingServer.start(0);
		}
		System.setProperty(Configuration.BASE_URL_PROPERTY, server.getBaseUrl());
		return server;
	}

	/** Registers a new user on the stub server and logs it in through the app's own requests. */
	public static UserDetails login(Profile profile) throws Exception {
		BookingServer server = server();
		int n = USERS.incrementAndGet() + (int) (System.nanoTime() % 100000) * 100;
		AuthenticationInfo info = new AuthenticationInfo();
		info.setProfile(profile);
		UserDetails user = new UserDetails();
		user.setAuthenticationInfo(info);
		user.setName("User " + n);
		user.setPhone(String.format("06%08d", n));
		user.setEmail("user" + n + "@cabs.example");
		info.setLogin(profile == Profile.PRIVATE ? user.getPhone() : user.getEmail());
		info.setAccountNumber(profile == Profile.BUSINESS ? "AC" + n : null);
		Context context = RuntimeEnvironment.getApplication();
		BookingOperations.execute(context, BookingRequestFactory.registerUserRequest(user, null));
		info.setPassword(server.passwordOf(info.getLogin()));
		UserDetails current = BookingOperations.execute(context, BookingRequestFactory.loginRequest(info))
				.getParcelable(BookingRequestFactory.EXTRA_USER_DETAILS);
		inject(LoginManager.class).setCurrentUser(current);
		return current;
	}

	public static <T> T inject(Class<T> type) {
		return Injector.getInstance().inject(type);
	}

	public static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Runs the main looper, where requests and loaders answer, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Types a value into a form field. */
	public static void set(Activity activity, int id, String value) {
		((EditablePairView) activity.findViewById(id)).setValue(value);
	}

	/** The options menu as the action bar builds and prepares it. */
	public static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The newest alert dialog, once shown. */
	public static AlertDialog alert() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String alertMessage() throws InterruptedException {
		return shadowOf(alert()).getMessage().toString();
	}
}
