/*
 * TextWatcher with empty callbacks, so a subclass overrides only the one it needs.
 */
package com.obbedex.services.external.hex;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence characters, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence characters, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
