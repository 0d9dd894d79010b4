/*
 * Writes tagged log lines to Android logcat, to a log file, to both or to neither, depending on a
 * static mode flag. Every public level method funnels into the synchronized log, which formats
 * file lines and either calls logcat directly or posts the line to a Handler. That Handler writes
 * each line to a log file in external storage, or in the app cache directory when storage or
 * permission is missing. init must run before file mode is used, because it stores the Context and
 * creates the Handler that printFile relies on.
 */
package com.dravorio.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger {
    /**
     * Shared formatter that is not thread-safe; it is only used inside the synchronized log
     * method, so one thread formats at a time.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final String TAG = "puzzle";
    /**
     * Bit flags: PRINT_BOTH is 0x01 | 0x02 = 3, and log switches on exactly these three values.
     */
    private static final int PRINT_CONSOLE = 0x01;
    private static final int PRINT_FILE = 0x02;
    private static final int PRINT_BOTH = PRINT_CONSOLE | PRINT_FILE;

    private static int PRINT_TYPE = PRINT_CONSOLE;
    private static FileLogHandler logHandler;
    private static Context mContext;

    /**
     * Any int is accepted; only 1, 2 and 3 produce output, so 0 or any other value makes log drop
     * every message silently.
     */
    public static void setLogMode(int mode) {
        PRINT_TYPE = mode;
    }

    public static int getLogMode() {
        return PRINT_TYPE;
    }

    public static final void i(String msg) {
        i(TAG, msg);
    }

    public static final void i(String tag, String msg) {
        log('I', tag, msg);
    }

    public static final void d(String msg) {
        d(TAG, msg);
    }

    public static final void d(String tag, String msg) {
        log('D', tag, msg);
    }

    public static final void w(String msg) {
        // Only warnings and errors get the caller's file, line and method prefixed.
        log('W', TAG, getFileLineMethod() + msg);
    }

    public static final void w(String tag, String msg) {
        log('W', tag, getFileLineMethod() + msg);
    }

    public static final void e(String msg) {
        log('E', TAG, getFileLineMethod() + msg);
    }

    public static final void e(String tag, String msg) {
        log('E', tag, getFileLineMethod() + msg);
    }

    /**
     * Synchronized, so console and file output for one message are not interleaved with another
     * thread's message.
     */
    private static synchronized void log(char level, String tag, String msg) {
        switch (PRINT_TYPE) {
            case PRINT_CONSOLE:
                printConsole(level, tag, msg);
                break;

            case PRINT_FILE:
                // File lines look like "<yy-MM-dd HH:mm:ss>: W/puzzle: <msg>", with a timestamp of
                // when log ran, not when the Handler writes.
                printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + level + "/" + tag + ": " + msg);
                break;

            case PRINT_BOTH:
                printConsole(level, tag, msg);
                printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + level + "/" + tag + ": " + msg);
                break;

            default:
                break;
        }
    }

    private static void printConsole(char level, String tag, String msg) {
        switch (level) {
            case 'V':
                android.util.Log.v(tag, msg);
                android.util.Log.i(tag, msg);
                break;

            case 'D':
                android.util.Log.d(tag, msg);
                break;
            case 'I':
                android.util.Log.i(tag, msg);
                break;
            case 'W':
                android.util.Log.w(tag, msg);
                break;
            case 'E':
                android.util.Log.e(tag, msg);
                break;
            default:
                android.util.Log.v(tag, msg);
                break;
        }
    }

    /**
     * logHandler is null until init runs, so using file mode before init throws a
     * NullPointerException here; the write itself happens later on the Handler's thread.
     */
    private static void printFile(String msg) {
        Message message = logHandler.obtainMessage();
        message.obj = msg;
        logHandler.sendMessage(message);
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getLogFile() {
        return new File(getExternalRootDir(), "puzzle.log");
    }

    private static File getExternalRootDir() {
        File rootDir;
        // External storage is used only when it is mounted and WRITE_EXTERNAL_STORAGE is granted;
        // otherwise logs go to a "puzzle" folder under the app cache directory.
        if (hasExternalStorage() && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            rootDir = new File(Environment.getExternalStorageDirectory(), "puzzle");
        } else {
            rootDir = new File(mContext.getCacheDir(), "puzzle");
        }
        if (!rootDir.exists()) {
            // The mkdirs result is not checked; if the folder is missing, the later createNewFile
            // throws IOException, which the handler catches and reports to logcat.
            rootDir.mkdirs();
        }
        return rootDir;
    }

    private static String getFileLineMethod() {
        // Frame 0 is this method and frame 1 is w or e, so index 2 is the code that called w or e.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        return new StringBuffer("[SDK: ").append(traceElement.getFileName()).append(" | ").append(traceElement.getLineNumber()).append(" | ").append(traceElement.getMethodName()).append("] ").toString();
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so init must run
     * on a thread with a Looper, and file writes then run on that thread.
     */
    public static void init(Context context ) {
        mContext = context;
        logHandler = new FileLogHandler();
    }

    @SuppressLint("HandlerLeak")
    private static class FileLogHandler extends Handler {
        private FileOutputStream logOutput;
        private File logFile;

        /**
         * Runs once per init and leaves an empty log file, discarding lines from earlier runs.
         */
        public FileLogHandler()
        {
            try {
                logFile = getLogFile();
                if (logFile.exists()) {
                    logFile.delete();
                    logFile.createNewFile();
                } else {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                android.util.Log.d("puzzle", "Create puzzle.log file exception.");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Each message becomes one newline-terminated UTF-8 line; on any exception it is
                // printed and that line is lost.
                String message = (String) msg.obj + '\n';
                byte[] logBuf = message.getBytes("utf-8");
                FileOutputStream logOutput = getOutputStream();
                if (logOutput != null) {
                    logOutput.write(logBuf, 0, logBuf.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the stream on the first write and caches it for later writes; before opening it
         * deletes and recreates the file, then opens it in append mode.
         */
        FileOutputStream getOutputStream() {
            if (logOutput == null) {
                synchronized (FileLogHandler.class) {
                    try {
                        if (logFile.exists()) {
                            logFile.delete();
                            logFile.createNewFile();
                        } else {
                            logFile.createNewFile();
                        }
                    } catch (IOException e) {
                        android.util.Log.d("puzzle", "Create puzzle.log file exception.");
                    }
                    try {
                        android.util.Log.d("puzzle", "create FileOutputStream");
                        logOutput = new FileOutputStream(logFile, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return logOutput;
        }
    }

}
