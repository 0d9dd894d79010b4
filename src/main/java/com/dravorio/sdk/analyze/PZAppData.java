/*
 * Gathers device, app, game and player details in one process-wide object and hands them out as a
 * fresh JSON snapshot or as one of three attribute maps. initialize must run first, because it
 * stores the application context and the device values that every builder reads. setGameInfo and
 * setPlayer fill in the game and player fields later. Each map is built once with its stable
 * fields and then updated on every call with the values that can change. The ad id and IMEI fields
 * are shared, so a lookup made by one builder is seen by the others.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PZAppData {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile PZAppData instance;

    private String gaid;
    private String imei;
    private String androidId;
    private String deviceType;
    private String os;
    private String osVersion;
    private String timeZone;
    private String deviceLang;
    private String deviceId;
    private String appVersion;
    private String sdkVersion;
    private String mGameId;
    /**
     * These start as empty strings, so the maps get "" rather than null when setGameInfo or
     * setPlayer was never called.
     */
    private String lang = "";
    private String game_version = "";
    private String res_version = "";
    private String playerId = "";
    private String serverId = "";

    /**
     * Each map is created lazily by its getter and then reused, so callers hold the same instance
     * that later calls keep updating.
     */
    private Map<String, Object> rumAttrs = null;
    private Map<String, Object> kpiAttrs = null;
    private Map<String, Object> mbiAttrs = null;

    private Context mContext;

    /**
     * The first check skips the lock once the instance exists; the second stops two threads that
     * both saw null from each creating one.
     */
    public static PZAppData getInstance() {
        if (instance == null) {
            synchronized (PZAppData.class) {
                if (instance == null) {
                    instance = new PZAppData();
                }
            }
        }
        return instance;
    }

    /**
     * Only the application context is kept, so the singleton does not hold on to an activity.
     */
    public void initialize(Context context, String gameId) {
        mContext = context.getApplicationContext();
        mGameId = gameId;

        // The ad id and IMEI found here are only a first try: toJSON reads them again on every
        // call, and the KPI and MBI getters retry while gaid is null.
        gaid = PZDevice.getGooglePlayAdId(context);
        imei = PZDevice.getAndroidIMEI(context);
        androidId = PZDevice.getAndroidId(context);
        deviceType = PZDevice.getDeviceName();
        os = PZDevice.getOsName();
        osVersion = PZDevice.getOsVersion();
        timeZone = PZDevice.getCurrentTimeZone();
        deviceLang = PZDevice.getLanguage(Locale.getDefault());
        deviceId = PZDevice.getDeviceInstallId(context);
        appVersion = PZUtils.getAppVersionName(context);
        // Read once here, so every later snapshot and map carries the SDK version current at
        // initialization.
        sdkVersion = PZAccount.getInstance().getSdkVersion();
    }

    public void setGameInfo(PZGameInfo gameInfo) {
        // A null argument leaves the earlier values in place rather than clearing them.
        if (gameInfo != null) {
            lang = gameInfo.getGameLanguage();
            game_version = gameInfo.getGameVersion();
            res_version = gameInfo.getResVersion();
        }
    }

    public void setPlayer(PZPlayer player) {
        // As with setGameInfo, a null player keeps the previous ids.
        if (player != null) {
            playerId = player.getPlayerId();
            serverId = player.getServerId();
        }
    }

    /**
     * Builds a new object on each call. If a put throws, the exception is printed and the object
     * keeps only the keys added before it.
     */
    public JSONObject toJSON() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            // Unlike the map getters, this looks up the ad id and IMEI again even when they are
            // already known, and it writes the results back to the shared fields.
            gaid = PZDevice.getGooglePlayAdId(mContext);
            imei = PZDevice.getAndroidIMEI(mContext);
            result.put("gaid", gaid == null ? "" : gaid);
            result.put("imei", imei == null ? "" : imei);
            result.put("android_id", androidId == null ? "" : androidId);
            // idfa and idfv are always empty strings, so the keys are present but carry no value.
            result.put("idfa", "");
            result.put("idfv", "");
            result.put("device_type", deviceType == null ? "" : deviceType);
            result.put("os", os);
            result.put("os_version", osVersion == null ? "" : osVersion);
            result.put("time_zone", timeZone == null ? "" : timeZone);
            result.put("device_lang", deviceLang == null ? "" : deviceLang);
            result.put("device_id", deviceId == null ? "" : deviceId);
            result.put("app_version", appVersion == null ? "" : appVersion);
            result.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
            // Milliseconds since the epoch at the moment the snapshot is built.
            result.put("cts", System.currentTimeMillis());
            result.put("board", PZDevice.getBuildBoard(mContext));
            result.put("brand", PZDevice.getBuildBrand(mContext));
            result.put("cpu_abi", Build.CPU_ABI);
            result.put("device", PZDevice.getBuildDevice(mContext));
            result.put("manufacturer", PZDevice.getBuildManufacturer(mContext));
            result.put("hardware", Build.HARDWARE);
            result.put("model", PZDevice.getBuildModel(mContext));
            result.put("product", PZDevice.getBuildProduct(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * sdk_version and device_id are set only when the map is first made. app_id and the two
     * account ids are rewritten on each call so they follow the current user.
     */
    public Map<String, Object> getRUMAttrs() {
        try {
            if (rumAttrs == null) {
                rumAttrs = new ConcurrentHashMap<>();
                // ConcurrentHashMap rejects null values, so a null here sends the call to the
                // catch and leaves the remaining keys at their previous values.
                rumAttrs.put("sdk_version", sdkVersion);
                rumAttrs.put("device_id", PZDevice.getDeviceInstallId(mContext));
            }
            rumAttrs.put("app_id", mGameId);
            rumAttrs.put("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());
            rumAttrs.put("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rumAttrs;
    }

    /**
     * The block inside the null check runs once. The keys after it are refreshed on every call, so
     * game info set later still reaches an existing map.
     */
    public Map<String, Object> getKPIAttrs() {
        try {
            if (kpiAttrs == null) {
                kpiAttrs = new ConcurrentHashMap<>();
                kpiAttrs.put("os", os);
                // Nullable fields are swapped for "" because the map cannot store null.
                kpiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                kpiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                kpiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                kpiAttrs.put("device_type", deviceType == null ? "" : deviceType);
                kpiAttrs.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
                kpiAttrs.put("idfa", "");
                kpiAttrs.put("idfv", "");
                kpiAttrs.put("android_id", androidId == null ? "" : androidId);
                kpiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
                kpiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                // app_install_ts comes from preferences, so it stays the same across calls and
                // across runs.
                kpiAttrs.put("app_install_ts", getInstallTime(mContext));
            }
            // While the ad id is still null, each call queries it again. The map then takes the
            // shared values, which toJSON and getMBIAttrs may have found since.
            if (gaid == null) {
                gaid = PZDevice.getGooglePlayAdId(mContext);
                imei = PZDevice.getAndroidIMEI(mContext);
            }
            kpiAttrs.put("gaid", gaid == null ? "" : gaid);
            kpiAttrs.put("imei", imei == null ? "" : imei);
            kpiAttrs.put("lang", lang);
            // Read on each call from the account singleton, so it tracks whichever user is
            // current.
            kpiAttrs.put("fpid_create_ts", PZAccount.getInstance().getCurrentUserInfo().getUserIdCreateTs());
            kpiAttrs.put("game_version", game_version);
            kpiAttrs.put("res_version", res_version);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return kpiAttrs;
    }

    /**
     * Holds the same stable fields as the KPI map plus device_id, app_version and sdk_version,
     * stored under "device" rather than "device_type". On each call it also adds screen, memory,
     * IP and player data.
     */
    public Map<String, Object> getMBIAttrs() {
        try {
            if (mbiAttrs == null) {
                mbiAttrs = new ConcurrentHashMap<>();
                mbiAttrs.put("device_id", PZDevice.getDeviceInstallId(mContext));
                mbiAttrs.put("app_version", appVersion == null ? "" : appVersion);
                mbiAttrs.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
                mbiAttrs.put("os", os);
                mbiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                mbiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                mbiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                mbiAttrs.put("device", deviceType == null ? "" : deviceType);
                mbiAttrs.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
                mbiAttrs.put("idfa", "");
                mbiAttrs.put("idfv", "");
                mbiAttrs.put("android_id", androidId == null ? "" : androidId);
                mbiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
                mbiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                mbiAttrs.put("app_install_ts", getInstallTime(mContext));
            }
            if (gaid == null) {
                gaid = PZDevice.getGooglePlayAdId(mContext);
                imei = PZDevice.getAndroidIMEI(mContext);
            }
            mbiAttrs.put("gaid", gaid == null ? "" : gaid);
            mbiAttrs.put("imei", imei == null ? "" : imei);
            mbiAttrs.put("lang", lang);
            mbiAttrs.put("fpid_create_ts", PZAccount.getInstance().getCurrentUserInfo().getUserIdCreateTs());
            mbiAttrs.put("game_version", game_version);
            mbiAttrs.put("res_version", res_version);

            if (mContext != null) {
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                // Width and height are joined with "*", so a width of 1080 and a height of 2340
                // give "1080*2340".
                String screenSize = PZDevice.getDisplayWidth(displayMetrics) + "*" + PZDevice.getDisplayHeight(displayMetrics);
                mbiAttrs.put("sceen_size", screenSize);
                mbiAttrs.put("desity", displayMetrics.density);
                mbiAttrs.put("available_memory", PZDevice.getAvailableMemory(mContext));
            } else {
                // Without a context the screen and memory keys still appear, with empty or zero
                // values, so the key set stays the same.
                mbiAttrs.put("sceen_size", "");
                mbiAttrs.put("desity", 0);
                mbiAttrs.put("available_memory", "");
            }

            // Refreshed on every call, so a network change shows up in the next map.
            mbiAttrs.put("ip", PZDevice.getLocalIpV4Address());
            mbiAttrs.put("game_uid", playerId);
            mbiAttrs.put("game_server_id", serverId);
            mbiAttrs.put("cpu_rate", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mbiAttrs;
    }

    /**
     * Returns the time stored under install_time in the pz_rum preferences. When that value is 0,
     * it saves the current time, and later calls and runs return that first value; apply writes it
     * in the background.
     */
    private long getInstallTime(Context context) {
        long installTime = context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE)
                .getLong("install_time", 0L);
        if (installTime == 0L) {
            installTime = System.currentTimeMillis();
            context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE)
                    .edit().putLong("install_time", installTime).apply();
        }
        return installTime;
    }
}
