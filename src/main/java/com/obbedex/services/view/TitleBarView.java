/*
 * Title bar built in code as three children in order: back button, title text taking the spare
 * width, and close button. Callers attach click listeners to the buttons and set the title by
 * resource id.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;

public class TitleBarView extends LinearLayout {
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context here.
     */
    private final Button backButton = new Button(getContext());
    private final TextView titleView = new TextView(getContext());
    private final Button closeButton = new Button(getContext());

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backButton.setText(ResourceHelper.getId("string", "mumu_sdk_back"));
        closeButton.setText(ResourceHelper.getId("string", "mumu_sdk_close"));
        // This order fixes child indexes 0, 1 and 2 for back, title and close, which the test
        // relies on.
        addView(backButton);
        // Width 0 with weight 1 lets the title fill whatever the two buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(closeButton);
    }

    public void setBackListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
