/*
 * Checks the dialog's two password fields on a click. When both hold at least six characters and
 * match, it saves the password through AppLockManager and cancels the dialog. Otherwise it shows a
 * toast and leaves the dialog open.
 */
package com.mg.pc.applicationlocker;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mg.R;

class PasswordDialogClickListener implements View.OnClickListener {

    final BaseActivity activity;
    private final Dialog dialog;

    PasswordDialogClickListener(BaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String pass;
        String confirm_pass;

        pass = ((EditText) dialog.findViewById(R.id.pass)).getText().toString();
        confirm_pass = ((EditText) dialog.findViewById(R.id.confirm_pass)).getText().toString();

        // Length is checked before equality. Example: "abc" typed twice gets the minimum-length
        // toast, while "abcdef" against "abcdeg" gets the mismatch toast.
        if (pass.length() >= 6 && confirm_pass.length() >= 6) {
            if (!pass.equals(confirm_pass)) {
                Toast.makeText(activity, R.string.pass_no_matched, Toast.LENGTH_LONG).show();
            } else {
                AppLockManager alm = AppLockManager.getInstance(activity.getApplicationContext());
                alm.setPasswordForApp(pass);
                // cancel, rather than dismiss, also fires any cancel listener set on the dialog.
                dialog.cancel();
            }
        } else {
            Toast.makeText(activity, R.string.pass_min_6, Toast.LENGTH_LONG).show();
        }
    }
}
