/*
 * Public tracking entry point that keeps one instance per context and token, validates each event,
 * gives it a loop id and hands it to the shared DataHandle for storage. sharedInstance creates
 * instances under a lock and, when no database existed as a context was first seen, records that
 * context's tokens as a first install. track checks the disabled list, the event name and the
 * properties before building a DataDescription; flush passes this instance's token to DataHandle.
 * Session, launch and loop counters are static and shared by all instances.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;

import com.dravorio.sdk.analyze.pzdatacollector.utils.PropertyUtils;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PZAnalyticsSDK implements IPZDataAnalyticsAPI {
    private static final String TAG = "PuzzleAnalyticsSDK";
    private final DataHandle mMessages;
    /**
     * Has an entry for a context only when no database existed as that context's first instance
     * was made; it then collects every token created for that context.
     */
    private static final Map<Context, List<String>> sAppFirstInstallationMap = new HashMap<>();
    public static String session_id;
    public static String launch_id;
    private PZDataConfig mConfig;
    private final Map<String, EventTimer> mTrackTimer;
    private static final Map<Context, Map<String, PZAnalyticsSDK>> sInstanceMap = new HashMap<>();
    /**
     * Shared by all instances and cycles through 1 to 30; see track.
     */
    public static AtomicInteger loop_count = new AtomicInteger(1);
    public static boolean isLaunchEnd= false;
    public static boolean isSessionStart= false;

    public static PZAnalyticsSDK sharedInstance(Context context)
    {
        return sharedInstance(PZDataConfig.getInstance(context, PZChannelConfig.getInstance().getGameId(), ""));
    }

    private static PZAnalyticsSDK sharedInstance(PZDataConfig config) {
        if (config == null) {
            Logger.w(TAG, "Cannot initial SDK instance with null config instance.");
            return null;
        }

        synchronized (sInstanceMap) {
            Map<String, PZAnalyticsSDK> instances = sInstanceMap.get(config.mContext);
            if (instances == null) {
                instances = new HashMap<>();
                sInstanceMap.put(config.mContext, instances);
                // Runs only the first time a context is seen, before that context's instances have
                // stored anything.
                if(DatabaseAdapter.dbNotExist(config.mContext)) {
                    sAppFirstInstallationMap.put(config.mContext, new LinkedList<String>());
                }
            }

            PZAnalyticsSDK instance = instances.get(config.mToken);
            if (instance == null) {
                instance = new PZAnalyticsSDK(config);
                instances.put(config.mToken, instance);
                if(sAppFirstInstallationMap.containsKey(config.mContext)) {
                    sAppFirstInstallationMap.get(config.mContext).add(config.mToken);
                }
            }

            return instance;
        }
    }

    private DataHandle getDataHandleInstance(Context context) {
        return DataHandle.getInstance(context);
    }

    private PZAnalyticsSDK(PZDataConfig config) {
        this.mConfig = config;
        this.mMessages = this.getDataHandleInstance(this.mConfig.mContext);
        this.mTrackTimer = new HashMap<>();

        Logger.i(TAG, "Thank you very much for using PZData Data. We will do our best to provide you with the best service.");

    }

    @Override
    public void track(String eventName, JSONObject properties) {
        if (this.mConfig.isDisabledEvent(eventName)) {
            Logger.d(TAG, "Ignoring disabled event [" + eventName + "]");
        } else {
            if (PropertyUtils.isInvalidName(eventName)){
                Logger.w(TAG, "Event name[" + eventName + "] is invalid. Event name must be string that starts with English letter, and contains letter, number, and \'_\'. The max length of the event name is 50.");
                Logger.e("Invalid event name: " + eventName);
                return;
            }

            if (!PropertyUtils.checkProperty(properties)){
                Logger.w(TAG, "The data contains invalid key or value: " + properties.toString());
                Logger.e("Invalid properties. Please refer to SDK debug log for detail reasons.");
                return;
            }

            DataDescription message = new DataDescription(this, properties);
            message.eventName = eventName;
            // A loop_id in the properties wins; otherwise the shared counter supplies one. The
            // block is synchronized so check, reset, read and increment act as one step across
            // threads. Example: with the counter at 30 the event gets 30 and the counter becomes
            // 31; the next event sees 31 > 30, resets to 1, gets 1 and leaves 2.
            if(properties != null && properties.has("loop_id")) {
                message.loop_id = properties.optInt("loop_id");
            } else {
                synchronized (loop_count) {
                    if (loop_count.intValue() > 30)
                    {
                        loop_count.set(1);
                    }
                    message.loop_id = loop_count.intValue();
                    loop_count.incrementAndGet();
                }
            }

            trackInternal(message);
        }
    }

    @Override
    public void track(String eventName) {
        track(eventName, null);
    }

    private void trackInternal(DataDescription message) {
        this.mMessages.saveClickData(message);
    }

    /**
     * An invalid name is only logged; the timer is still stored, replacing any earlier timer for
     * the same event name.
     */
    public void timeEvent(String event){
        try {
            if (PropertyUtils.isInvalidName(event)){
                Logger.w(TAG, "timeEvent event name[" + event + "] is not valid");
            }

            synchronized (mTrackTimer){
                EventTimer timer = new EventTimer(TimeUnit.SECONDS);
                mTrackTimer.put(event, timer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void flush() {
        // Only events stored under this instance's token are flushed.
        mMessages.flush(getToken());
    }

    /**
     * Runs processor on every instance of every context while holding the sInstanceMap lock, so
     * other threads calling sharedInstance wait until it finishes.
     */
    static void allInstances(PZAnalyticsSDK.InstanceProcessor processor) {
        synchronized (sInstanceMap) {
            Iterator<Map<String, PZAnalyticsSDK>> contextIterator = sInstanceMap.values().iterator();

            while (contextIterator.hasNext()) {
                Map<String, PZAnalyticsSDK> tokenMap = contextIterator.next();
                Iterator<PZAnalyticsSDK> instanceIterator = tokenMap.values().iterator();

                while (instanceIterator.hasNext()) {
                    PZAnalyticsSDK instance = instanceIterator.next();
                    processor.process(instance);
                }
            }

        }
    }

    String getToken() {
        return this.mConfig.mToken;
    }

    interface InstanceProcessor {
        void process(PZAnalyticsSDK instance);
    }
}
