/*
 * Robolectric tests of the analytics pipeline. Events tracked through PZAnalyticsSDK are stored in
 * the EVENTS table, uploaded on flush to a local log server, and deleted once accepted. setUp must
 * run first, so that PZAppData holds the channel's game id and player p1 that sent events carry.
 * Uploads complete asynchronously, so the tests poll with await. They check that badly named
 * events, bad property keys and muted_event never reach the server, that loop ids come from the
 * shared static loop_count, and that rows stay stored while uploads fail.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.pzdatacollector.utils.PropertyUtils;
import com.dravorio.sdk.example.GameActivity;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mbi.LogServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Activity activity;
    private PZAnalyticsSDK sdk;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PZAppData.getInstance().initialize(activity, PZChannelConfig.getInstance().getGameId());
        PZAppData.getInstance().setPlayer(new PZPlayer("p1", "s1"));
        sdk = PZAnalyticsSDK.sharedInstance(activity);
    }

    /**
     * Polls the condition every 50 ms and fails the test once it is still false after 10 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /**
     * Reads up to 100 stored event rows for the SDK's token; the tests treat null as no rows left,
     * and the second test waits for element 2 to read "3" once its three events are stored.
     */
    private String[] storedRows() {
        return DatabaseAdapter.getInstance(activity).generateDataString(DatabaseAdapter.Table.EVENTS, sdk.getToken(), 100);
    }

    /**
     * Parses the body the server received at that index and returns its msg object, where the
     * event fields sit.
     */
    private static JSONObject msg(LogServer server, int index) throws Exception {
        return new JSONObject(server.received().get(index)).getJSONObject("msg");
    }

    @Test
    public void trackedEventsReachTheLogServerAndLeaveTheDatabase() throws Exception {
        LogServer server = LogServer.start();
        Locale locale = Locale.getDefault();
        // Arabic digits by default: the url's pid and num must still be plain digits.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // loop_count is static, so it is reset here; rejected events take no id, which is why
            // level_up gets 1 and login gets 2.
            PZAnalyticsSDK.loop_count.set(1);
            // "1st" starts with a digit and fails the name check, so it is never sent.
            sdk.track("1st");
            // A hyphen in a property key fails checkProperty and drops the whole event.
            sdk.track("bad_key", new JSONObject().put("bad-key", 1));
            sdk.track("muted_event");
            sdk.timeEvent("level_up");
            // Nested properties arrive merged with the player's game_uid, and the number 3 comes
            // back as the string "3".
            sdk.track("level_up", new JSONObject().put("properties", new JSONObject().put("level", 3)));
            sdk.track("login");
            sdk.flush();
            await(() -> server.received().size() >= 2);
            // Waiting for an empty table shows that accepted rows are deleted, not just sent.
            await(() -> storedRows() == null);

            assertEquals(2, server.received().size());
            JSONObject levelUp = msg(server, 0);
            assertEquals("level_up", levelUp.getString("event"));
            assertEquals("3", levelUp.getJSONObject("properties").getString("level"));
            assertEquals("p1", levelUp.getJSONObject("properties").getString("game_uid"));
            assertEquals("dravorio", levelUp.getString("app_id"));
            assertEquals("", levelUp.getString("user_id"));
            assertEquals("official", levelUp.getString("pkg_channel"));
            assertEquals(1, levelUp.getInt("loop_id"));
            assertEquals("login", msg(server, 1).getString("event"));
            assertEquals(2, msg(server, 1).getInt("loop_id"));
        } finally {
            Locale.setDefault(locale);
            server.stop();
        }
    }

    @Test
    public void rowsThatFailToUploadStayUntilAFlushSucceeds() throws Exception {
        AtomicInteger refused = new AtomicInteger();
        // The test relies on the SDK uploading to this port; every request is answered with 503
        // and no body, so each upload fails.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("localhost", 28081), 0);
        unavailable.createContext("/", exchange -> {
            refused.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        // Starting at 30: first gets 30, explicit keeps its own 99, and wrapped gets 1 rather than
        // 31.
        PZAnalyticsSDK.loop_count.set(30);
        try {
            sdk.track("first");
            sdk.track("explicit", new JSONObject().put("loop_id", 99));
            sdk.track("wrapped");
            // Waits until at least one upload was refused while all three rows are still stored.
            await(() -> refused.get() > 0 && storedRows() != null && storedRows()[2].equals("3"));
        } finally {
            unavailable.stop(0);
        }
        // A working server takes over, and the kept rows are then sent in the order they were
        // tracked.
        LogServer server = LogServer.start();
        try {
            // A flush asked for while another is sending is dropped, so ask until one goes through.
            await(() -> {
                sdk.flush();
                return server.received().size() == 3;
            });
            assertEquals(30, msg(server, 0).getInt("loop_id"));
            assertEquals(99, msg(server, 1).getInt("loop_id"));
            assertEquals(1, msg(server, 2).getInt("loop_id"));
            await(() -> storedRows() == null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void namesAndPropertiesAreChecked() throws Exception {
        // Names must start with a letter, hold only letters, digits and underscores, and be at
        // most 50 characters: "a" plus 49 b's passes, "a" plus 50 fails.
        assertFalse(PropertyUtils.isInvalidName("level_up2"));
        assertFalse(PropertyUtils.isInvalidName("a" + "b".repeat(49)));
        assertTrue(PropertyUtils.isInvalidName("a" + "b".repeat(50)));
        assertTrue(PropertyUtils.isInvalidName("1st"));
        assertTrue(PropertyUtils.isInvalidName("_x"));
        assertTrue(PropertyUtils.isInvalidName("a-b"));
        assertTrue(PropertyUtils.isInvalidName(null));

        // A null property object passes; strings, numbers, booleans, objects and arrays are
        // allowed as values, but keys follow the name rule and JSON null values are refused.
        assertTrue(PropertyUtils.checkProperty(null));
        assertTrue(PropertyUtils.checkProperty(new JSONObject().put("s", "x").put("n", 1.5).put("b", true)
                .put("details", new JSONObject()).put("list", new JSONArray())));
        assertFalse(PropertyUtils.checkProperty(new JSONObject().put("9key", "x")));
        assertFalse(PropertyUtils.checkProperty(new JSONObject().put("key", JSONObject.NULL)));
    }
}
