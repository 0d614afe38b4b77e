/*
 * Shows the user_id argument as plain text; a missing key gives 0, and with no arguments at all
 * getArguments is null and this throws.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UserIdFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView userIdView = new TextView(getActivity());
        userIdView.setText(String.valueOf(getArguments().getInt("user_id")));
        return userIdView;
    }
}
