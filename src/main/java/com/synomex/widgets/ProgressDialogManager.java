/*
 * Keeps at most one spinner progress dialog on screen through a lazily created singleton and a
 * static dialog reference. show replaces any current dialog, and dismiss closes it and clears the
 * reference.
 */
package com.synomex.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.pakguardresident.R;

public class ProgressDialogManager {
    private static ProgressDialog dialog;
    private static ProgressDialogManager instance;

    private ProgressDialogManager() {
    }

    public static ProgressDialogManager getInstance() {
        if(instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    public void show(Context context, String text, boolean cancelable) {
        // With a null context the call returns before dismiss, so a dialog already showing stays
        // up.
        if(context == null)
            return;
        // A dialog still shown is closed first, so its reference is not lost.
        dismiss();
        dialog = new ProgressDialog(context,R.style.AppCompatAlertDialogStyle);
        dialog.setMessage(text);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Below Lollipop the dialog window background is made transparent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void dismiss(){
        // With no dialog showing, the call does nothing.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
