/*
 * Runs BlockedAppsList.applyLocks off the main thread while a progress dialog is shown. It then
 * dismisses the dialog and opens ApplicationListActivity. onPreExecute wires cancelling the dialog
 * to cancelling this task through TaskCancelListener.
 */
package com.mg.pc.applicationlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mg.R;

class LoadAppListTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;
    final SettingsActivity activity;

    LoadAppListTask(SettingsActivity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = activity.getApplicationContext();
        BlockedAppsList blockedAppsList = BlockedAppsList.getInstance();
        blockedAppsList.applyLocks(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // AsyncTask skips onPostExecute after cancellation, so a cancelled dialog never leads to
        // the list screen.
        progressDialog.dismiss();
        Intent intent = new Intent(activity, ApplicationListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setOnCancelListener(new TaskCancelListener(this));
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.show();
    }
}
