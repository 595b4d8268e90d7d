/*
 * register must run before the other methods, since they build file paths from G.FILES_PATH.
 * Traces are found by listing the files directory for names ending in .stacktrace. submitLogs
 * reads each into a BugReport and sends it with a PUT, while deleteStackTrace removes them all
 * without sending.
 */
package com.zalvino.talkzilla.trace;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.zalvino.phone.integration.BugReport;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

/**
 * Fills G, installs DefaultExceptionHandler and, when an earlier crash left stack trace files,
 * offers to send them to the web service.
 */
public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    /**
     * Installs DefaultExceptionHandler only once, so calling this on every Dashboard creation does
     * not chain it to itself. The report dialog is posted through the handler.
     */
    public static void register(final Context context, Handler handler) {
        // Filled before the handler is installed, so they are set for any trace written after
        // this.
        G.FILES_PATH = context.getFilesDir().getAbsolutePath();
        G.ANDROID_VERSION = Build.VERSION.RELEASE;
        G.PHONE_MODEL = Build.MODEL;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            G.APP_VERSION = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure APP_VERSION keeps its earlier value, which is null on the first call.
            AppLog.e(TAG, "", e);
        }

        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof DefaultExceptionHandler)) {
            // The handler installed before is passed in, so it stays reachable from the new one.
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current));
        }

        // Checked on the calling thread; only the dialog itself is posted.
        if (searchForStackTraces().length > 0) {
            // Runs on the handler's thread after register has returned, not inside register.
            handler.post(new Runnable() {
                public void run() {
                    AppUtils.showExceptionDialog(context);
                }
            });
        }
    }

    /**
     * Sends every stored trace as a BugReport in a background task. A file is deleted once its
     * report was sent and not answered with errors; otherwise it stays for the next offer.
     */
    public static void submitLogs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (String fileName : searchForStackTraces()) {
                    // The absolute path is rebuilt from G.FILES_PATH, as the listing returns bare
                    // names.
                    File file = new File(G.FILES_PATH + "/" + fileName);
                    try {
                        // Read again for every file, so each report uses the user name saved at
                        // that moment.
                        String username = AppUtils.getUsernameFromPrefs();
                        BugReport report = new BugReport();
                        report.setAccount(username);
                        report.setUserMessage(readFile(file));
                        report.setFileName(fileName);

                        // The user name is appended straight to the bug report base URL, with no
                        // separator added here.
                        URL bugReportURL = new URL(DialerApplication.getInstance().getBugReportURL() + username);
                        AppLog.d(TAG, "###### URL PUT = " + bugReportURL);
                        Object response = RESTfullClient.getClient().PUT(report, bugReportURL, BugReport.class);
                        // A null or non-BugReport response counts as accepted and the file is
                        // deleted; only a BugReport carrying field errors or an error message
                        // keeps it.
                        if (response != null && response instanceof BugReport) {
                            report = (BugReport) response;
                            if (report.getFieldErrors() != null || report.getErrorMessage() != null) {
                                AppLog.e(TAG, "bug report not accepted: " + fileName);
                                continue;
                            }
                        }
                        file.delete();
                    } catch (Exception ex) {
                        AppLog.e(TAG, "", ex);
                    }
                }
                return null;
            }
        }.execute();
    }

    public static void deleteStackTrace() {
        // Deletes without sending, the same files submitLogs would send.
        for (String fileName : searchForStackTraces()) {
            new File(G.FILES_PATH + "/" + fileName).delete();
        }
    }

    /**
     * Names of the *.stacktrace files DefaultExceptionHandler wrote into G.FILES_PATH.
     */
    private static String[] searchForStackTraces() {
        File dir = new File(G.FILES_PATH + "/");
        return dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches by suffix only, so any file with that ending counts.
                return name.endsWith(".stacktrace");
            }
        });
    }

    private static String readFile(File file) throws IOException {
        StringBuilder contents = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets \n back: \r\n becomes \n, and any
                // non-empty text ends with a newline.
                contents.append(line);
                contents.append("\n");
            }
        } finally {
            // Closed in finally, so a read error doesn't leave the file open.
            reader.close();
        }
        return contents.toString();
    }
}
