/*
 * Plain data holder with public fields that callers fill directly; timeLimit and timeSpent are
 * milliseconds, as the apps table stores them.
 */
package com.mg.pc.applicationlocker;

/**
 * One app as the apps table holds it. status is true while the app is locked; timeSlots holds the
 * allowed half-hour slots of the week (",1,2,"), or "0" for no schedule.
 */
public class AppRecord {
    public String packageName;
    public String title;
    public boolean status;
    public String timeSlots;
    public boolean modified;
    public long timeLimit;
    public long timeSpent;
}
