/*
 * Dialog button handler for RegActivity that closes the dialog whose button was pressed, whatever
 * the button id.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

class RegDismissDialogListener implements DialogInterface.OnClickListener {

    final RegActivity activity;
    
    RegDismissDialogListener(RegActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
