/*
 * Collects device and app identifiers once, in a lazily created singleton, and exposes them as a
 * JSON object and as two attribute maps. The constructor takes a snapshot of device data through
 * PZDevice and PZUtils, using the activity held by PZPlatform. Each getter re-reads the
 * advertising ID and IMEI, overwriting the cached fields. It also mixes in fresh values from
 * PZPlatform, PZAccount and PZChannelConfig. Missing strings are replaced by "" so each output
 * carries a value for its keys.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备与应用数据
 */
public class PZAppData {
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

    // data for rum
    private Map<String, Object> rumAttrs = null;

    // data for kpi
    private Map<String, Object> kpiAttrs = null;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PZAppData instance;

    /**
     * The first call needs PZPlatform to already hold an activity, since the constructor passes it
     * to every device lookup.
     */
    public static PZAppData getInstance() {
        if (instance == null) {
            synchronized (PZAppData.class) {
                if (instance == null) {
                    instance = new PZAppData(PZPlatform.getInstance().getActivity());
                }
            }
        }
        return instance;
    }


    private PZAppData(Context context) {
        this.gaid = PZDevice.getGooglePlayAdId(context);
        this.imei = PZDevice.getAndroidIMEI(context);
        this.androidId = PZDevice.getAndroidId(context);
        this.deviceType = PZDevice.getDeviceName();
        this.os = PZDevice.getOsName();
        this.osVersion = PZDevice.getOsVersion();
        this.timeZone = PZDevice.getCurrentTimeZone();
        this.deviceLang = PZDevice.getLanguage(Locale.getDefault());
        this.deviceId = PZDevice.getDeviceInstallId(context);
        this.appVersion = PZUtils.getAppVersionName(context);
        this.sdkVersion = PZPlatform.getInstance().getSDKVersion();
    }

    public JSONObject toJSON() {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // gaid and imei are re-read on every call and written back into the fields, unlike the
            // other fields, which keep their constructor values.
            this.gaid = PZDevice.getGooglePlayAdId(PZPlatform.getInstance().getActivity());
            this.imei = PZDevice.getAndroidIMEI(PZPlatform.getInstance().getActivity());
            ret.put("gaid", this.gaid == null ? "" : this.gaid);
            ret.put("imei", this.imei == null ? "" : this.imei);
            ret.put("android_id", this.androidId == null ? "" : this.androidId);
            ret.put("idfa", "");
            ret.put("idfv", "");
            ret.put("device_type", this.deviceType == null ? "" : this.deviceType);
            // os is put without a null check; org.json's put with a null value removes the key, so
            // "os" is then missing from the result.
            ret.put("os", this.os);
            ret.put("os_version", this.osVersion == null ? "" : this.osVersion);
            ret.put("time_zone", this.timeZone == null ? "" : this.timeZone);
            ret.put("device_lang", this.deviceLang == null ? "" : this.deviceLang);
            ret.put("device_id", this.deviceId == null ? "" : this.deviceId);
            ret.put("app_version", this.appVersion == null ? "" : this.appVersion);
            ret.put("sdk_version", this.sdkVersion == null ? "" : this.sdkVersion);
            // cts is the serialization time in milliseconds, so two calls give different objects.
            ret.put("cts", System.currentTimeMillis());
            ret.put("board", Build.BOARD);
            ret.put("brand", Build.BRAND);
            ret.put("cpu_abi", Build.CPU_ABI);
            ret.put("device", Build.DEVICE);
            ret.put("manufacturer", Build.MANUFACTURER);
            ret.put("hardware", Build.HARDWARE);
            ret.put("model", Build.MODEL);
            ret.put("product", Build.PRODUCT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Returns the same live map on every call, after overwriting its five keys, so earlier callers
     * see the refreshed values and keys they added persist.
     */
    public Map<String, Object> getRUMAttrs() {
        if (rumAttrs == null) {
            rumAttrs = new ConcurrentHashMap<String, Object>();
        }
        // ConcurrentHashMap rejects null values with a NullPointerException, so each value fetched
        // here must be non-null.
        rumAttrs.put("app_id", PZPlatform.getInstance().getConfig().getGameId());
        rumAttrs.put("sdk_version", PZPlatform.getInstance().getSDKVersion());
        rumAttrs.put("device_id", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
        rumAttrs.put("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());
        rumAttrs.put("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        return rumAttrs;
    }

    public Map<String, Object> getKPIAttrs() {
        if (kpiAttrs == null) {
            kpiAttrs = new ConcurrentHashMap<String, Object>();
        }

        // Same refresh of gaid and imei as in toJSON, shared through the fields.
        this.gaid = PZDevice.getGooglePlayAdId(PZPlatform.getInstance().getActivity());
        this.imei = PZDevice.getAndroidIMEI(PZPlatform.getInstance().getActivity());
        kpiAttrs.put("gaid", this.gaid == null ? "" : this.gaid);
        kpiAttrs.put("imei", this.imei == null ? "" : this.imei);
        // os goes in unguarded; unlike the JSON path, a null here throws from ConcurrentHashMap
        // instead of dropping the key.
        kpiAttrs.put("os", this.os);
        kpiAttrs.put("os_version", this.osVersion == null ? "" : this.osVersion);
        kpiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
        kpiAttrs.put("device_lang", this.deviceLang == null ? "" : this.deviceLang);
        kpiAttrs.put("device_type", this.deviceType == null ? "" : this.deviceType);
        kpiAttrs.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
        kpiAttrs.put("lang", PZPlatform.getInstance().getGameInfo().getGameLanguage());
        kpiAttrs.put("idfa", "");
        kpiAttrs.put("idfv", "");
        kpiAttrs.put("android_id", this.androidId == null ? "" : this.androidId);
        kpiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
        kpiAttrs.put("time_zone", this.timeZone == null ? "" : this.timeZone);
        // Passes the activity as the Context for the stored first-seen timestamp.
        kpiAttrs.put("app_install_ts", getInstallTime(PZPlatform.getInstance().getActivity()));
        kpiAttrs.put("fpid_create_ts", PZAccount.getInstance().getCurrentUserInfo().getUserIdCreateTs());
        kpiAttrs.put("game_version", PZPlatform.getInstance().getGameInfo().getGameVersion());
        kpiAttrs.put("res_version", PZPlatform.getInstance().getGameInfo().getResVersion());
        return kpiAttrs;
    }

    /**
     * 获取安装时间（首次调用时记录）
     */
    private long getInstallTime(Context context) {
        // Stored under "install_time" in the private "pz_rum" preferences, where 0 means not yet
        // recorded; the first call stores the current time, so the value is the first call's time
        // rather than the package install time.
        long installTime = context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).getLong("install_time", 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).edit().putLong("install_time", installTime).apply();
        }
        return installTime;
    }
}
