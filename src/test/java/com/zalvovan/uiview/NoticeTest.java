/*
 * Drives the Notice singleton end to end inside Robolectric. Each test signs in against the test
 * server and waits for the notice count fetched after sign-in. It then calls show, the session
 * callbacks, kit messages or deep links, and checks listener events, dialogs, loaded URLs, stored
 * counts and error alerts. Listener and kit proxies record what the notice hands out, and find
 * walks a dialog's views to reach its WebView, CheckBox and Button. State lives in the static
 * notice, the server fields and SessionImpl's kit list, so setUp resets the server and tearDown
 * closes the dialog and removes the proxy kits.
 */
package com.zalvovan.uiview;

import static com.zalvovan.TestGame.server;
import static com.zalvovan.TestGame.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalvovan.TestGame;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.full2016.GGUnityPlayerActivity;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Notice kit of a signed-in game; the server's skipCount is 2, it holds 3 notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * The one Notice instance, also used by NoticeStartTest through static imports; tests write
     * its isInit flag directly to force or await a count fetch.
     */
    static final Notice notice = Notice.getInstance();
    GGUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        server.skipCount = "2";
        server.rtnCode = 0;
        server.notices.clear();
        server.notices.addAll(List.of("a", "b", "c"));
        activity = TestGame.launch();
        // Cleared before sign-in so the wait below ends on this sign-in's fetch, not on a value
        // left by an earlier test.
        notice.isInit = false;
        assertTrue(TestGame.signIn().isSuccess());
        waitFor(() -> notice.isInit);
    }

    @After
    public void tearDown() {
        notice.close();
        // Runs the close work posted to the main looper before the flags and kits are reset.
        idle();
        notice.setIsCalledNotice(false);
        Notice.setViewConfiguration(null);
        // Removes only the proxies added by kit(), leaving the game's own kits registered.
        SessionImpl.getInstance().getKits().removeIf(k -> Proxy.isProxyClass(k.getClass()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a listener proxy that appends the name of each method called on it, such as onOpened
     * or onClosed, and returns null for every call.
     */
    static UIView.UIViewListener recorder(List<String> events) {
        return (UIView.UIViewListener) Proxy.newProxyInstance(UIView.class.getClassLoader(),
                new Class<?>[] {UIView.UIViewListener.class}, (p, m, a) -> {
                    events.add(m.getName());
                    return null;
                });
    }

    /** Shows at location and waits for the first event. */
    static List<String> show(int location) {
        List<String> events = new ArrayList<>();
        notice.show(location, recorder(events));
        waitFor(() -> !events.isEmpty());
        // The list is returned live, so events that arrive later, such as onClosed after the
        // dialog is dismissed, still show up in it.
        return events;
    }

    /** A running kit that keeps the deep links and messages it is handed. */
    static List<Object> kit(String name) {
        // Registers a proxy as a running kit; it records the first argument of each onDeepLink and
        // onReceived call, answers getKitName with name and returns null for every other method.
        List<Object> got = new ArrayList<>();
        SessionImpl.getInstance().getKits().add((IUIView) Proxy.newProxyInstance(IUIView.class.getClassLoader(),
                new Class<?>[] {IUIView.class, ITransfer.class, IDeepLink.class}, (p, m, a) -> {
                    if (m.getName().matches("onDeepLink|onReceived")) got.add(a[0]);
                    return m.getName().equals("getKitName") ? name : null;
                }));
        return got;
    }

    /**
     * Breadth-first search from the decor view: views grows as each ViewGroup's children are
     * appended. Only an exact class match counts, so a subclass of type is passed over. Returns
     * null when nothing matches.
     */
    static <T> T find(Dialog dialog, Class<T> type) {
        List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v.getClass() == type) return type.cast(v);
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) views.add(((ViewGroup) v).getChildAt(j));
        }
        return null;
    }

    static String url(Dialog dialog) {
        // Reads the URL last loaded into the dialog's WebView, which is how the tests see which
        // notice page the dialog shows.
        return shadowOf(find(dialog, WebView.class)).getLastLoadedUrl();
    }

    static String list() {
        return server.getUrl() + "/notice/full2016/list";
    }

    /** Counts a sign-in and waits for the count it fetches. */
    static void signed() {
        // Clearing isInit first makes the wait end only after the fetch started by this
        // onSignedSession.
        notice.isInit = false;
        notice.onSignedSession();
        waitFor(() -> notice.isInit);
    }

    /** Drops the cached count and waits for it to be fetched again. */
    static void refetch() {
        // onUpdatedSession(1) clears isInit synchronously, so the wait below sees a fresh fetch
        // that follows the server's current notices and rtnCode.
        notice.onUpdatedSession(1);
        assertFalse(notice.isInit);
        waitFor(() -> notice.isInit);
    }

    @Test
    public void ingameOpensTheListWithCookiesOneAtATime() {
        List<String> events = show(Notice.INGAME);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(list(), url(dialog));
        // The list page opens with the player ID and the game code set as cookies on the portal
        // domain.
        String cookies = CookieManager.getInstance().getCookie("sdkportal.example");
        assertTrue(cookies, cookies.contains("NS_UserKey=" + SessionImpl.getInstance().getPlayerID()));
        assertTrue(cookies, cookies.contains("NS_GameCode=full2016"));
        // A second INGAME show while the first dialog is still up answers onFailed and creates no
        // new dialog.
        assertEquals(List.of("onFailed"), show(Notice.INGAME));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Clicking the dialog's button closes it, and the listener from the first show then holds
        // onOpened followed by onClosed.
        find(dialog, Button.class).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onOpened", "onClosed"), events);
    }

    @Test
    public void introSkipsCountsAndNotToday() {
        // Right after setUp the skip count is 1 and the server's skipCount is 2, so INTRO closes
        // without opening anything.
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
        signed();
        // At a count of 2, equal to the server's skipCount, INTRO still closes and no dialog has
        // been created.
        assertEquals(2, NoticeDataManager.getSkipCount(activity, SessionImpl.getInstance().getPlayerID()));
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
        assertNull(ShadowDialog.getLatestDialog());

        // After one more counted sign-in, INTRO opens the dialog.
        signed();
        List<String> events = show(Notice.INTRO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the checkbox before closing stores today's date as yyyyMMdd under the notice
        // URL. The next INTRO show then closes without creating a new dialog.
        find(dialog, CheckBox.class).setChecked(true);
        notice.close();
        assertEquals(List.of("onOpened", "onClosed"), events);
        String noticeUrl = SessionImpl.getInstance().getUrl("noticeUrl");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        assertEquals(today, NoticeDataManager.loadTransactions(activity, noticeUrl));
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Backdating the stored date lifts that block. The server's notices are cleared here, but
        // INTRO still opens because the count of 3 fetched earlier is still cached; after a
        // refetch it closes.
        NoticeDataManager.saveTransactions(activity, noticeUrl, "20000101");
        server.notices.clear();
        assertEquals(List.of("onOpened"), show(Notice.INTRO));
        notice.close();
        refetch();
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
        // With rtnCode 7, INTRO fails even though a notice now exists.
        server.rtnCode = 7;
        server.notices.add("d");
        refetch();
        assertEquals(List.of("onFailed"), show(Notice.INTRO));

        // With isInit cleared, the show itself fetches, so the answer follows the server's current
        // settings: rtnCode 7 fails, -1 with a notice opens, and -1 with none closes.
        notice.isInit = false;
        assertEquals(List.of("onFailed"), show(Notice.INTRO));
        server.rtnCode = -1;
        assertEquals(List.of("onOpened"), show(Notice.INTRO));
        notice.close();
        server.notices.clear();
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
    }

    @Test
    public void sessionCallbacks() throws Exception {
        // Waits for the log sent during setUp's sign-in, so the size taken next is a stable
        // baseline.
        waitFor(() -> !server.received("/log").isEmpty());
        int logs = server.received("/log").size();
        // With the stored version set to 1.0, two onCreatedSession calls add exactly one /log
        // request; the 300 ms sleep gives a second request time to arrive if one were sent.
        NoticeDataManager.setVersion(activity, "1.0");
        notice.onCreatedSession();
        notice.onCreatedSession();
        waitFor(() -> server.received("/log").size() > logs);
        Thread.sleep(300);
        assertEquals(logs + 1, server.received("/log").size());
        JSONObject report = new JSONObject(server.received("/log").get(logs));
        // The report joins the kit name, its version and the game code.
        assertEquals("Notice/1.4.0.4100.9/full2016",
                report.get("kit") + "/" + report.get("version") + "/" + report.get("gameCode"));

        List<String> counts = server.received("/webview/full2016/count");
        // The body of the latest count request carries the market.
        assertEquals("market=google", counts.get(counts.size() - 1));
        assertEquals(3, notice.totalCount);
        String player = SessionImpl.getInstance().getPlayerID();
        // The skip count is kept per player: 1 for this player after setUp's sign-in, 0 for an
        // unknown ID.
        assertEquals(1, NoticeDataManager.getSkipCount(activity, player));
        assertEquals(0, NoticeDataManager.getSkipCount(activity, player + "x"));

        // Here onUpdatedSession(3) and onUpdatedSession(4) leave the stored count at 3 and 4, and
        // onUpdatedSession(0) leaves it at 4.
        notice.onUpdatedSession(3);
        assertEquals(3, NoticeDataManager.getSkipCount(activity, player));
        notice.onUpdatedSession(4);
        assertEquals(4, NoticeDataManager.getSkipCount(activity, player));
        notice.onUpdatedSession(0);
        assertEquals(4, NoticeDataManager.getSkipCount(activity, player));

        server.notices.add("d");
        server.rtnCode = -1;
        notice.isInit = false;
        // onSignedSession raises the count from 4 to 5 at once, before its fetch completes; that
        // fetch then reads four notices even with rtnCode -1.
        notice.onSignedSession();
        assertEquals(5, NoticeDataManager.getSkipCount(activity, player));
        waitFor(() -> notice.isInit);
        assertEquals(4, notice.totalCount);
        server.notices.clear();
        // After the list is emptied, onUpdatedSession(2) clears isInit, and the new fetch stores a
        // totalCount of 0 and the rtnCode -1.
        notice.onUpdatedSession(2);
        assertFalse(notice.isInit);
        waitFor(() -> notice.isInit);
        assertEquals(0, notice.totalCount);
        assertEquals(-1, notice.rtnCode);
    }

    /**
     * Builds a reply as if from the notification kit, with the service data keys 12 and 34 in
     * resultData.
     */
    static Transfer.TransferMessage reply(String receiver, String action, int requestCode, int resultCode) {
        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "notification";
        message.receiver = receiver;
        message.action = action;
        message.requestCode = requestCode;
        message.resultCode = resultCode;
        message.resultData = new Bundle();
        message.resultData.putStringArrayList("serviceDataKeys", new ArrayList<>(List.of("12", "34")));
        return message;
    }

    @Test
    public void kitMessagesCarryAndClearTheNewSequences() {
        // With a notification kit registered, an INGAME show first sends it a details request
        // (got[0]) and waits for the reply before opening anything.
        List<Object> got = kit("notification");
        List<String> events = new ArrayList<>();
        notice.show(Notice.INGAME, recorder(events));
        idle();
        Transfer.TransferMessage request = (Transfer.TransferMessage) got.get(0);
        assertEquals("notification/serviceDataKey/details 20161219", request.action + " " + request.requestCode);
        String details = "notification/serviceDataKey/details";
        // A reply addressed to another receiver and one with a different requestCode are both
        // ignored, so no dialog exists yet.
        notice.onReceived(reply("other", details, 20161219, 0));
        assertEquals(0, Transfer.send(reply("notice", details, 20161220, 0)));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A matching reply with resultCode 1 opens the plain list page.
        Transfer.send(reply("notice", details, 20161219, 1));
        idle();
        assertEquals(List.of("onOpened"), events);
        assertEquals(list(), url(ShadowDialog.getLatestDialog()));
        notice.close();
        idle();
        events.clear();
        notice.show(Notice.INGAME, recorder(events));
        idle();

        // A matching reply with resultCode 0 passes the keys on as newSeqs in the list URL.
        Transfer.send(reply("notice", details, 20161219, 0));
        idle();
        assertEquals(List.of("onOpened"), events);
        assertEquals(list() + "?newSeqs=12,34", url(ShadowDialog.getLatestDialog()));
        // Closing that dialog sends a read message (got[2], after the second details request)
        // carrying the same keys.
        notice.close();
        idle();
        Transfer.TransferMessage read = (Transfer.TransferMessage) got.get(2);
        assertEquals("notification/read 20161220", read.action + " " + read.requestCode);
        assertEquals(List.of("12", "34"), read.requestParams.getStringArrayList("serviceDataKeys"));

        // Without the notification kit, a failed read reply (resultCode 1) and a read reply with
        // the details requestCode both leave the keys in place, so the next list URL still carries
        // them.
        SessionImpl.getInstance().getKits().removeIf(k -> Proxy.isProxyClass(k.getClass()));
        Transfer.send(reply("notice", "notification/read", 20161220, 1));
        Transfer.send(reply("notice", "notification/read", 20161219, 0));
        show(Notice.INGAME);
        assertEquals(list() + "?newSeqs=12,34", url(ShadowDialog.getLatestDialog()));
        notice.close();
        // A successful read reply with the read requestCode clears the keys.
        Transfer.send(reply("notice", "notification/read", 20161220, 0));
        show(Notice.INGAME);
        assertEquals(list(), url(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void rotationCloseDestroyAndConfigurationChange() {
        int saved = activity.getRequestedOrientation();
        // With rotation on, the shown dialog sets the sensor orientation.
        Notice.setViewConfiguration(new NoticeViewConfiguration.Builder().setUseRotation(true).build());
        List<String> events = show(Notice.INGAME);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Shrinking the window and then firing a configuration change shows the dialog being laid
        // out at full width again.
        dialog.getWindow().setLayout(10, 10);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        // onDestroy closes the dialog once the main looper runs. The second onDestroy and the
        // close add no events, and the saved orientation comes back.
        notice.onDestroy();
        idle();
        notice.onDestroy();
        notice.close();
        assertEquals(List.of("onOpened", "onClosed"), events);
        assertEquals(saved, activity.getRequestedOrientation());

        // With rotation off, a show leaves the orientation at the value saved at the start, even
        // though LANDSCAPE was requested just before.
        Notice.setViewConfiguration(new NoticeViewConfiguration.Builder().setUseRotation(false).build());
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        show(Notice.INGAME);
        assertEquals(saved, activity.getRequestedOrientation());
    }

    /**
     * Checks the latest alert's message and its OK button, then dismisses it and resets the
     * shadow, so a later wait for a new alert cannot find this one.
     */
    static void assertError(String code) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An unexpected error occurred. [" + code + "]", shadowOf(alert).getMessage());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        alert.dismiss();
        ShadowAlertDialog.reset();
    }

    /**
     * Runs a deep link and idles the main looper, so its dialog or alert exists when the caller
     * checks.
     */
    static void start(String uri) {
        NoticeDeepLinkManager.startDeepLink(Uri.parse(uri));
        idle();
    }

    @Test
    public void deepLinkErrorDialogs() {
        // A null link gets its own code. Each pair in links is then a path after the notice host
        // and the code its alert must show: an empty path, an unknown action, a show without a
        // location, a non-numeric location and location 5.
        notice.onDeepLink(null);
        assertError("-5310100");
        String[] links = {"", "-5310101", "/what", "-5310102", "/show", "-5311101",
                "/show?location=x", "-5311101", "/show?location=5", "-5311101"};
        for (int i = 0; i < links.length; i += 2) {
            start("zalvovan://notice" + links[i]);
            assertError(links[i + 1]);
        }
        // An INTRO link is refused both when the server fails with rtnCode 7 and when it answers 0
        // with no notices.
        server.rtnCode = 7;
        assertIntroRefused();
        server.rtnCode = 0;
        server.notices.clear();
        assertIntroRefused();
    }

    /** An INTRO deep link is refused both with the count fetched at sign-in and fetched anew. */
    static void assertIntroRefused() {
        String intro = "zalvovan://notice/show?location=" + Notice.INTRO;
        // refetch makes the cached count follow the server settings the caller chose.
        refetch();
        start(intro);
        assertError("-5311103");
        // With isInit cleared, the link fetches the count itself and the alert comes later, so the
        // test waits for it; this works only because assertError reset the previous alert.
        notice.isInit = false;
        start(intro);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertError("-5311103");
    }

    @Test
    public void deepLinksShowCloseAndCallBack() {
        List<Object> got = kit("game");
        // The close parameter sends a close deep link to the game kit at once, and the callback is
        // kept for the later close. Unlike show(INTRO) right after setUp, which closes, this link
        // opens the list.
        start("zalvovan://notice/show?location=" + Notice.INTRO + "&close=game&callback=game");
        assertEquals(List.of(Uri.parse("zalvovan://game/close")), got);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list(), url(dialog));
        assertEquals("game", notice.getCallback());

        WebView web = find(dialog, WebView.class);
        // The WebView client reroutes a notice-host rewarded link to the game kit and passes a
        // game-host link through unchanged. It opens gameinfo pages in an external ACTION_VIEW
        // activity and loads other notice pages in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zalvovan://notice/rewarded");
        assertEquals(Uri.parse("zalvovan://game/rewarded"), got.get(1));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zalvovan://game/open");
        assertEquals(Uri.parse("zalvovan://game/open"), got.get(2));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/gameinfo/1");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + server.getUrl() + "/gameinfo/1", browser.getAction() + " " + browser.getData());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/notice/full2016/2");
        assertEquals(server.getUrl() + "/notice/full2016/2", url(dialog));

        // Closing sends the stored callback link to the game kit and clears it, so a second close
        // sends nothing more.
        start("zalvovan://notice/close");
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("zalvovan://game/callback"), got.get(3));
        assertNull(notice.getCallback());
        start("zalvovan://notice/close");
        assertEquals(4, got.size());

        start("zalvovan://notice/show?location=" + Notice.INGAME);
        // Arguments are evaluated left to right, so the old dialog is compared with the newly
        // assigned latest one.
        assertNotSame(dialog, dialog = ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // This dialog was opened without a callback, so closing it hands the game kit nothing.
        notice.close();
        assertEquals(4, got.size());

        List<String> events = show(Notice.INGAME);
        // The callback link alone already delivers onClosed to the listener; the close link
        // afterwards leaves the dialog not showing.
        start("zalvovan://notice/callback");
        assertEquals(List.of("onOpened", "onClosed"), events);
        start("zalvovan://notice/close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
