/*
 * Tests CrashUploader's two upload paths against a local GameServer. Load reports are cached per
 * session under nmscrash/load and sent to load_url. Network-call events become breadcrumbs and,
 * when enabled, batch files under nmscrash/network that go to networklog_url once networklog_count
 * is reached. Settings go through ConfigStore and the session ID comes from CrashContext. Answers
 * arrive on the main looper, so poll idles it until a condition holds, and the singleton's flags
 * are reset before each test.
 */
package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import com.zalvovan.server.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Load reports and network logs, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {
   private GameServer server;
   private CrashUploader up;
   private String session;
   private File loadDir;
   private File netDir;

   @Before
   public void setUp() throws Exception {
      server = new GameServer();
      CrashContext.getInstance().init(RuntimeEnvironment.getApplication());
      session = CrashContext.getInstance().getSessionId();
      set("game_code", "G1");
      set("user_key", "u1");
      set("load_url", server.getUrl() + "/crash/load");
      set("networklog_url", server.getUrl() + "/crash/network");
      set("networklog_enabled", "true");
      set("networklog_count", "1");
      // The uploader is a singleton, so its pending flag, retry delay and scheduled-send flag are
      // reset before each test.
      up = CrashUploader.getInstance();
      up.loadPending = false;
      up.retryDelayMillis = 0;
      up.sendScheduled.set(false);
      final File files = RuntimeEnvironment.getApplication().getFilesDir();
      loadDir = new File(files, "nmscrash/load");
      netDir = new File(files, "nmscrash/network");
   }

   @After
   public void tearDown() {
      server.stop();
   }

   @Test
   public void sendReport_deletesCacheAndSendsSummaryOrPayloadOnlyWithUrl() throws Exception {
      // With an empty load_url the report is not sent: the cache file saved just before is
      // deleted, and neither the pending flag nor the file comes back within 500 ms.
      up.saveLoadData(new JSONObject().put("old", 1));
      set("load_url", "");
      up.sendReport(null);
      assertFalse(new File(loadDir, session).exists());
      assertFalse(poll(() -> up.loadPending || new File(loadDir, session).exists(), 500));

      set("load_url", server.getUrl() + "/crash/load");
      // A null payload sends a summary built from the config and the device; a non-null payload is
      // sent as is.
      up.sendReport(null);
      final JSONObject summary = new JSONObject(await("/crash/load", 1).get(0));
      assertEquals("G1", summary.getString("gameCd"));
      assertEquals("u1", summary.getString("userKey"));
      assertEquals(Build.MODEL, summary.getString("deviceModel"));
      assertEquals(Build.VERSION.RELEASE, summary.getString("deviceOsVer"));
      final JSONObject payload = new JSONObject().put("crash", "x");
      up.sendReport(payload);
      assertEquals(payload.toString(), await("/crash/load", 2).get(1));
   }

   @Test
   public void failedLoad_isSavedAndResent_unparsableIsDeleted() throws Exception {
      final File cache = new File(loadDir, session);
      set("load_url", deadUrl());
      // Against a dead URL the summary is cached and marked pending, and a later failing payload
      // overwrites that cache.
      up.sendReport(null);
      assertTrue(poll(() -> up.loadPending, 10000));
      assertEquals("G1", new JSONObject(FileHelper.readText(cache)).getString("gameCd"));
      final JSONObject payload = new JSONObject().put("crash", "y");
      up.sendReport(payload);
      assertTrue(poll(() -> FileHelper.readText(cache).equals(payload.toString()), 10000));

      set("load_url", server.getUrl() + "/crash/load");
      // sendPendingLoad sends what the cache holds and clears the pending flag once the server has
      // received it.
      up.sendPendingLoad();
      assertEquals(payload.toString(), await("/crash/load", 1).get(0));
      assertTrue(poll(() -> !up.loadPending, 10000));

      // A cache that is not JSON is deleted rather than sent, leaving the load directory empty.
      up.loadPending = true;
      FileHelper.writeJson(cache, "not json");
      up.sendPendingLoad();
      assertEquals(0, loadDir.list().length);
   }

   @Test
   public void networkEvents_keepBreadcrumbs_dropOldOrSessionless_clearStale() throws Exception {
      set("networklog_enabled", "false");
      // With network logging off, calls still become breadcrumbs, but no network directory is
      // created.
      up.clearStaleNetworkLogs();
      // The query is dropped from the path, the sixth field is empty here, and the arguments 120,
      // 10, 20 appear as 120, 20, 10.
      up.recordNetworkCall("GET", new URL("https://h.example/p/q?secret=1"), 120, 10, 20, 200, null);
      assertEquals("GET,https,h.example,/p/q,200,,120,20,10", lastCrumb(9));
      // An UnknownHostException with status 0 records 1001 in the status field; an
      // IllegalStateException records 1.
      up.recordNetworkCall("GET", new URL("http://h/"), 1, 0, 0, 0, new UnknownHostException());
      assertEquals("GET,http,h,/,1001", lastCrumb(5));
      up.recordNetworkCall("POST", new URL("http://h/"), 1, 0, 0, 0, new IllegalStateException());
      assertEquals("POST,http,h,/,1", lastCrumb(5));
      // Neither a 30000 ms call nor a call made with no session ID adds a breadcrumb, so the POST
      // stays last.
      up.recordNetworkCall("PUT", new URL("http://h/"), 30000, 0, 0, 200, null);
      CrashContext.getInstance().sessionId = null;
      up.recordNetworkCall("PUT", new URL("http://h/"), 1, 0, 0, 200, null);
      assertEquals("POST,http,h,/,1", lastCrumb(5));
      assertFalse(netDir.exists());

      CrashContext.getInstance().sessionId = session;
      // clearStaleNetworkLogs deletes the files of other sessions and keeps the current session's
      // file.
      FileHelper.writeJson(new File(netDir, "old-session.000"), "[]");
      FileHelper.writeJson(new File(netDir, session + ".000"), "[]");
      up.clearStaleNetworkLogs();
      assertEquals(session + ".000", String.join(",", netDir.list()));
   }

   @Test
   public void networkLog_sendsEveryListedFileOnceCountIsReached() throws Exception {
      set("networklog_count", "3");
      // Two calls stay below a count of 3; the test waits until no send is scheduled before it
      // holds the flag.
      call(2);
      assertTrue(poll(() -> !up.sendScheduled.get(), 10000));
      up.sendScheduled.set(true); // holds the timer while more events arrive
      call(2);
      // Each call wrote its own file, named with the session ID and a number of at least three
      // digits.
      final String[] names = netDir.list();
      assertEquals(4, names.length);
      for (final String name : names) {
         assertTrue(name, name.matches(session + "\\.\\d{3,}"));
      }
      up.sendScheduled.set(false);
      // With the flag released, the fifth call sends every listed file in a single request and
      // then deletes them.
      call(1);
      final JSONObject sent = new JSONObject(await("/crash/network", 1).get(0));
      assertEquals("G1", sent.getString("gameCd"));
      assertEquals(5, sent.getJSONArray("data").length());
      assertEquals(0, netDir.list().length);
      assertEquals(1, server.received("/crash/network").size());
   }

   @Test
   public void networkLog_failureSetsRetryDelay_successClearsIt() throws Exception {
      set("networklog_url", deadUrl());
      // A failed send leaves a positive retry delay and no send scheduled.
      call(1);
      assertTrue(poll(() -> up.retryDelayMillis > 0 && !up.sendScheduled.get(), 10000));
      set("networklog_url", server.getUrl() + "/crash/network");
      up.sendScheduled.set(true); // no delayed timer in a test
      call(1);
      // With the flag held, sendNetworkLogs is called directly, and its success resets the delay
      // to 0.
      up.sendNetworkLogs();
      await("/crash/network", 1);
      assertTrue(poll(() -> up.retryDelayMillis == 0, 10000));
   }

   private static void set(final String key, final String value) {
      ConfigStore.getInstance().setValue(key, value);
   }

   private void call(final int times) throws Exception {
      for (int i = 0; i < times; i++) {
         // Identical GET events, each counting towards networklog_count.
         up.recordNetworkCall("GET", new URL("http://h/p"), 1, 2, 3, 200, null);
      }
   }

   /** The first fields of the latest breadcrumb's event, joined by commas. */
   private static String lastCrumb(final int fields) throws Exception {
      // The breadcrumb's data holds the event's fields as a JSONArray.
      final List<BreadcrumbManager.Breadcrumb> crumbs = BreadcrumbManager.getInstance().getBreadcrumbs();
      final JSONArray event = (JSONArray) crumbs.get(crumbs.size() - 1).data;
      final StringBuilder sb = new StringBuilder(event.get(0).toString());
      for (int i = 1; i < fields; i++) {
         sb.append(',').append(event.get(i));
      }
      return sb.toString();
   }

   private static String deadUrl() throws Exception {
      // Binds a free port and closes it at once, giving a URL on which nothing listens.
      try (ServerSocket socket = new ServerSocket(0)) {
         return "http://127.0.0.1:" + socket.getLocalPort() + "/crash/x";
      }
   }

   /** Idles the main looper, where answers arrive, until done or the time is up. */
   private static boolean poll(final BooleanSupplier done, final long millis) throws Exception {
      final long end = System.currentTimeMillis() + millis;
      // The condition is checked at least once even if the time is already up; false means the
      // wait timed out.
      while (true) {
         Shadows.shadowOf(Looper.getMainLooper()).idle();
         if (done.getAsBoolean()) {
            return true;
         }
         if (System.currentTimeMillis() > end) {
            return false;
         }
         Thread.sleep(20);
      }
   }

   private List<String> await(final String path, final int count) throws Exception {
      // Returns every body received on path, which may be more than count.
      assertTrue(path, poll(() -> server.received(path).size() >= count, 10000));
      return server.received(path);
   }
}
