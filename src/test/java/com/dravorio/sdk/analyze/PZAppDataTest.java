/*
 * Robolectric tests for the PZAppData singleton. After initialize with a game id, game info and a
 * player, its JSON and its KPI, MBI and RUM attribute maps must hold device, locale, version,
 * display and player values. A second test checks that null game info or a null player leaves
 * earlier values in place. It also checks that a repeated initialize keeps the device id and that
 * the install timestamp is the same in both maps.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.example.GameActivity;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PZAppDataTest {

    /**
     * A fully set-up activity supplies the context and the display metrics the attributes are
     * compared against.
     */
    private final Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    /**
     * The singleton is shared across both tests, so each test calls initialize before reading
     * anything.
     */
    private final PZAppData appData = PZAppData.getInstance();

    @Test
    public void gameAndDeviceDataFillTheAttributeMaps() throws Exception {
        appData.initialize(activity, "g1");
        appData.setGameInfo(new PZGameInfo("en", "1.2.0", "r5"));
        appData.setPlayer(new PZPlayer("p1", "s1"));

        JSONObject json = appData.toJSON();
        assertEquals("android", json.getString("os"));
        assertEquals(Build.VERSION.RELEASE, json.getString("os_version"));
        assertEquals(Build.MODEL, json.getString("device_type"));
        assertEquals(TimeZone.getDefault().getID(), json.getString("time_zone"));
        assertEquals(Locale.getDefault().getLanguage(), json.getString("device_lang"));
        assertEquals("1.0.0", json.getString("app_version"));
        assertEquals("1.0.0", json.getString("sdk_version"));
        assertEquals("", json.getString("gaid"));
        assertTrue(json.has("android_id"));
        assertFalse(json.getString("device_id").isEmpty());

        Map<String, Object> kpi = appData.getKPIAttrs();
        assertEquals("en", kpi.get("lang"));
        assertEquals("1.2.0", kpi.get("game_version"));
        assertEquals("r5", kpi.get("res_version"));
        assertEquals(Locale.getDefault().getCountry(), kpi.get("country"));
        assertTrue((Long) kpi.get("app_install_ts") > 0);

        Map<String, Object> mbi = appData.getMBIAttrs();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("p1", mbi.get("game_uid"));
        assertEquals("s1", mbi.get("game_server_id"));
        // Screen size is width and height joined by an asterisk, so a 320 by 470 display gives
        // 320*470; the map keys are matched exactly as the code spells them.
        assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, mbi.get("sceen_size"));
        assertEquals(metrics.density, mbi.get("desity"));
        assertTrue(mbi.containsKey("available_memory") && mbi.containsKey("ip"));
        // The game id given to initialize appears as app_id in the RUM attributes.
        assertEquals("g1", appData.getRUMAttrs().get("app_id"));
    }

    @Test
    public void nullGameDataKeepsEarlierValuesAndInstallDataStays() throws Exception {
        appData.initialize(activity, "g1");
        appData.setGameInfo(new PZGameInfo("fr", "2.0", "r9"));
        appData.setPlayer(new PZPlayer("p2", "s2"));
        // Null arguments must be ignored, so the fr, r9 and p2 values set just above still appear.
        appData.setGameInfo(null);
        appData.setPlayer(null);
        assertEquals("fr", appData.getKPIAttrs().get("lang"));
        // The resource version from the game info is also copied into the MBI map.
        assertEquals("r9", appData.getMBIAttrs().get("res_version"));
        assertEquals("p2", appData.getMBIAttrs().get("game_uid"));

        String deviceId = appData.toJSON().getString("device_id");
        // Initializing again with the same game id must not produce a new device id.
        appData.initialize(activity, "g1");
        assertEquals(deviceId, appData.toJSON().getString("device_id"));
        // The KPI and MBI maps must report the same install timestamp.
        assertEquals(appData.getKPIAttrs().get("app_install_ts"), appData.getMBIAttrs().get("app_install_ts"));
    }
}
