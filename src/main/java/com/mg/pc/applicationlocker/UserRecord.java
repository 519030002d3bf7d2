/*
 * Plain holder with public fields; serverTime is a boxed Long, so unlike the other number fields
 * it can be null.
 */
package com.mg.pc.applicationlocker;

/**
 * The account row of the RAC misc table.
 */
public class UserRecord {
    public String serverTimeString;
    public Long serverTime;
    public long browseTime;
    public int isFirstTime;
    public int initialAppsUploaded;
    public int userSubscription;
    public String loginId;
    public String userName;
    public String regKey;
    public String deviceId;
}
