/*
 * Shows the launchable apps as a multiple-choice list and writes each tap through AppLockManager,
 * updating an app's existing row or adding a row that has no schedule.
 */
package com.mg.pc.applicationlocker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that BlockedAppsList loaded, checked while locked. A tap locks or unlocks one.
 */
public class ApplicationListActivity extends ListActivity {
    private List<AppRecord> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shallow copy: positions stay fixed even if BlockedAppsList is refilled, while the
        // AppRecord objects are shared, so status changes made here show there too.
        apps = new ArrayList<>(BlockedAppsList.getInstance().apps);
        List<String> titles = new ArrayList<>();
        for (AppRecord app : apps) {
            titles.add(app.title);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < apps.size(); i++) {
            // Rows are checked after the choice mode is set, so the check marks mirror each
            // status.
            getListView().setItemChecked(i, apps.get(i).status);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        AppRecord app = apps.get(position);
        // In multiple-choice mode the list toggles the row before this callback, so isItemChecked
        // is already the new state.
        app.status = l.isItemChecked(position);
        AppLockManager alm = AppLockManager.getInstance(getApplicationContext());
        // An app with a row keeps its schedule; one without gets a row.
        if (alm.isPackageLocked(app.packageName)) {
            alm.lockAppWithTimeline(app.packageName, app.status, alm.getAppStatus(app.packageName), app.status);
        } else {
            alm.setAppLocked(app.packageName, app.status, "0", app.status);
        }
    }
}
