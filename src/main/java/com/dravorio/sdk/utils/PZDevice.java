package com.dravorio.sdk.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts for the analytics attributes.
 */
public class PZDevice {

    /**
     * Null when Google Play services cannot give the id.
     */
    public static String getGooglePlayAdId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Logger.d("Google advertising id unavailable: " + e.getMessage());
            return null;
        }
    }

    /**
     * The device IMEI when READ_PHONE_STATE is granted and the system gives it, else null.
     */
    public static String getAndroidIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // getDeviceId gives the IMEI on GSM phones from API 1; from API 29 it throws for apps.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    /**
     * A random id made on the first call and kept in preferences, so it lasts for the install.
     */
    public static synchronized String getDeviceInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pz_device", Context.MODE_PRIVATE);
        String installId = preferences.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", installId).apply();
        }
        return installId;
    }

    /**
     * Derived from Build fields only, so it needs no permission and is the same on every call.
     */
    public static String getUniquePseudoID() {
        String buildFields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(buildFields.getBytes()).toString();
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    public static int getDisplayWidth(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels;
    }

    public static int getDisplayHeight(DisplayMetrics displayMetrics) {
        return displayMetrics.heightPixels;
    }

    /**
     * Available system memory in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * This device's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getLocalIpV4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("Local address unavailable: " + e.getMessage());
        }
        return "";
    }
}
