/*
 * Keeps the attached activity for closing and setting results, and wraps fragment transactions so
 * one tag serves as both fragment tag and back stack name. entry swaps the next page into this
 * fragment's own container, and pop or clear later return to a page by that name.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;

public class BaseFragment extends Fragment {
    public static final String FROM_TAG = "from_tag";
    protected Activity mAc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not an Activity throws ClassCastException here.
        mAc = (Activity) context;
    }

    protected void entry(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(getId(), fragment, tag);
        if (addToBackStack) {
            // Only pages added with addToBackStack true can be reached again by pop or clear.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    protected void pop(String tag) {
        // Flags 0 pops every entry above the named one and leaves it on top; clear also pops the
        // named entry.
        getFragmentManager().popBackStack(tag, 0);
    }

    protected void clear(String tag) {
        getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void close() {
        mAc.finish();
    }

    protected Activity getActivityContext() {
        return mAc;
    }

    // This project has no payment flow, so no pending payment takes over the close.
    protected boolean closeWithCheckPayStatus() {
        return false;
    }

    protected void retLoginCancel(String message) {
        // Sets the result only; the caller still has to call close.
        mAc.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("message", message));
    }
}
