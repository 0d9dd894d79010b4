/*
 * Queues analytics events on a background save thread, stores them in a local database and uploads
 * them in signed batches from a second send thread. saveClickData and flush only post messages to
 * the save handler. The save handler builds the event JSON, stores it and asks the send worker to
 * flush that token. The send worker marks a running flush with a FLUSH_QUEUE_PROCESSING message,
 * uploads stored rows batch by batch, and deletes each batch only after its upload succeeds. It
 * then schedules the next flush after the token's interval. Both threads share one DatabaseAdapter
 * and lock on it for every read, write and delete.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.pzdatacollector.utils.HttpService;
import com.dravorio.sdk.analyze.pzdatacollector.utils.RemoteService;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each application context gets one instance, created through getInstance. The constructor starts
 * both worker threads.
 */
public class DataHandle {

    private final Context mContext;
    private final SaveMessageWorker mSaveMessageWorker;
    private final DatabaseAdapter mDbAdapter;
    private final SendMessageWorker mSendMessageWorker;

    // 毫秒
    private static long lastEventTime = 0;

    public static int i = 0;
    /**
     * Stays 0 in this class, yet it still goes into both the request signature and the query
     * string.
     */
    private int pid = 0;
    /**
     * Six placeholders in this order: base url, pid, tag, timestamp, signature and the number of
     * events in the body. For example, base B, pid 0, tag T, timestamp 1000, signature S and num 5
     * give B/log?pid=0&tag=T&timestamp=1000&signature=S&num=5.
     */
    private String URL_FORMAT = "%s/log?pid=%d&tag=%s&timestamp=%s&signature=%s&num=%d";
    /**
     * Read once in the constructor from the channel config. The key is only hashed into the
     * signature and never appears in the URL.
     */
    private String tag, key, url;

    // Messages for our thread
    private static final int ENQUEUE_EVENTS = 0;
    /**
     * EMPTY_QUEUE_END (3) is also posted to the send handler by emptyQueue, where 3 means
     * EMPTY_FLUSH_QUEUE.
     */
    private static final int EMPTY_QUEUE = 1;
    private static final int TRIGGER_FLUSH = 2;
    private static final int EMPTY_QUEUE_END = 3;

    private static final String TAG = "PZDataAnalytics.DataHandle";

    /**
     * Keyed by application context, so every Activity or Service context of one app maps to the
     * same instance.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();

    /**
     * Synchronizing on the map makes concurrent first calls share one instance instead of each
     * starting its own pair of threads.
     */
    static DataHandle getInstance(Context messageContext) {

        synchronized (sInstances) {
            Context appContext = messageContext.getApplicationContext();
            DataHandle ret;
            if (!sInstances.containsKey(appContext)) {
                ret = new DataHandle(appContext);
                sInstances.put(appContext, ret);
            } else {
                ret = sInstances.get(appContext);
            }
            return ret;
        }
    }

    /**
     * Returns at once; building and storing the event happens later on the save thread.
     */
    void saveClickData(DataDescription eventDescription) {
        mSaveMessageWorker.saveToDatabase(eventDescription);
    }

    /**
     * The flush runs on the save thread, which hands it to the send worker's postToServer.
     */
    void flush(String token) {
        mSaveMessageWorker.triggerFlush(token);
    }

    private DataHandle(Context context) {
        mContext = context.getApplicationContext();
        PZDataContextConfig contextConfig = PZDataContextConfig.getInstance(mContext);
        mDbAdapter = getDbAdapter(mContext);
        // Before any new event is queued, rows older than the current time minus the configured
        // expiration are deleted.
        mDbAdapter.cleanupEvents(System.currentTimeMillis() - contextConfig.getDataExpiration());
        mSendMessageWorker = new SendMessageWorker();
        mSaveMessageWorker = new SaveMessageWorker();

        tag = PZChannelConfig.getInstance().getTag_MBI();
        key = PZChannelConfig.getInstance().getKey_MBI();
        url = PZChannelConfig.getInstance().getUrl_MBI();
    }

    /**
     * Owns a minimum-priority HandlerThread. Event building and database inserts happen there one
     * message at a time, in the order the messages were sent.
     */
    private class SaveMessageWorker {

        private final Handler mHandler;

