/*
 * Shows the GST login screen: onCreateView inflates the gst_login layout and returns it, with no
 * fields or listeners.
 */
package com.galratec.www.calculategst;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GstLoginFragment extends Fragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gst_login,null);
    }
}
