/*
 * Base DialogFragment whose onCreateView calls the superclass and returns null, so it adds no view
 * of its own unless a subclass overrides it.
 */
package cn.teltevex.aflibraries.components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AFDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;

        return view;
    }
}