        SaveMessageWorker() {
            final HandlerThread thread =
                    new HandlerThread(THREAD_NAME_SAVE_WORKER, Thread.MIN_PRIORITY);
            thread.start();
            mHandler = new AnalyticsSaveMessageHandler(thread.getLooper());
        }

        void saveToDatabase(DataDescription dd) {
            Message m = Message.obtain();
            m.what = ENQUEUE_EVENTS;
            m.obj = dd;

            if (mHandler != null) mHandler.sendMessage(m);
        }

        void triggerFlush(String token) {
            Message m = Message.obtain();
            m.what = TRIGGER_FLUSH;
            m.obj = token;

            mHandler.sendMessage(m);
        }

        /**
         * Every stored event requests a flush. postToServer ignores the request while a flush for
         * the token is already running.
         */
        private void checkSendStrategy(String token, int count) {
            mSendMessageWorker.postToServer(token);
        }

        private class AnalyticsSaveMessageHandler extends Handler {

            /**
             * Holds tokens whose events are being discarded. Events for these tokens are dropped
             * until EMPTY_QUEUE_END removes the token again.
             */
            private final List<String> removingTokens;

            AnalyticsSaveMessageHandler(Looper looper) {
                super(looper);
                removingTokens = new ArrayList<String>();
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ENQUEUE_EVENTS) {
                    try {
                        DataDescription eventDescription = (DataDescription) msg.obj;

                        if (eventDescription == null) {
                            return;
                        }

                        String token = eventDescription.mToken;

                        if (removingTokens.contains(token)) {
                            return;
                        }

                        JSONObject eventJson = new JSONObject();

                        eventJson.put("event", eventDescription.eventName);

                        // When properties, or either nested object in it, is missing, an empty
                        // object is used so the puts below always have a target.
                        JSONObject properties = eventDescription.mProperties;
                        JSONObject details = null;
                        JSONObject propertiesDetail = null;
                        if (properties != null) {
                            details = properties.optJSONObject("details");
                            propertiesDetail = properties.optJSONObject("properties");
                        }
                        if (details == null) {
                            details = new JSONObject();
                        }
                        if (propertiesDetail == null) {
                            propertiesDetail = new JSONObject();
                        }
                        // Common attributes overwrite keys of the same name in the event's own
                        // properties, and each value is stored as its string form, so 13 becomes
                        // "13". A null value throws here, and the outer catch logs it, so that
                        // event is never stored.
                        Map<String, Object> mbiCommonAttrs =
                                PZAppData.getInstance().getMBIAttrs();
                        for (Map.Entry<String, Object> entry : mbiCommonAttrs.entrySet()) {
                            propertiesDetail.put(entry.getKey(),
                                    entry.getValue().toString());
                        }
                        eventJson.put("properties", propertiesDetail);
                        // app_id is the MBI tag cut before its last ".client.bi", so
                        // "game.client.bi" gives "game". If the tag lacks that suffix, lastIndexOf
                        // returns -1, substring throws, and the event is dropped by the outer
                        // catch.
                        eventJson.put("app_id", PZChannelConfig.getInstance()
                                .getTag_MBI()
                                .substring(0,
                                        PZChannelConfig.getInstance()
                                                .getTag_MBI()
                                                .lastIndexOf(".client.bi")));
                        eventJson.put("data_version", "3.0");
                        eventJson.put("details",details);
                        eventJson.put("user_id",PZAccount.getInstance().getCurrentUserInfo().getUserId());
                        eventJson.put("pkg_channel",PZChannelConfig.getInstance().getChannel());
                        eventJson.put("log_source","sdk");
                        eventJson.put("loop_id",eventDescription.loop_id);
                        // A session_end event keeps the timestamp, session id and launch id
                        // carried in its properties, and optLong gives 0 if event_ts is absent.
                        // Every other event takes the current time and the SDK's current session
                        // and launch ids.
                        if(eventDescription.eventName
                                .equals("session_end")
                                & properties !=null){
                            eventJson.put("event_ts",properties.optLong("event_ts"));
                            eventJson.put("session_id",properties.optString("session_id"));
                            eventJson.put("launch_id",properties.optString("launch_id"));
                        }else {
                            try {
                                eventJson.put("event_ts", System.currentTimeMillis());
                                eventJson.put("session_id", PZAnalyticsSDK.session_id);
                                eventJson.put("launch_id", PZAnalyticsSDK.launch_id);
                            } catch (JSONException e) {
                            }
                        }


                        // Each stored row is the event wrapped under the key "msg".
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("msg", eventJson);

                        int count = 0;
                        synchronized (mDbAdapter) {
                            count = mDbAdapter.addJSON(dataObj, token);
                        }
                        // A failed insert is only logged, and a flush is still requested for the
                        // token.
                        if (count < 0) {
                            Logger.w(TAG, "Save data to database failed.");
                        }
                        checkSendStrategy(token, count);

                    } catch (Exception e) {
                        Logger.w(TAG, "handleData error: "+ e.getMessage());
                        e.printStackTrace();
                    }
                } else if (msg.what == EMPTY_QUEUE) {
                    String token = (String) msg.obj;
                    if (token == null) {
                        return;
                    }
                    // EMPTY_QUEUE_END is posted at the front of the send queue; its value 3 makes
                    // the send handler drop that token's pending FLUSH_QUEUE messages.
                    mSendMessageWorker.emptyQueue(token);

                    // Pending flush triggers for the token are removed from this queue, and from
                    // now on its new events are dropped.
                    synchronized (mHandler) {
                        mHandler.removeMessages(TRIGGER_FLUSH, token);
                        removingTokens.add(token);
                    }

                    // Deletes every stored row for the token.
                    synchronized (mDbAdapter) {
                        mDbAdapter.cleanupEvents((String) msg.obj);
                    }
                } else if (msg.what == TRIGGER_FLUSH) {
                    mSendMessageWorker.postToServer((String) msg.obj);
                } else if (msg.what == EMPTY_QUEUE_END){
                    // Removing the token lets events for it be stored again.
                    String token = (String) msg.obj;
                    removingTokens.remove(token);
                }
            }// handleMessage
        }
    }

    /**
     * Owns the send thread, where all uploads and post-upload deletes run. While a flush runs, its
     * FLUSH_QUEUE_PROCESSING message stays queued on this busy thread, and the other methods use
     * it as an in-progress flag.
     */
    private class SendMessageWorker {

        SendMessageWorker() {
            HandlerThread thread =
                    new HandlerThread(THREAD_NAME_SEND_WORKER, Thread.MIN_PRIORITY);
            thread.start();
            mHandler = new AnalyticsMessageHandler(thread.getLooper());
            mPoster = getPoster();
        }

        void postToServer(String token) {

            synchronized (mHandlerLock) {
                // 如果之前没有要Push的消息，则开始Push;如果有消息队列，则忽略post命名，因为之前已经有要加入的消息
                if (mHandler != null && !mHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                    Message m = Message.obtain();
                    m.what = FLUSH_QUEUE;
                    m.obj = token;

                    mHandler.sendMessage(m);
                }
            }
        }

        // 直接将Message发送至服务器
        void postToServer(DataDescription eventDescription){

            if(eventDescription==null)
                return;

            Message m = Message.obtain();
            m.what = SEND_TO_SERVER;
            m.obj = eventDescription;

            mHandler.sendMessage(m);

        }

        void emptyQueue(String token) {

            // Null or empty tokens are ignored. Sending at the front of the queue puts this ahead
            // of flushes already waiting.
            if (!TextUtils.isEmpty(token)) {
                Message m = Message.obtain();
                m.what = EMPTY_QUEUE_END;
                m.obj = token;

                mHandler.sendMessageAtFrontOfQueue(m);
            }
        }

        /**
         * Schedules only when neither a queued flush nor a running flush exists for the token, so
         * at most one delayed flush is waiting per token.
         */
        void postToServerDelayed(String token, long delay) {
            synchronized (mHandlerLock) {
                if (mHandler != null &&
                        !mHandler.hasMessages(FLUSH_QUEUE, token) &&
                        !mHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {


                    Message m = Message.obtain();
                    m.what = FLUSH_QUEUE;
                    m.obj = token;

                    try {
                        mHandler.sendMessageDelayed(m, delay);
                    } catch (IllegalStateException e) {
                        // Posting can throw IllegalStateException once the handler's looper has
                        // quit, and the exception is only logged.
                        Logger.w(TAG, "The app might be quiting: " + e.getMessage());
                    }
                }
            }
        }

        private static final int FLUSH_QUEUE = 0;
        private static final int FLUSH_QUEUE_PROCESSING = 1;
        /**
         * Shares the value 3 with the save handler's EMPTY_QUEUE_END, which emptyQueue posts here.
         */
        private static final int EMPTY_FLUSH_QUEUE = 3;
        private static final int SEND_TO_SERVER = 4;

        //send data to server directly.
        private void sendData(PZDataConfig sendConfig, JSONObject data)
                throws JSONException, IOException,
                RemoteService.ServiceUnavailableException {

            if(TextUtils.isEmpty(sendConfig.mToken))
                return;

            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = PZUtils.md5(pid+":"+tag+":"+key+":"+timestamp);
            String endUrl = String.format(Locale.US, URL_FORMAT, url,
                    pid ,
                    tag,
                    timestamp,
                    signature,
                    1);

            String response = mPoster.performRequest(endUrl, data, sendConfig.getSSLSocketFactory());

            Logger.i(TAG,"response "+ response +", upload message:\n" + data.toString(4));
        }

        private void sendData(PZDataConfig sendConfig){
            // Reads mToken before any null check, so callers must pass a non-null config;
            // FLUSH_QUEUE checks for null first.
            sendData(sendConfig.mToken ,sendConfig);
        }

        private void sendData(String token , PZDataConfig sendConfig) {

            if (sendConfig == null) {
                Logger.w(TAG, "Could found config object for sendToken. Canceling...");
                return;
            }
            if(TextUtils.isEmpty(sendConfig.mToken))
                return;
            try {
                // When offline, this returns with every row kept, and FLUSH_QUEUE still schedules
                // the next attempt. If the check itself throws, the trace is printed and sending
                // goes ahead.
                if (!PZNetUtils.isNetworkAvailable(sendConfig.mContext)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set once before the loop. After a failure it stays false, and the loop also ends
            // because eventsLeft is still 0.
            boolean deleteEvents = true;
            String[] eventsData;
            int eventsLeft;
            // Keep sending batches while events are left; a failed upload ends the loop
            do {

                synchronized (mDbAdapter) {
                    // Returns at most flushBulkSize rows of the token. Index 0 is the last row id,
                    // 1 the request body and 2 the row count, and the whole result is null when no
                    // rows remain.
                    eventsData = mDbAdapter.generateDataString(
                            DatabaseAdapter.Table.EVENTS,
                            token,
                            sendConfig.getFlushBulkSize());
                }

                if (eventsData == null) {
                    return;
                }
                eventsLeft = 0;
                String lastId = eventsData[0];
                // The count goes into num, so the server is told how many events the body carries.
                int num = Integer.parseInt(eventsData[2]);

                try {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String signature = PZUtils.md5(pid+":"+tag+":"+key+":"+timestamp);
                    String endUrl = String.format(Locale.US, URL_FORMAT, url,
                            pid ,
                            tag,
                            timestamp,
                            signature,
                            num);
                    String responseBody = mPoster.performRequest(endUrl,
                            eventsData[1],
                            sendConfig.getSSLSocketFactory());

                    Logger.d(TAG, "response: " + responseBody + ", upload message:\n" + eventsData[1]);

                } catch (final RemoteService.ServiceUnavailableException e) {
                    // On failure the rows stay stored and eventsLeft stays 0. The loop then
                    // ends, and the next scheduled flush retries the batch.
                    deleteEvents = false;
                    Logger.d(TAG, "Cannot post message to server");
                } catch (IOException e) {
                    deleteEvents = false;
                    e.printStackTrace();
                    Logger.d(TAG, "Cannot post message to server");
                } catch (RuntimeException e) {
                    // The rows stay for the next flush; the handler logs the exception.
                    deleteEvents = false;
                    throw e;
                } finally {
                    if (deleteEvents) {
                        synchronized (mDbAdapter) {
                            // Deletes the rows up to lastId and returns the rows still stored.
                            // With a bulk size of 50 and 120 rows, the passes leave 70, then 20,
                            // then 0, and the loop stops after three uploads.
                            eventsLeft = mDbAdapter.cleanupEvents(lastId, token);
                        }
                        Logger.i(TAG,
                                String.format(Locale.CHINA, "Events flushed. [left = %d]", eventsLeft));
                    }
                } // try
            } while (eventsLeft > 0);
        }

        /**
         * Created once per send worker by getPoster and used only on the send thread.
         */
        private final RemoteService mPoster;

        /**
         * Set once in the constructor; the null checks elsewhere only guard the time before that.
         */
        private Handler mHandler;

        /**
         * Makes the check of queued or running flush markers and the following send happen as one
         * step. Without it, the save thread and the send thread could both find no flush pending
         * and each schedule one.
         */
        private final Object mHandlerLock = new Object();

        private class AnalyticsMessageHandler extends Handler {

            AnalyticsMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_TO_SERVER:
                        try {
                            // dd.get() builds the payload. If no config exists for the token,
                            // sendData throws on it, and the catch below logs the error.
                            DataDescription dd = (DataDescription) msg.obj;
                            if(dd == null)
                                return;

                            JSONObject dataObj = dd.get();
                            sendData(getConfig(dd.mToken), dataObj);

                        } catch (Exception e) {
                            Logger.e(TAG, "Exception occurred when sending message to Server: " + e.getMessage());
                        }

                        break;

                    case FLUSH_QUEUE:

                        String token = (String) msg.obj;
                        PZDataConfig sendConfig = getConfig(token);

                        // Returns without rescheduling, so periodic flushing stops for this token.
                        if (sendConfig == null) {
                            Logger.w(TAG, "Could found config object for token. Canceling...");
                            return;
                        }

                        synchronized (mHandlerLock) {
                            // 准备发送消息，不允许其他消息打断
                            Message m = Message.obtain();
                            m.what = FLUSH_QUEUE_PROCESSING;
                            m.obj = token;
                            mHandler.sendMessage(m);

                            // 已经启动消息发送，取消重复的消息
                            removeMessages(FLUSH_QUEUE, token);
                        }

                        // A RuntimeException is logged so that the marker is still cleared and the
                        // next flush still scheduled.
                        try {
                            sendData(sendConfig);
                        } catch (RuntimeException e) {
                            Logger.w(TAG, "Send data to server failed due to unexpected exception: " + e.getMessage());
                            e.printStackTrace();
                        }

                        // 发送消息结束
                        synchronized (mHandlerLock) {
                            removeMessages(FLUSH_QUEUE_PROCESSING, token);
                            // The marker must be removed first, or the FLUSH_QUEUE_PROCESSING
                            // check in postToServerDelayed would block this reschedule. Each
                            // finished flush schedules the next one, so a flushed token keeps
                            // being polled every interval.
                            postToServerDelayed(token, getFlushInterval(token));
                        }
                        break;

                    // Drops queued flushes for the token. A flush that has already started has
                    // finished before this message runs, because both run on this one thread.
                    case EMPTY_FLUSH_QUEUE:
                        String tokenWillEmpty = (String) msg.obj;
                        if (tokenWillEmpty == null) {
                            return;
                        }
                        synchronized (mHandlerLock) {
                            removeMessages(FLUSH_QUEUE, msg.obj);
                        }
                        break;

                }
            }
        }
    }

    /**
     * Falls back to 15 seconds (15000 ms) when no config exists for the token.
     */
    private int getFlushInterval(String token) {
        PZDataConfig dataConfig = getConfig(token);
        return dataConfig == null ? 15 * 1000 : dataConfig.getFlushInterval();
    }

    // Worker thread support
    static final String THREAD_NAME_SAVE_WORKER =
            "PZData.sdk.saveMessageWorker";
    static final String THREAD_NAME_SEND_WORKER =
            "PZData.sdk.sendMessageWorker";

    // Used across thread boundaries
    private DatabaseAdapter getDbAdapter(Context context) {
        // Both workers use this one adapter and synchronize on it around every database call.
        return DatabaseAdapter.getInstance(context);
    }

    private RemoteService getPoster() {
        // Called once per SendMessageWorker, so each send thread has its own poster.
        return new HttpService();
    }

    private PZDataConfig getConfig(String token) {
        // Looks up the send settings for a token: bulk size, flush interval, SSL factory and
        // context. It may return null, which the callers check for.
        return PZDataConfig.getInstance(mContext, token);
    }
}
