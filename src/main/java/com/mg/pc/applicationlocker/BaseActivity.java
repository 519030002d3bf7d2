/*
 * Base for activities that need the password dialog; a subclass must set resultCallback before the
 * dialog can be cancelled.
 */
package com.mg.pc.applicationlocker;

import android.app.Activity;
import android.app.Dialog;

import com.mg.R;

/**
 * Builds the password dialog (id 1). Its cancellation is handed to resultCallback.
 */
public class BaseActivity extends Activity {
    ResultCallback resultCallback;

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        // onCreateDialog runs only while no cached dialog exists for the id, so this runs again
        // only after removeDialog(1).
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.password_dialog);
        dialog.findViewById(R.id.save_pass).setOnClickListener(new PasswordDialogClickListener(this, dialog));
        dialog.setOnCancelListener(new DialogCancelListener(this));
        return dialog;
    }
}
