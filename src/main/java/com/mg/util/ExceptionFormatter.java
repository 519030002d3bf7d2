/*
 * Turns a throwable into text.
 */
package com.mg.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionFormatter {

    public ExceptionFormatter(Context context) {
    }

    /** The throwable as text, with its stack. */
    public String format(Throwable throwable) {
        StringWriter text = new StringWriter();
        // printStackTrace writes the message, the stack frames and any "Caused by" chain into the
        // string writer.
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
