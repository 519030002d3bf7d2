package com.mg;

/** The code's names for the view ids of the screens and the password dialog (R.id). */
public final class ViewIds {
    public static final int pass = R.id.pass;
    public static final int confirm_pass = R.id.confirm_pass;
    public static final int save_pass = R.id.save_pass;
    public static final int open_settings = R.id.open_settings;
    public static final int app_list = R.id.app_list;
    public static final int set_password = R.id.set_password;
}
