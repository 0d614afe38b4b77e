/*
 * Hosts the bind flow in the content frame, finishes once its back stack is empty, and lets the
 * top fragment handle a back press first.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.obbedex.services.core.FragmentBackHandler;

/**
 * The start: shows BindMobileFragment with this intent's extras as its arguments.
 */
public class BindMobileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment, view or ApiClient looks up resource ids; the application
        // context outlives this activity.
        ResourceHelper.context = getApplicationContext();
        // The first page is itself on the back stack, so popping down to zero closes the activity
        // instead of leaving an empty screen.
        getFragmentManager().addOnBackStackChangedListener(() -> {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // After re-creation the fragment manager restores the page, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new BindMobileFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "BindPhoneFragment")
                    .addToBackStack("BindPhoneFragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // The default back handling runs only when the top fragment is not a handler or returns
        // false.
        if (!(fragment instanceof FragmentBackHandler && ((FragmentBackHandler) fragment).onBackPressed())) {
            super.onBackPressed();
        }
    }
}
