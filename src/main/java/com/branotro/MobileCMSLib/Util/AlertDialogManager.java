/*
 * Builds and shows a one-button dialog from the given title and message. The OK button only
 * dismisses it, so the caller gets no result back and nothing runs after the tap.
 */
package com.branotro.MobileCMSLib.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.branotro.MobileCMSLib.R;

/**
 * Shows a one-button alert; status picks the success or fail icon, null shows none.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Boolean.TRUE picks the success icon and FALSE the fail icon; the null check also keeps
        // the unboxing in the ternary from throwing.
        if (status != null) {
            builder.setIcon(status ? R.drawable.success : R.drawable.fail);
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
