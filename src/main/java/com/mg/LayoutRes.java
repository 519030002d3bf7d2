package com.mg;

/** The code's names for the layouts of R.layout. */
public final class LayoutRes {
    public static final int http_auth_dialog = R.layout.http_auth_dialog;
    public static final int password_dialog = R.layout.password_dialog;
    public static final int main = R.layout.main;
    public static final int settings = R.layout.settings;
}
