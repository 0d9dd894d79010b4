/*
 * String keys and one event name for the records the data collector builds. They name an event's
 * id, name, timestamp and attributes, plus the ids and start/end markers of launches, sessions and
 * loops.
 */
package com.dravorio.sdk.analyze.pzdatacollector.utils;

public class PZConstants {
    public static final String DATA_ID = "eid";
    public static final String APP_END_EVENT_NAME = "ta_app_end";
    public static final String KEY_EVENT_NAME = "event";
    public static final String KEY_LAUNCH_START = "launch_start";
    public static final String KEY_LAUNCH_END = "launch_end";
    public static final String KEY_LAUNCH_ID = "launch_id";
    public static final String KEY_LOOP_ID = "loop_id";
    public static final String KEY_SESSION_START = "session_start";
    public static final String KEY_SESSION_END = "session_end";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_TIME = "event_ts";
    public static final String KEY_PROPERTIES = "attrs";
}
