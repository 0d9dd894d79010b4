package com.dravorio.sdk.analyze.pzdatacollector;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Notes when an event's timing started, and the unit its duration is measured in.
 */
class EventTimer {
    private final TimeUnit timeUnit;
    private final long startTime;

    EventTimer(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        this.startTime = SystemClock.elapsedRealtime();
    }
}
