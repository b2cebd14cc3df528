package cn.teltevex.afframework.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * dialog封装
 */
public class AlertDialogFragment extends DialogFragment {

    private AlertDialog.Builder mBuilder;

    public void setBuilder(AlertDialog.Builder builder) {
        this.mBuilder = builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder is held only in memory; after the fragment is recreated it is null and the
        // default dialog is shown.
        if (mBuilder != null) {
            return mBuilder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
