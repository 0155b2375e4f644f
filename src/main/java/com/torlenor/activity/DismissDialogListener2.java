/*
 * Dialog button handler for AppStartActivity that closes the dialog whose button was pressed,
 * whatever the button id.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

    final AppStartActivity activity;
    
    DismissDialogListener2(AppStartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
