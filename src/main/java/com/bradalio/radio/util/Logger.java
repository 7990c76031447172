/*
 * Builds short log tags and formats messages, which go to logcat and are appended to the radio.log
 * file through FileStorage, but only while the enabled flag is set. The level methods funnel into
 * log, which joins message parts and an optional stack trace, then writeLog stamps the current
 * date and time and the level name. debug and verbose, and the d aliases built on them, drop their
 * input.
 */
package com.bradalio.radio.util;

import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;

public class Logger {
    /**
     * Length of the "isn_" prefix that getTag subtracts from the 23 character tag limit.
     */
    private static final int prefixLength = 4;
    /**
     * Nothing in this class changes it; while false, every call to log returns without output.
     */
    private static boolean enabled = false;

    public static String getTag(Class classArg) {
        return getTag(classArg.getSimpleName());
    }

    /**
     * makeLogTag, makeTag and tagFor are aliases that give the same result as getTag(Class).
     */
    public static String makeLogTag(Class classArg) {
        return getTag(classArg);
    }

    public static String makeTag(Class classArg) {
        return getTag(classArg);
    }

    public static String tagFor(Class classArg) {
        return getTag(classArg);
    }

    /**
     * Builds a log tag that stays within the 23 character limit
     * @param s
     * @return
     */
    public static String getTag(String s) {
        // Names over 19 characters are cut to 18, giving at most 22: "RadioStationItemDBDao" (21
        // characters) becomes "isn_RadioStationItemDB".
        if (s.length() > 23 - prefixLength) {
            return "isn_" + s.substring(0, 23 - prefixLength - 1);
        } else {
            return "isn_" + s;
        }
    }

    /**
     * Writes a line to logcat and appends it to the log file
     * @param priority
     * @param tag
     * @param msg
     */
    private static void writeLog(int priority, String tag, String msg) {
        try{
            Calendar curCal = Calendar.getInstance();
            String sDateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT).format(
                    curCal.getTime());

            // INFO is the default, so an unlisted priority is written to the file as INFO without
            // a logcat line.
            String sType = "INFO";
            switch(priority){
                case Log.DEBUG:
                    sType = "DEBUG";
                    Log.d("isn_", sDateFormat + " (" + sType + ":  " + tag + ") " + msg);
                    break;
                // VERBOSE and ASSERT skip logcat but still reach the file below.
                case Log.VERBOSE:
                    sType = "VERBOSE";

                    break;
                case Log.ERROR:
                    sType = "ERROR";
                    Log.e("isn_", sDateFormat + " (" + sType + ":  " + tag + ") " + msg);
                    break;
                case Log.INFO:
                    Log.i("isn_", sDateFormat + " (" + sType + ":  " + tag + ") " + msg);

                    break;
                case Log.WARN:
                    sType = "WARN";
                    Log.w("isn_", sDateFormat + " (" + sType + ":  " + tag + ") " + msg);
                    break;
                case Log.ASSERT:
                    sType = "ASSERT";

                    break;
            }

            String sLine = sDateFormat + " (" + sType + ":  " + tag + ")\t" + msg + '\n';

            // appendLog catches its own failures and returns -1, which is ignored here.
            FileStorage.appendLog("radio.log",sLine);

        }catch(Throwable t){
            Log.e("isn_", t.getMessage());
        }
    }

    /**
     * Log functionality.
     * @param tag
     * @param e
     * @param msg
     */
    public static void log(String tag, int priority, Throwable e, Object... msg) {
        if (isEnabled()) {

            String msgStr = "";
            // A single part with no throwable uses its toString directly, and a null part becomes
            // an empty string; other cases go through the builder.
            if (e == null && msg != null && msg.length == 1) {
                msgStr = msg[0] != null ? msg[0].toString() : "";
            } else {

                StringBuilder sb = new StringBuilder();
                if (msg != null) {
                    for (Object s : msg) {
                        // Parts are joined with no separator, so ("a", 1) gives "a1", and a null
                        // part appends as "null".
                        sb.append(s);
                    }
                }

                if (e != null) {
                    sb.append("\n");
                    // The stack trace goes on its own line after the message parts.
                    sb.append(Log.getStackTraceString(e));
                }
                msgStr = sb.toString();
            }
            if (isEnabled()) {
                writeLog(priority, tag, msgStr);
            }
            else {
                Log.println(priority, tag, msgStr);
            }
        }
    }

    /**
     * Verbose level log, does nothing
     * @param tag
     * @param msg
     */
    public static void verbose(String tag, Object... msg) {
    }

    /**
     * Indicates whether logging is enabled
     * @return
     */
    public static boolean isEnabled() {

        return enabled;
    }

    /**
     * Debug level log, does nothing
     * @param tag
     * @param msg
     */
    public static void debug(String tag, Object... msg) {
    }

    /**
     * Warning level log
     * @param tag
     * @param msg
     */
    public static void warn(String tag, Object... msg) {
        // Passes no throwable, so a single message part takes the direct path in log.
        log(tag, Log.WARN, null, msg);
    }

    /**
     * Warning level log
     * @param tag
     * @param th exception
     * @param msg message parts
     */
    public static void warn(String tag, Throwable th, Object... msg) {
        log(tag, Log.WARN, th, msg);
    }

    /**
     * Error level log
     * @param tag
     * @param msg
     */
    public static void error(String tag, Object... msg) {
        log(tag, Log.ERROR, null, msg);
    }

    /**
     * Error level log
     * @param tag
     * @param th exception
     * @param msg message parts
     */
    public static void error(String tag, Throwable th, Object... msg) {
        log(tag, Log.ERROR, th, msg);
    }

    /**
     * Info level log
     * @param tag
     * @param msg
     */
    public static void info(String tag, Object... msg) {
        log(tag, Log.INFO, null, msg);
    }

    public static void log(String tag, Object... msg) {
        log(tag, Log.DEBUG, null, msg);
    }

    public static void log(String tag, Throwable th, Object... msg) {
        log(tag, Log.DEBUG, th, msg);
    }

    /**
     * The d aliases go to debug and so produce no output.
     */
    public static void d(String tag, Object... msg) {
        debug(tag, msg);
    }

    public static void d(String tag, Throwable th, Object... msg) {
        debug(tag, th, msg);
    }

    public static void e(String tag, Object... msg) {
        error(tag, msg);
    }

    public static void w(String tag, Object... msg) {
        warn(tag, msg);
    }

    /**
     * warning, logError and logFailure forward a single String; logFailure takes the throwable
     * last but passes it to error first.
     */
    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable th, String msg) {
        error(tag, th, msg);
    }

    public static void logFailure(String tag, String msg, Throwable th) {
        error(tag, th, msg);
    }

}
