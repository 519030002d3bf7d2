/*
 * Static helpers over two content-provider tables from ProviderContract, plus one
 * SharedPreferences flag. APPS_URI rows are matched by package_name. RAC_MISC_URI rows are updated
 * without a selection and read back from the first row. Most of the provider methods catch every
 * exception, log it and return null or false instead of throwing. setCurrentTime ties the parts
 * together: when the stored server time and the new one fall on different days, it clears every
 * app's time_spent and resets the notified flag before it stores the new time.
 */
package com.mg.pc.applicationlocker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.mg.pc.remoteappscontrol.ServerTimeUtils;
import com.mg.provider.ProviderContract;
import com.mg.net.DeviceLogger;
import com.mg.util.ExceptionFormatter;

public class AppsDatabase {
    private static final String logTag = AppsDatabase.class.getSimpleName();

    /**
     * Looks up the app whose package_name equals selectionArgs[0] and returns the first match as
     * an AppRecord. It returns null when no row matches, when the cursor is null, or when any step
     * throws. The columns array must hold all six columns read below, because
     * getColumnIndexOrThrow throws for a missing one and the catch then returns null.
     */
    public static AppRecord getAppStatus(Context context, String[] columns, String[] selectionArgs) {
        AppRecord appRecord = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderContract.APPS_URI, columns, "package_name = ?", selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int colPackageName = cursor.getColumnIndexOrThrow("package_name");
                int colStatus = cursor.getColumnIndexOrThrow("status");
                int colTimeSlots = cursor.getColumnIndexOrThrow("time_slots");
                int colModified = cursor.getColumnIndexOrThrow("is_modified");
                int colTimeLimit = cursor.getColumnIndexOrThrow("time_limit");
                int colTimeSpent = cursor.getColumnIndexOrThrow("time_spent");

                if (cursor.moveToFirst()) {
                    appRecord = new AppRecord();
                    appRecord.packageName = cursor.getString(colPackageName);
                    // A stored status of 0 maps to true and any other value to false, while
                    // is_modified counts as true only when it is exactly 1.
                    appRecord.status = cursor.getInt(colStatus) == 0;
                    appRecord.timeSlots = cursor.getString(colTimeSlots);
                    appRecord.modified = cursor.getShort(colModified) == 1;
                    // time_limit and time_spent are stored as strings and parsed here. A null or
                    // non-numeric value makes parseLong throw, so the whole lookup returns null.
                    appRecord.timeLimit = Long.parseLong(cursor.getString(colTimeLimit));
                    appRecord.timeSpent = Long.parseLong(cursor.getString(colTimeSpent));
                }
            }
        } catch (Exception e) {
            // This drops a partly filled record, so a caller gets either a complete record or
            // null.
            appRecord = null;
            DeviceLogger.logDebug(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::getAppStatusDetails()")
                    .toString(), e.getMessage());
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::getAppStatusDetails()")
                    .toString(), "Exception occurred in AppsDatabase::getAppStatusDetails()", e);
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return appRecord;
    }

    /**
     * Writes the given flag into is_modified on every app row, since the update has no selection.
     * Errors are logged and not rethrown.
     */
    public static void resetLocallyModifiedState(Context context, int flag) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_modified", flag);
            context.getContentResolver().update(ProviderContract.APPS_URI, values, null, null);
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::resetLocallyModifiedStateofApps()::")
                    .toString(), e.getMessage(), e);
        }
    }

    /**
     * Stores the flag in a private preferences file named after this class. commit writes
     * synchronously, so a following isRemoteViewNotified call sees the new value.
     */
    public static void setRemoteViewNotified(Context context, boolean value) {
        String prefName = AppsDatabase.class.getSimpleName();
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("remote_view_apps_notified", value);
        editor.commit();
    }

    /**
     * A null title means no filter, so this counts every app row and is true for zero or one row.
     * Query exceptions from hasMultipleWithTitle reach the caller.
     */
    public static boolean isAtMostOneApp(Context context) {
        return !hasMultipleWithTitle(context, null);
    }

    /**
     * Updates the app whose package_name is selection[0]. A non-null limit replaces time_limit,
     * and a non-null spent amount is added to the stored time_spent. It returns true once the row
     * is found, even if nothing new was written. It returns false when the row is missing or an
     * exception occurs.
     */
    public static boolean setAppUsageTimeLimits(Context context, Long timeLimitMillis, Long timeSpentMillis, String[] selection) {
        boolean success = false;
        try {
            // getAppStatus reads six named columns, so this array must include them all. Otherwise
            // the lookup returns null and the method returns false without updating.
            String[] PACKAGE_COLUMNS = AppLockManager.getInstance(context).PACKAGE_COLUMNS;
            AppRecord existingRecord = getAppStatus(context, PACKAGE_COLUMNS, selection);
            if (existingRecord != null) {
                ContentValues values = new ContentValues();
                // Both title and package_name are rewritten with selection[0], the same package
                // name used to match the row.
                values.put("title", selection[0]);
                values.put("package_name", selection[0]);
                if (timeLimitMillis != null) {
                    values.put("time_limit", timeLimitMillis.toString());
                }
                if (timeSpentMillis != null) {
                    // The amount is added only while the stored total is at most one day
                    // (86,400,000 ms). Example: a stored 3,600,000 plus 60,000 gives 3,660,000.
                    // Above one day the amount is dropped, but timeSpentMillis stays non-null, so
                    // the update below still runs with only the title, the package and any limit.
                    if (existingRecord.timeSpent <= DateUtils.DAY_IN_MILLIS) {
                        timeSpentMillis = existingRecord.timeSpent + timeSpentMillis;
                        values.put("time_spent", timeSpentMillis.toString());
                        // The manager is flagged only when an amount was actually added to the
                        // row.
                        AppLockManager.getInstance(context).setAppTimeRecorded(true);
                    }
                }
                // When both arguments are null the provider is not called, yet success is still
                // set to true below.
                if (timeLimitMillis != null || timeSpentMillis != null) {
                    context.getContentResolver().update(ProviderContract.APPS_URI, values, "package_name = ?", selection);
                }
                success = true;
            }
        } catch (Exception e) {
            DeviceLogger.logDebug(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::setAppUsageTimeLimits4Day()::")
                    .toString(), e.getMessage());
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::setAppUsageTimeLimits4Day()::")
                    .toString(), "Exception in AppsDatabase::setAppUsageTimeLimits4Day()::", e);
        }
        return success;
    }

    /**
     * Returns true when more than one app row has the given title, or, for a null title, when the
     * table holds more than one row. A null cursor gives false. Query exceptions are not caught
     * here.
     */
    public static boolean hasMultipleWithTitle(Context context, String title) {
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        boolean exists = false;

        if (title != null) {
            selection = "title = ?";
            selectionArgs = new String[]{title};
        }

        cursor = context.getContentResolver().query(ProviderContract.APPS_URI, null, selection, selectionArgs, null);

        if (cursor != null) {
            // Only the row count is used, so the null projection just fetches every column.
            exists = cursor.getCount() > 1;
            cursor.close();
        }

        return exists;
    }

    /**
     * Inserts an app row with title used as both title and package_name. time_limit and time_spent
     * are not set here. A return of true means only that insert did not throw.
     */
    public static boolean insertAppEntry(Context context, String title, int status, String timeSlots, int isModified) {
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("package_name", title);
            values.put("status", status);
            values.put("time_slots", timeSlots);
            values.put("is_modified", isModified);
            context.getContentResolver().insert(ProviderContract.APPS_URI, values);
            return true;
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::insertAppEntry()::")
                    .toString(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * Rewrites five columns on the row whose package_name equals selection[0]. If selection names
     * a package other than title, that row's package_name becomes title. It returns true whenever
     * no exception occurs, even if no row matched.
     */
    public static boolean updateAppStatus(Context context, String title, int status, String timeSlots, int isModified, String[] selection) {
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("package_name", title);
            values.put("status", status);
            values.put("time_slots", timeSlots);
            values.put("is_modified", isModified);
            context.getContentResolver().update(ProviderContract.APPS_URI, values, "package_name = ?", selection);
            return true;
        } catch (Exception e) {
            DeviceLogger.logDebug(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::updateAppStatus()::")
                    .toString(), e.getMessage());
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::updateAppStatus()::")
                    .toString(), "Exception in AppsDatabase::updateAppStatus()::", e);
            return false;
        }
    }

    /**
     * Works as a partial update: only non-null arguments become columns, so null means the value
     * stays as it is. Example: passing only browseTime = 120000 changes browse_time alone. With no
     * selection, the change applies to every RAC_MISC row.
     */
    public static boolean updateRACMiscEntry(Context context, String serverTimeString, Long browseTime, Integer initialAppUploaded, Integer isFirstTime, Integer userSubscription, String loginId, String userName, String regKey, String deviceId) {
        try {
            ContentValues values = new ContentValues();
            if (serverTimeString != null) {
                values.put("server_time_string", serverTimeString);
            }
            if (browseTime != null) {
                values.put("browse_time", browseTime);
            }
            if (initialAppUploaded != null) {
                values.put("initial_apps_uploaded_to_server", initialAppUploaded);
            }
            if (isFirstTime != null) {
                values.put("is_first_time", isFirstTime);
            }
            if (userSubscription != null) {
                values.put("user_subscription", userSubscription);
            }
            if (loginId != null) {
                values.put("login_id", loginId);
            }
            if (userName != null) {
                values.put("user_name", userName);
            }
            if (regKey != null) {
                values.put("reg_key", regKey);
            }
            if (deviceId != null) {
                values.put("device_id", deviceId);
            }
            context.getContentResolver().update(ProviderContract.RAC_MISC_URI, values, null, null);
            return true;
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::updateRACMiscEntry()::")
                    .toString(), "Exception in AppsDatabase::updateRACMiscEntry()::", e);
            return false;
        }
    }

    /**
     * Reads the first RAC_MISC row into a UserRecord, or returns null when there is no row or an
     * exception occurs. Unlike getAppStatus, it uses getColumnIndex, so a column left out of the
     * projection gives -1 and its field keeps UserRecord's default.
     */
    public static UserRecord getRACMiscDetails(Context context, String[] columns, String[] selection) {
        UserRecord userRecord = null;
        Cursor cursor = null;
        try {
            // A null columns array returns every column, so every field below gets filled.
            cursor = context.getContentResolver().query(ProviderContract.RAC_MISC_URI, columns, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int colServerTimeString = cursor.getColumnIndex("server_time_string");
                int colServerTime = cursor.getColumnIndex("server_time");
                int colBrowseTime = cursor.getColumnIndex("browse_time");
                int colIsFirstTime = cursor.getColumnIndex("is_first_time");
                int colInitialAppsUploaded = cursor.getColumnIndex("initial_apps_uploaded_to_server");
                int colUserSubscription = cursor.getColumnIndex("user_subscription");
                int colLoginId = cursor.getColumnIndex("login_id");
                int colUserName = cursor.getColumnIndex("user_name");
                int colRegKey = cursor.getColumnIndex("reg_key");
                int colDeviceId = cursor.getColumnIndex("device_id");

                if (cursor.moveToFirst()) {
                    userRecord = new UserRecord();
                    if (colServerTimeString != -1) {
                        userRecord.serverTimeString = cursor.getString(colServerTimeString);
                    }
                    if (colServerTime != -1) {
                        // server_time is read here, but updateRACMiscEntry and setCurrentTime
                        // never write it. Only insertRACMiscEntry seeds it.
                        userRecord.serverTime = cursor.getLong(colServerTime);
                    }
                    if (colBrowseTime != -1) {
                        userRecord.browseTime = cursor.getLong(colBrowseTime);
                    }
                    if (colIsFirstTime != -1) {
                        userRecord.isFirstTime = cursor.getInt(colIsFirstTime);
                    }
                    if (colInitialAppsUploaded != -1) {
                        userRecord.initialAppsUploaded = cursor.getInt(colInitialAppsUploaded);
                    }
                    if (colUserSubscription != -1) {
                        userRecord.userSubscription = cursor.getInt(colUserSubscription);
                    }
                    if (colLoginId != -1) {
                        userRecord.loginId = cursor.getString(colLoginId);
                    }
                    if (colUserName != -1) {
                        userRecord.userName = cursor.getString(colUserName);
                    }
                    if (colRegKey != -1) {
                        userRecord.regKey = cursor.getString(colRegKey);
                    }
                    if (colDeviceId != -1) {
                        userRecord.deviceId = cursor.getString(colDeviceId);
                    }
                }
            }
        } catch (Exception e) {
            // This drops a partly filled record, so callers see either a full read or null.
            userRecord = null;
            DeviceLogger.logDebug(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::getRACMiscDetails()")
                    .toString(), new ExceptionFormatter(TopApplication.getAppContext()).format(e));
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::getRACMiscDetails()")
                    .toString(), "Exception occurred in AppsDatabase::getRACMiscDetails()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userRecord;
    }

    /**
     * Sets time_spent to "0" on every app row, in the string form that getAppStatus parses back to
     * 0.
     */
    public static void resetAppTimeSpent(Context context) {
        try {
            ContentValues values = new ContentValues();
            // Clearing usage on every row is what starts a new day's totals for
            // setAppUsageTimeLimits, whose addition checks this column.
            values.put("time_spent", "0");
            context.getContentResolver().update(ProviderContract.APPS_URI, values, null, null);
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::resetAppTimeSpent()::")
                    .toString(), e.getMessage(), e);
        }
    }

    public static void setCurrentTime(Context context, String newCurrentTimeString) {
        // Requires a non-null argument, because split runs outside the try block. Without a stored
        // server time, or with the seeded value "0", which splits into one part, the day check is
        // skipped.
        String prevTime = getCurrentTime(context);
        String[] prevTimeParts = prevTime == null ? null : prevTime.split("_sep_");
        // The new string must be "<millis>_sep_<zone>" when a previous two-part time exists.
        // Otherwise newTimeParts[1] or parseLong throws to the caller, because these lines run
        // outside the try.
        String[] newTimeParts = newCurrentTimeString.split("_sep_");

        if (prevTimeParts != null && prevTimeParts.length == 2) {
            long prevTimeMillis = Long.parseLong(prevTimeParts[0]);
            long newTimeMillis = Long.parseLong(newTimeParts[0]);
            // Only the new string's time zone is passed to the day comparison. The previous
            // string's zone is not used.
            String timeZone = newTimeParts[1];

            // The usage totals are cleared and the notified flag is reset before the new time is
            // stored, so the next call compares against the time written here.
            if (ServerTimeUtils.isDifferentDay(prevTimeMillis, newTimeMillis, timeZone)) {
                resetAppTimeSpent(context);
                setRemoteViewNotified(context, false);
            }
        }
        try {
            ContentValues values = new ContentValues();
            if (newCurrentTimeString != null) {
                values.put("server_time_string", newCurrentTimeString);
                // Written to every RAC_MISC row, and getCurrentTime reads it back from the first
                // one.
                context.getContentResolver().update(ProviderContract.RAC_MISC_URI, values, null, null);
            }
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::setCurrentTime()::")
                    .toString(), e.getMessage(), e);
        }
    }

    /**
     * Returns server_time_string from the first RAC_MISC row. It returns null when there is no
     * row, the cursor is null or the query throws.
     */
    public static String getCurrentTime(Context context) {
        String result = null;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"server_time_string"};
            cursor = context.getContentResolver().query(ProviderContract.RAC_MISC_URI, columns, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int colServerTimeString = cursor.getColumnIndexOrThrow("server_time_string");
                if (cursor.moveToFirst()) {
                    result = cursor.getString(colServerTimeString);
                }
            }
        } catch (Exception e) {
            Log.e(new StringBuilder()
                    .append(logTag)
                    .append(" - Exception occurred in AppsDatabase::getCurrentTime()")
                    .toString(), "Exception occurred in AppsDatabase::getCurrentTime()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Defaults to true when the flag has never been written. setCurrentTime sets it to false on a
     * day change.
     */
    public static boolean isRemoteViewNotified(Context context) {
        // This must use the same file name and key as setRemoteViewNotified, or the read would
        // always fall back to the default.
        String prefName = AppsDatabase.class.getSimpleName();
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean("remote_view_apps_notified", true);
    }

    /**
     * Seeds a RAC_MISC row with starting values: numeric server time 0, browse_time -1,
     * is_first_time 1, zero for the upload and subscription flags, and empty strings for the four
     * identity fields. It returns false only if insert throws.
     */
    public static boolean insertRACMiscEntry(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("server_time", 0);
            values.put("server_time_string", "0");
            values.put("browse_time", -1);
            values.put("initial_apps_uploaded_to_server", 0);
            values.put("is_first_time", 1);
            values.put("user_subscription", Integer.valueOf(0));
            values.put("login_id", "");
            values.put("user_name", "");
            values.put("reg_key", "");
            values.put("device_id", "");
            context.getContentResolver().insert(ProviderContract.RAC_MISC_URI, values);
            return true;
        } catch (Exception e) {
            Log.e(logTag, "Exception occurred in AppsDatabase::insertRACMiscEntry()::", e);
            return false;
        }
    }

}
