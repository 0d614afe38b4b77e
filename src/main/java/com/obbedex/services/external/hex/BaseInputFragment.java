/*
 * Base for input screens: inflates a shared layout, then lets subclasses pick a content view, show
 * the first rows of inputs, and set the title bar and tip. Calls must go initContentView, then
 * initViews, then the setters, since each step reads views found by the one before; otherwise a
 * null field throws.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.TitleBarView;

public class BaseInputFragment extends BaseFragment {
    protected View contentView;
    private TitleBarView titleBarView;
    private TextView tipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every subclass starts from the same layout and differs only in which rows and texts it
        // turns on.
        return inflater.inflate(ResourceHelper.getId("layout", "mumu_sdk_input_fragment"), container, false);
    }

    // contentId names the content view inside root; -1 takes root itself.
    protected void initContentView(View root, int contentId) {
        contentView = contentId == -1 ? root : root.findViewById(contentId);
    }

    protected void setInputCount(int count) {
        // Rows count from 1, so count 2 shows mumu_sdk_edittext_layout_1 and _2; count 0 shows
        // none, and rows above count are left as they are.
        for (int i = 1; i <= count; i++) {
            contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_edittext_layout_" + i)).setVisibility(View.VISIBLE);
        }
    }

    protected void initViews() {
        titleBarView = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_feedback_title_bar_view"));
        tipView = contentView.findViewById(ResourceHelper.getId("id", "mumu_sdk_tip"));
    }

    protected void setTitleText(int resId) {
        titleBarView.setTitle(resId);
    }

    protected void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    protected void setTipText(int resId) {
        // -1 empties the text but leaves the view's visibility unchanged.
        tipView.setText(resId == -1 ? "" : getString(resId));
    }
}
