/*
 * Crash handler that, once attached, writes each uncaught exception's stack trace to a fixed file
 * on external storage, hands the exception to the handler that was installed before it, then kills
 * its own process.
 */
package com.peldevia.gekogear.app;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class CachException implements Thread.UncaughtExceptionHandler {
    private Context context;
    Thread.UncaughtExceptionHandler exceptionHandler;

    public void attach(Application context) {
        this.context = context;
        // The previous default handler is saved before this one replaces it, so uncaught
        // exceptions still reach it.
        exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            // If the file cannot be opened, the error is printed and the handler goes on without
            // writing a trace.
            pw = new PrintWriter(new File("/sdcard/aaaa_exception.txt"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (pw != null) {
            ex.printStackTrace(pw);
            pw.flush();
        }
        if (exceptionHandler != null)
            exceptionHandler.uncaughtException(thread, ex);
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
}
