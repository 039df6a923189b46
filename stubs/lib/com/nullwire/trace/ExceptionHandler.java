// Stand-in for android-remote-stacktrace's ExceptionHandler (com.nullwire.trace): keeps uncaught exceptions' traces
// in the app's files and posts them to the registered URL at the next register.
package com.nullwire.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ExceptionHandler {
    private static final String SUFFIX = ".stacktrace";

    private ExceptionHandler() {
    }

    public static void register(Context context, String url) {
        File dir = context.getFilesDir();
        String packageName = context.getPackageName();
        String version = "unknown";
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (name != null) version = name;
        } catch (PackageManager.NameNotFoundException e) {
            // stays "unknown"
        }
        new Thread(() -> sendTraces(dir, packageName, url), "ExceptionHandler").start();

        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof TraceWriter)) {
            Thread.setDefaultUncaughtExceptionHandler(new TraceWriter(dir, version, current));
        }
    }

    /** Trace files are named VERSION-TIME.stacktrace and hold the trace text. */
    private static synchronized void sendTraces(File dir, String packageName, String url) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        if (files == null) return;
        for (File file : files) {
            try {
                String name = file.getName();
                String version = name.substring(0, name.lastIndexOf('-'));
                String trace = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String body = "package_name=" + URLEncoder.encode(packageName, "UTF-8")
                        + "&package_version=" + URLEncoder.encode(version, "UTF-8")
                        + "&stacktrace=" + URLEncoder.encode(trace, "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 200 && code < 300) file.delete();
            } catch (IOException | RuntimeException e) {
                // kept for the next register
            }
        }
    }

    private static final class TraceWriter implements Thread.UncaughtExceptionHandler {
        private final File dir;
        private final String version;
        private final Thread.UncaughtExceptionHandler previous;

        TraceWriter(File dir, String version, Thread.UncaughtExceptionHandler previous) {
            this.dir = dir;
            this.version = version;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            File file = new File(dir, version + "-" + System.currentTimeMillis() + SUFFIX);
            try (FileWriter out = new FileWriter(file)) {
                out.write(trace.toString());
            } catch (IOException ignored) {
                // the trace is lost; the previous handler still runs
            }
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}
