package com.mg;

/** The code's names for the string resources of R.string. */
public final class StringRes {
    public static final int APP_Block_Time_Message = R.string.APP_Block_Time_Message;
    public static final int APP_Block_Time_Message_Suffix = R.string.APP_Block_Time_Message_Suffix;
    public static final int APP_Block_TimeLimit_Message = R.string.APP_Block_TimeLimit_Message;
    public static final int APP_Block_Message = R.string.APP_Block_Message;
    public static final int loading = R.string.loading;
    public static final int pass_no_matched = R.string.pass_no_matched;
    public static final int pass_min_6 = R.string.pass_min_6;
    public static final int filter_block_page = R.string.filter_block_page;
    public static final int filter_server_name = R.string.filter_server_name;
    public static final int filter_server_port = R.string.filter_server_port;
    public static final int HttpAuthenticationDialog_DialogTitle = R.string.HttpAuthenticationDialog_DialogTitle;
    public static final int Commons_Proceed = R.string.Commons_Proceed;
    public static final int Commons_Cancel = R.string.Commons_Cancel;
    public static final int Browserpkg = R.string.Browserpkg;
}
