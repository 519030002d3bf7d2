/*
 * Decides whether an app package may run right now and stores the related settings, using two
 * private SharedPreferences files together with the app database reached through AppsDatabase. A
 * package that has a database record is judged by that record's time slots, daily limit and time
 * spent. A package without one falls back to the preferences timeline string and locked flag. When
 * isEntityLocked blocks an app it writes the reason into the static blockMessage, so callers must
 * call getBlockMessage after the lock check. User details come from the database's misc record,
 * and fall back to Storage or SessionInfo when a value is null or empty.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.mg.R;
import com.mg.net.DeviceLogger;
import com.mg.pc.client.SessionInfo;
import com.mg.pc.client.Storage;
import com.mg.pc.remoteappscontrol.ScheduleTimeUtils;
import com.mg.provider.ProviderHelper;

public class AppLockManager {
    /**
     * Static, so each getInstance call replaces it for every manager, including older instances
     * that are still held elsewhere.
     */
    private static Context context;
    private static AppLockManager instance = null;
    private SharedPreferences lockedPrefs;
    private SharedPreferences allPrefs;
    /**
     * Static and shared by all instances. It holds this default until isEntityLocked writes a
     * reason, and it keeps the last reason even after a later check allows the app.
     */
    private static String blockMessage = "This app is blocked by admin";
    private static final String TAG = AppLockManager.class.getSimpleName();
    /**
     * Columns passed to every getAppStatus lookup, so the AppRecord fields read below depend on
     * this list.
     */
    public String[] PACKAGE_COLUMNS = {"package_name", "status", "time_slots", "is_modified", "time_limit", "time_spent"};
    /**
     * Columns requested for the misc record that backs the user, subscription and server-time
     * getters.
     */
    private String[] SETTING_KEYS = {"browse_time", "initial_apps_uploaded_to_server", "is_first_time", "server_time", "server_time_string", "user_subscription", "login_id", "user_name", "reg_key", "device_id"};

    private AppLockManager(Context context) {
        lockedPrefs = context.getSharedPreferences("LockedPackages", Context.MODE_PRIVATE);
        allPrefs = context.getSharedPreferences("AllPackages", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new manager on every call instead of reusing instance, and reopens both preference
     * files with the given context.
     */
    public static AppLockManager getInstance(Context context) {
        AppLockManager.context = context;
        instance = new AppLockManager(context);
        return instance;
    }

    // Time slots are half-hour indices over the week (48 per day); the message names the next
    // allowed slot after the current one, or the first slot if none follows.
    private void buildBlockMessage(String timeSlots, int currentSlot) {
        try {
            int days;
            String[] day_strings = this.context.getResources().getStringArray(R.array.WeekDayArray);
            boolean nextSlotFound = false;
            String[] slots = timeSlots.split(",");
            int half_hour_slot;
            int index;
            // Starts at 1, so slots[0] is never compared or used. The loop stops at the first slot
            // later than currentSlot.
            for (index = 1; index < slots.length; index++) {
                if (Integer.parseInt(slots[index]) > currentSlot) {
                    nextSlotFound = true;
                    break;
                }
            }
            if (nextSlotFound) {
                half_hour_slot = Integer.parseInt(slots[index]);
            }
            else {
                // With no later slot, the message wraps around to slots[1].
                half_hour_slot = Integer.parseInt(slots[1]);
            }
            // Slots count from 1, so the day is rounded up. For example, slot 50 gives 50/48 ≈
            // 1.04, which becomes day 2, while an exact multiple such as 48 stays day 1.
            float dayValue = half_hour_slot / 48.0f;
            if (dayValue - (int) dayValue > 0.0f) {
                days = (int) dayValue + 1;
            }
            else {
                days = (int) dayValue;
            }
            // Halves the offset within the day to get hours. Slot 50 gives (50 - 49) / 2 = 0.5,
            // slot 49 gives 0.0, and slot 48 gives 23.5.
            float hours = ((float) half_hour_slot - (days * 48 - 47)) / 2.0f;
            if (hours - (int) hours > 0.0f) {
                // Turns x.5 into x.3, so the text after the dot reads 30 once a 0 is appended
                // below. Whole hours print as x.0 and become 00, so slot 50 ends up as "00:30".
                hours -= 0.2f;
            }
            String[] hourAndMinute = ("" + hours).split("\\.");
            if (hourAndMinute[0].length() == 1) {
                hourAndMinute[0] = "0" + hourAndMinute[0];
            }
            hourAndMinute[1] = hourAndMinute[1] + "0";
            this.blockMessage = this.context.getString(R.string.APP_Block_Time_Message) + " " + day_strings[days - 1] + " - " + hourAndMinute[0] + ":" + hourAndMinute[1] + " " + this.context.getString(R.string.APP_Block_Time_Message_Suffix);
        }
        catch (Exception e) {
            // Any parse or index failure leaves blockMessage as it was.
            Log.e(TAG, "makeAppBlockMessage: " + e.getMessage(), e);
        }

    }


    public void setSavedTime(long time) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putLong("Saved-Time-Milli", time);
        editor.commit();
    }

    /**
     * Fills only the last four arguments of updateRACMiscEntry and leaves the first five null.
     */
    public void updateAppRecord(String packageName, String scheduleStatus, String timeSlots, String timeLimit) {
        AppsDatabase.updateRACMiscEntry(this.context, null, null, null, null, null, packageName, scheduleStatus, timeSlots, timeLimit);
    }

    /**
     * Writes to AllPackages, not LockedPackages, so getAppStatus and the preference fallback in
     * isEntityLocked do not see this timeline. The database stores locked as 0 and unlocked as 1.
     */
    public void setAppLocked(String packageName, boolean locked, String status, boolean isModified) {
        SharedPreferences.Editor editor = this.allPrefs.edit();
        editor.putBoolean(packageName, locked);
        editor.putString(packageName + "-TimeLine", status);
        editor.commit();
        AppsDatabase.insertAppEntry(this.context, packageName, locked ? 0 : 1, status, isModified ? 1 : 0);
    }

    public void setBlockNewlyInstalled(boolean flag) {
        SharedPreferences.Editor temp_editor = this.lockedPrefs.edit();
        temp_editor.putBoolean("Block-Newly-Installed-Apps", flag);
        temp_editor.commit();
    }

    /**
     * Returns true when the flag was never set.
     */
    public boolean isBlockNewlyInstalled() {
        return this.lockedPrefs.getBoolean("Block-Newly-Installed-Apps", true);
    }

    /**
     * Returns true whenever a database record exists, whatever its status. Packages known only
     * from preferences count as not locked.
     */
    public boolean isPackageLocked(String packageName) {
        String[] where_args = {packageName};
        AppRecord rs = AppsDatabase.getAppStatus(this.context, this.PACKAGE_COLUMNS, where_args);
        if (rs == null) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to the current elapsedRealtime when nothing has been saved.
     */
    public Long getSavedTime() {
        return this.lockedPrefs.getLong("Saved-Time-Milli", SystemClock.elapsedRealtime());
    }

    /**
     * Sets only the second argument of updateRACMiscEntry.
     */
    public void updateTimeSpent(long time) {
        AppsDatabase.updateRACMiscEntry(this.context, null, time, null, null, null, null, null, null, null);
    }

    /**
     * Clears the AllPackages entries and the apps table row. It leaves the LockedPackages entries
     * that hasLockedPreference and getAppStatus read.
     */
    public void removeApp(String packageName) {

        SharedPreferences.Editor editor = this.allPrefs.edit();
        editor.remove(packageName);
        editor.remove(packageName + "-TimeLine");
        editor.commit();
        ProviderHelper.deleteRows(context, "apps", "package_name", packageName);
    }

    public void setDobroFlag(boolean isEnabled) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("DOBRO", isEnabled);
        editor.commit();
    }

    /**
     * Makes the same writes as setAppLocked, but to LockedPackages. It updates the existing row
     * instead of inserting one, and returns the result of updateAppStatus.
     */
    public boolean lockAppWithTimeline(String packageName, boolean locked, String status, boolean isModified) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean(packageName, locked);
        editor.putString(packageName + "-TimeLine", status);
        editor.commit();
        String[] where_args = {packageName};
        return AppsDatabase.updateAppStatus(this.context, packageName, locked ? 0 : 1, status, isModified ? 1 : 0, where_args);
    }

    public void saveShutDownTime() {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putLong("ShutDown-Time-Milli", System.currentTimeMillis());
        editor.commit();
    }

    public void setAppUpdate(boolean isUpdate) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("APP_UPDATE", isUpdate);
        editor.commit();
    }

    /**
     * A missing record means allowed; otherwise the result is the negation of the record's status.
     */
    public boolean isAppAllowed(String packageName) {
        String[] where_args = {packageName};
        AppRecord rs = AppsDatabase.getAppStatus(this.context, this.PACKAGE_COLUMNS, where_args);
        if (rs != null) {
            return !rs.status;
        }
        return true;
    }

    public Long getShutDownTime() {
        // Falls back to the current wall-clock time when nothing has been saved.
        return this.lockedPrefs.getLong("ShutDown-Time-Milli", System.currentTimeMillis());
    }

    /**
     * Passes 1 or 0 as the third argument of updateRACMiscEntry.
     */
    public void setBlockStatus(boolean blockStatus) {
        if (blockStatus) {
            AppsDatabase.updateRACMiscEntry(this.context, null, null, 1, null, null, null, null, null, null);
        } else {
            AppsDatabase.updateRACMiscEntry(this.context, null, null, 0, null, null, null, null, null, null);
        }
    }

    public boolean isEntityLocked(String packageName) {
        boolean flag = false;
        try {
            String[] where_args = {packageName};
            AppRecord rs = AppsDatabase.getAppStatus(this.context, this.PACKAGE_COLUMNS, where_args);
            if (rs == null) {
                // With no record, the preferences timeline decides. A value of "0" means no
                // schedule, so the stored locked flag is the answer.
                String status = getAppStatus(packageName);
                if (status.equalsIgnoreCase("0")) {
                    return this.lockedPrefs.getBoolean(packageName, false);
                }
                // The current time comes as "<millis>_sep_<text>"
                String[] current_day_time = AppsDatabase.getCurrentTime(this.context).split("_sep_");
                // Gets the current half-hour slot. Wrapping both sides in commas keeps slot 5 from
                // matching 15 or 50.
                int currentTime = ScheduleTimeUtils.getHalfHourSlot(Long.parseLong(current_day_time[0]), current_day_time[1]);
                if (!status.contains("," + currentTime + ",")) {
                    buildBlockMessage(status, currentTime);
                    flag = true;
                } else {
                    flag = false;
                }

            } else if (rs.timeSlots.equals("0")) {
                if (rs.modified) {
                    // A limit under one day is a daily allowance. A limit of one day or more
                    // blocks the app outright with the generic message.
                    if (rs.timeLimit < DateUtils.DAY_IN_MILLIS) {
                        if (rs.timeSpent >= rs.timeLimit) {
                            // Formats the limit as hh:mm. For example, 5400000 ms gives 1 hour,
                            // and 90 % 60 = 30 minutes, so it shows as 01:30.
                            String hr = "" + ((int) (rs.timeLimit / DateUtils.HOUR_IN_MILLIS) % 24);
                            String mins = "" + ((int) (rs.timeLimit / DateUtils.MINUTE_IN_MILLIS) % 60);
                            if (hr.length() < 2) {
                                hr = "0" + hr;
                            }
                            if (mins.length() < 2) {
                                mins = "0" + mins;
                            }
                            blockMessage = String.format(context.getString(R.string.APP_Block_TimeLimit_Message), hr + ":" + mins);
                            flag = true;
                        } else {
                            flag = false;
                        }
                    } else {
                        blockMessage = context.getString(R.string.APP_Block_Message);
                        flag = true;
                    }
                }

            } else {
                String[] current_day_time = AppsDatabase.getCurrentTime(this.context).split("_sep_");
                int currentTime = ScheduleTimeUtils.getHalfHourSlot(Long.parseLong(current_day_time[0]), current_day_time[1]);
                // Even inside an allowed slot, the app is blocked once time spent reaches a daily
                // limit that is under one day.
                if (rs.timeSlots.contains("," + currentTime + ",")) {
                    if (rs.timeLimit < DateUtils.DAY_IN_MILLIS && rs.timeSpent >= rs.timeLimit) {
                        String hr = "" + ((int) (rs.timeLimit / DateUtils.HOUR_IN_MILLIS) % 24);
                        String mins = "" + ((int) (rs.timeLimit / DateUtils.MINUTE_IN_MILLIS) % 60);
                        if (hr.length() < 2) {
                            hr = "0" + hr;
                        }
                        if (mins.length() < 2) {
                            mins = "0" + mins;
                        }
                        blockMessage = String.format(context.getString(R.string.APP_Block_TimeLimit_Message), hr + ":" + mins);
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    // Outside every allowed slot, the message names the next allowed slot.
                    flag = true;
                    buildBlockMessage(rs.timeSlots, currentTime);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed current-time string, reports the app as unlocked.
            e.printStackTrace();
            DeviceLogger.logDebug(TAG, "Exception in isEntityLocked()::" + Log.getStackTraceString(e));
        }
        return flag;
    }

    public void setAppTimeRecorded(boolean flag) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("AppTimeRecorded", flag);
        editor.commit();
    }

    public boolean isPaidAccount() {
        return this.lockedPrefs.getBoolean("Paid-Account", false);
    }

    /**
     * Returns true for any stored key under the package name, whether its flag is true or false.
     */
    public boolean hasLockedPreference(String packageName) {
        return this.lockedPrefs.contains(packageName);
    }

    public void setPaidAccount() {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("Paid-Account", true);
        editor.commit();
    }

    /**
     * Marks the package and sets the global password_set flag in the same commit.
     */
    public void setPasswordForApp(String packageName) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean(packageName, true);
        editor.putBoolean("password_set", true);
        editor.commit();
    }

    /**
     * Returns the last reason set by isEntityLocked from any instance, or the default text.
     */
    public String getBlockMessage() {
        return blockMessage;
    }

    /**
     * Returns the record's time slots if a record exists, else the LockedPackages timeline, which
     * defaults to "0".
     */
    public String getAppStatus(String packageName) {
        String[] where_args = {packageName};
        AppRecord rs = AppsDatabase.getAppStatus(this.context, this.PACKAGE_COLUMNS, where_args);
        if (rs == null) {
            return this.lockedPrefs.getString(packageName + "-TimeLine", "0");
        }
        return rs.timeSlots;
    }

    public void setUsingDatabase() {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("USING_DATABASE", true);
        editor.commit();
    }

    /**
     * Returns true only for a record that has real time slots and a limit under one day.
     */
    public boolean isTimeSlotActive(String packageName) {
        String[] where_args = {packageName};
        AppRecord rs = AppsDatabase.getAppStatus(this.context, this.PACKAGE_COLUMNS, where_args);
        if (rs == null || rs.timeSlots.equals("0") || rs.timeLimit >= DateUtils.DAY_IN_MILLIS) {
            return false;
        }
        return true;
    }


    public void clearUsingDatabase() {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putBoolean("USING_DATABASE", false);
        editor.commit();
    }

    public void setLoginUserName(String loginUserName) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putString("LoginUserName", loginUserName);
        editor.commit();
    }

    public void setLoginPassword(String loginUserPassword) {
        SharedPreferences.Editor editor = this.lockedPrefs.edit();
        editor.putString("LoginPassword", loginUserPassword);
        editor.commit();
    }

    public boolean isAppUpdate() {
        return this.lockedPrefs.getBoolean("APP_UPDATE", false);
    }

    /**
     * Returns true only when the misc record exists and userSubscription is exactly 1.
     */
    public boolean isUserSubscribed() {
        boolean value;
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record == null || record.userSubscription != 1) {
            value = false;
        } else {
            value = true;
        }
        return value;
    }

    /**
     * A null or empty loginId in the database falls back to Storage. getUserName and getRegKey
     * follow the same pattern.
     */
    public String getLoginId() {
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record != null && (record.loginId != null && !record.loginId.equals(""))) {
            return record.loginId;
        }
        return new Storage(this.context).getLoginId();
    }

    public String getUserName() {
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record != null && (record.userName != null && !record.userName.equals(""))) {
            return record.userName;
        }
        return new Storage(this.context).getUserName();
    }

    public String getRegKey() {
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record != null && (record.regKey != null && !record.regKey.equals(""))) {
            return record.regKey;
        }
        return new SessionInfo(this.context).getRegKey();
    }

    /**
     * A missing misc record counts as the first time.
     */
    public boolean isFirstTime() {
        boolean value;
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record == null || record.isFirstTime == 1) {
            value = true;
        } else {
            value = false;
        }
        return value;
    }

    public void resetServerTime() {
        // Passes 0 as the fourth argument of updateRACMiscEntry.
        AppsDatabase.updateRACMiscEntry(this.context, null, null, null, 0, null, null, null, null, null);
    }

    public Long getServerTime() {
        UserRecord record = AppsDatabase.getRACMiscDetails(this.context, this.SETTING_KEYS, null);
        if (record == null || record.serverTime == null) {
            // Returns -1 when there is no record or no stored server time.
            return -1L;
        }
        return record.serverTime;
    }

    public String getLoginUserName() {
        return this.lockedPrefs.getString("LoginUserName", "");
    }

    public boolean isAppTimeRecorded() {
        return this.lockedPrefs.getBoolean("AppTimeRecorded", false);
    }

}
