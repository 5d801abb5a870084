/*
 * Exercises the home screen's four tabs against the local BookingServer: tab host and pager
 * staying in step, the bookings and favourites lists, the profile form and saved cards, the info
 * links, and the labelled action-bar icons. home() logs in a new private user, opens HomeActivity
 * on the wanted tab and waits for that tab's fragment. The fields c and a keep the controller and
 * activity for the helpers; x and log record what the fake canvas draws in labels().
 */
package com.valmelia.booking.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.*;
import com.valmelia.booking.lib.activities.*;
import com.valmelia.booking.lib.activities.HomeActivity.TabInfo;
import com.valmelia.booking.lib.model.*;
import com.valmelia.booking.lib.services.*;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.view.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static com.valmelia.booking.lib.R.id.*;
import static com.valmelia.booking.lib.R.string.*;
import static com.valmelia.booking.lib.TestSupport.*;
import static com.valmelia.booking.lib.activities.HomeActivity.TabInfo.*;
import static com.valmelia.booking.lib.network.datadroid.booking.BookingRequestFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ActivityController<HomeActivity> c;
	private HomeActivity a;
	/**
	 * Horizontal offset the fake canvas accumulates from translate calls; the icon's draw records
	 * it.
	 */
	private int x;
	/**
	 * Drawing trace appended over both alignment passes, so only its end is checked.
	 */
	private String log = "";

	private UserDetails home(TabInfo tab) throws Exception {
		server();
		var user = login(Profile.PRIVATE);
		a = (c = buildActivity(HomeActivity.class, new Intent().putExtra(HomeActivity.EXTRA_ACTIVE_TAB, tab.name())).setup()).get();
		// Tab fragments appear only after the looper runs, so the list helpers below can reach
		// them only once this returns.
		await(() -> a.getFragmentByTabInfo(tab) != null);
		return user;
	}

	private Intent started(Class<?> type) {
		// Pops the next recorded intent, so two calls in a row check two separate starts.
		var i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private ListView list(TabInfo tab) {
		return (ListView) a.getFragmentByTabInfo(tab).getView().findViewById(android.R.id.list);
	}

	@Test
	public void tabs() throws Exception {
		home(FAVORITES);
		var tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		var pager = (ViewPager) a.findViewById(R.id.pager);
		// FAVORITES must be pager item 1; the loop relies on tab index, pager item and TabInfo
		// ordinal all matching.
		assertEquals(1, pager.getCurrentItem());
		// Each row holds, for tab i, the menu item, the label expected on its icon and the
		// action-bar title.
		int[][] m = { { menu_book, book, bookings_title }, { menu_add, favourite_add_action, favourite_title },
				{ R.id.menu_confirm, menu_done, details_title }, { menu_call, info_menu_call, info_title } };
		for (int i = 0; i < 4; i++) {
			// Even passes switch through the tab host and odd ones through the pager, so syncing
			// is checked in both directions.
			if (i % 2 == 0) tabs.setCurrentTabByTag(TabInfo.values()[i].name()); else pager.setCurrentItem(i);
			await(() -> true);
			assertEquals(i, tabs.getCurrentTab());
			assertEquals(i, pager.getCurrentItem());
			var icon = (LabeledDrawable) menu(a).findItem(m[i][0]).getIcon();
			assertEquals(string(m[i][1]), icon.getText());
			assertEquals(string(m[i][2]), a.getSupportActionBar().getTitle());
		}
		tabs.setCurrentTabByTag("PROFILES");
		// The chosen tab must survive recreation.
		c.recreate();
		assertEquals("PROFILES", ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void bookings() throws Exception {
		home(BOOKINGS);
		var b = new Booking();
		inject(BookingDataBaseHelper.class).getDao(Booking.class).create(b);
		// A row inserted straight into the database shows only after the update broadcast makes
		// the list reload.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(ACTION_BOOKINGS_UPDATED));
		var list = list(BOOKINGS);
		await(() -> list.getCount() == 1);
		shadowOf(a).clickMenuItem(menu_book);
		started(DcCreateBookingActivity.class);
		// An item click opens the map details screen; the id is then checked both as the _id extra
		// and inside the parcelled booking.
		list.performItemClick(null, 0, 0);
		var i = started(DcBookingDetailsWithMapActivity.class);
		assertEquals((long) b.getLocalId(), i.getLongExtra("_id", 0));
		assertEquals(b.getLocalId(), ((Booking) i.getParcelableExtra(EXTRA_BOOKING)).getLocalId());
	}

	@Test
	public void favourites() throws Exception {
		home(FAVORITES);
		// Three tries: an empty alias is refused, the first Home is accepted, and a second Home is
		// refused as a duplicate; 0 marks the accepted try and also makes its address 0 rue Cler.
		for (Object[] fav : new Object[][] { { "", error_fav_inc_alias }, { "Home", 0 }, { "Home", error_fav_dup_alias } }) {
			shadowOf(a).clickMenuItem(menu_add);
			var d = alert();
			((EditablePairView) d.findViewById(epv_alias)).setValue((String) fav[0]);
			((EditablePairView) d.findViewById(epv_address)).setValue(fav[1] + " rue Cler");
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Only refused tries raise an alert to read.
			if ((int) fav[1] != 0) assertEquals(string((int) fav[1]), alertMessage());
		}
		var list = list(FAVORITES);
		await(() -> list.getCount() == 1);
		// Only the accepted favourite is listed, as alias, colon and address.
		assertEquals("Home: 0 rue Cler", list.getItemAtPosition(0));
	}

	@Test
	public void profile() throws Exception {
		var user = home(PROFILES);
		var saved = new CreditCard();
		saved.setNumber("4111");
		inject(CreditCardManager.class).saveCreditCard(saved);
		// The card is saved after the screen started; pausing and resuming lets the screen show it
		// before the list is clicked.
		c.pause().resume();
		String[] v = { user.getName(), user.getEmail(), user.getPhone() };
		for (int i = 0; i < 3; i++) {
			var view = (EditablePairView) a.findViewById(new int[] { epv_name, epv_email, epv_phone }[i]);
			assertEquals(v[i], view.getValue());
			// Appending 1 both edits the field and updates the values expected after Done.
			view.setValue(v[i] += "1");
		}
		shadowOf(a).clickMenuItem(R.id.menu_confirm);
		// All three edited values must be stored in the current_user preferences; only values are
		// compared, not keys.
		assertTrue(a.getSharedPreferences("current_user", 0).getAll().values().containsAll(java.util.List.of(v)));
		// Done's contact_updated broadcast shows the current user again
		inject(LoginManager.class).getCurrentUser().setName("Zoe");
		await(() -> "Zoe".equals(((EditablePairView) a.findViewById(epv_name)).getValue()));
		// Row 0 is the saved card, masked to its last four digits; row 1 opens the edit screen
		// with no card, which String.valueOf prints as null.
		for (int i = 0; i < 2; i++) {
			((ListView) a.findViewById(lv_cards)).performItemClick(null, i, 0);
			var card = started(DcEditCreditCardDetailsActivity.class).getParcelableExtra(EXTRA_CREDIT_CARD);
			assertEquals(i == 0 ? "**** 4111" : "null", String.valueOf(card));
		}
	}

	@Test
	public void info() throws Exception {
		home(INFO);
		shadowOf(a).clickMenuItem(menu_call);
		var mail = shadowOf(a).getNextStartedActivity();
		// The call item on the info tab sends an e-mail intent to the address in the resources.
		assertEquals("message/rfc822", mail.getType());
		assertEquals(string(not_localize_dc_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// With activity checking on and nothing to resolve a mail intent, the same click shows a
		// toast instead.
		shadowOf(a.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(menu_call);
		assertEquals(string(error_no_email_clients), ShadowToast.getTextOfLatestToast());
		int[][] links = { { ll_twitter, not_localize_twitter_app_uri, not_localize_twitter_site_uri },
				{ ll_facebook, not_localize_facebook_app_uri, not_localize_facebook_site_uri } };
		for (int[] link : links) {
			a.findViewById(link[0]).performClick();
			// No handler is registered yet, so neither URI can open and the no-browser toast
			// shows.
			assertEquals(string(error_no_internet_browser), ShadowToast.getTextOfLatestToast());
			// k runs 2 then 1: first only the site URI resolves and is opened; once the app URI
			// resolves too, it is the one opened.
			for (int k = 2; k > 0; k--) {
				var uri = Uri.parse(string(link[k]));
				shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), new ResolveInfo());
				a.findViewById(link[0]).performClick();
				assertEquals(uri, shadowOf(a).getNextStartedActivity().getData());
			}
		}
	}

	@Test
	public void labels() throws Exception {
		home(BOOKINGS);
		for (int align = 1; align < 3; align++) {
			var icon = new ShapeDrawable() {
				// Records the canvas offset the icon was drawn at, prefixed with I.
				public void draw(Canvas c) { log += " I" + x; }
			};
			icon.setIntrinsicWidth(20);
			// Pass 1 uses an icon taller than the label and pass 2 a flat one, so the height must
			// be the icon's in the first and the label's in the second.
			icon.setIntrinsicHeight(align == 1 ? 100 : 1);
			var d = JellyBeanActionBarWorkaround.createActionBarDrawable(a, "Book", icon, align, align == 2 ? R.color.text_white_selector : -1);
			int width = d.getIntrinsicWidth();
			assertEquals(align == 1 ? 100 : new LabeledDrawable(a, "Book", null).getIntrinsicHeight(), d.getIntrinsicHeight());
			x = 0;
			// The fake canvas tracks only horizontal translation, saving and restoring it one
			// level deep, logs text with T and its offset, and reports a 99 by 99 clip.
			d.draw(new Canvas() {
				int s;
				public void translate(float dx, float dy) { x += dx; }
				public int save() { s = x; return 1; }
				public void restore() { x = s; }
				public boolean getClipBounds(Rect r) { r.set(0, 0, 99, 99); return true; }
				public void drawText(CharSequence t, int s, int e, float px, float py, Paint p) { log += " T" + x; }
			});
			// x back at 0 shows every translate was undone by a restore.
			assertEquals(0, x);
			// LEFT: text, icon; RIGHT: icon, text past its 20 and the 6dp margin
			assertTrue(log.endsWith(align == 1 ? " T0 I" + (width - 20) : " I0 T26"));
			// A null label reads as an empty string.
			assertEquals("", new LabeledDrawable(a, null, icon).getText());
			// the paint takes the label colour at once, so a state of the same colour changes nothing
			assertFalse(d.setState(new int[] { android.R.attr.state_focused }));
			// Smaller bounds are given to check that the drawable keeps its intrinsic size.
			d.setBounds(0, 0, 5, 5);
			assertEquals(width, d.getIntrinsicWidth());
			assertEquals(new Rect(0, 0, width, d.getIntrinsicHeight()), d.getBounds());
		}
		JellyBeanActionBarWorkaround.makeCompatible(a);
		// makeCompatible is expected to log a warning under its class tag in this environment.
		assertEquals(android.util.Log.WARN, ShadowLog.getLogsForTag("JellyBeanActionBarWorkaround").get(0).type);
	}
}
