/*
 * Shows a contact page from a layout that subclasses may replace, and lets them run setup in
 * afterView once the view exists. The Call menu item opens the dialer with the first configured
 * contact phone.
 */
package com.valmelia.booking.lib.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.valmelia.booking.lib.R;

/**
 * Contact information; Call dials the contact phone.
 */
public class InfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getInfoLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterView();
    }

    protected int getInfoLayout() {
        return R.layout.f_info;
    }

    /**
     * Called once the page's view exists.
     */
    protected void afterView() {
    }

    protected void call() {
        String phone = getResources().getStringArray(R.array.contact_phones)[0];
        // Spaces are stripped so the tel: URI holds only the number. ACTION_DIAL only fills in the
        // dialer; the user still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace(" ", ""))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_call) {
            call();
            return true;
        }
        return false;
    }
}
