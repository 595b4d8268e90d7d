/*
 * Uncaught-exception handler that saves a crash report before delegating. It renders the stack
 * trace as text, then writes the Android version, phone model, that trace and the output of
 * AppUtils.takeThreadTraces to a .stacktrace file named after the current log file. It then stops
 * file logging and passes the exception on to the handler supplied at construction.
 */
package com.zalvino.talkzilla.trace;

import android.util.Log;

import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UNHANDLED_EXCEPTION";
    /**
     * Handler chained to at the end; uncaughtException calls it unconditionally, so it must be
     * non-null.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    // constructor
    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
        defaultExceptionHandler = pDefaultExceptionHandler;
    }

    public void uncaughtException(Thread t, Throwable e) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        // write stack trace in local file
        try {
            Log.d(TAG, "Writing unhandled exception to: " +  G.FILES_PATH + "/" + AppLog.filename + ".stacktrace");

            BufferedWriter bos = new BufferedWriter(
                    new FileWriter(G.FILES_PATH + "/" + AppLog.filename + ".stacktrace"));
            bos.write(G.ANDROID_VERSION + "\n");
            bos.write(G.PHONE_MODEL + "\n");
            bos.write(result.toString() + "\n\n\n" + AppUtils.takeThreadTraces());
            bos.flush();
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stops file logging once the dump is written, just before control passes on.
        AppLog.stopLoggingInFile();

        // call original handler
        defaultExceptionHandler.uncaughtException(t, e);
    }

}
