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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is held only in memory. A copy recreated without it (rotation, process
        // restore) shows nothing, instead of an empty dialog; its owner asks again.
        if (mBuilder == null) {
            setShowsDialog(false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder != null) {
            return mBuilder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
