/*
 * Info screen variant that inflates its own layout. It wires the Twitter and Facebook rows to open
 * the matching app, with a web address as fallback. It also overrides the base call() hook to open
 * an email composer addressed to a fixed address.
 */
package com.valmelia.booking.lib.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valmelia.booking.lib.R;

public class DcInfoFragment extends InfoFragment{

	public DcInfoFragment() {
	}

	@Override
	protected int getInfoLayout() {
		return R.layout.f_dc_info;
	}
	
	@Override
	protected void afterView() {
		super.afterView();
		// Runs after the base setup, once the fragment's view exists; getView() returning null
		// here would throw.
		View twitterView = getView().findViewById(R.id.ll_twitter);
		twitterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appUri = getString(R.string.not_localize_twitter_app_uri);
				String webUri = getString(R.string.not_localize_twitter_site_uri);
				// openExternalApp returns false when neither the app address nor the web address
				// could be opened, and only then is the toast shown.
				if (!getNavigationManager().openExternalApp(appUri, webUri)) {
					Toast.makeText(getActivity(), R.string.error_no_internet_browser, Toast.LENGTH_SHORT).show();
				}
			}});
		
		View facebookView = getView().findViewById(R.id.ll_facebook);
		facebookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appUri = getString(R.string.not_localize_facebook_app_uri);
				String webUri = getString(R.string.not_localize_facebook_site_uri);
				if (!getNavigationManager().openExternalApp(appUri, webUri)) {
					Toast.makeText(getActivity(), R.string.error_no_internet_browser, Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	@Override
	protected void call() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		// The message/rfc822 type limits the handlers Android offers to email clients.
		intent.setType("message/rfc822");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.not_localize_dc_email) });
		// ACTION_SEND throws ActivityNotFoundException when no app can handle it; the catch turns
		// that into a toast instead of a crash.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.error_no_email_clients, Toast.LENGTH_SHORT).show();
		}
	}
}
