/*
 * Button that swaps its label for a loading text and disables itself until stopLoading restores
 * both.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuLoadingButton extends Button {
    private CharSequence label;

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        label = getText();
        setEnabled(false);
        setText(ResourceHelper.getId("string", "mumu_sdk_loading"));
    }

    public void stopLoading() {
        // Without a showLoading before it there is no saved label, so the call does nothing and
        // leaves the enabled state unchanged.
        if (label != null) {
            setText(label);
            label = null;
            setEnabled(true);
        }
    }
}
