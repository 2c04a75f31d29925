/*
 * Checks the Notice kit before any session exists and through the first sign-in, against a server
 * whose list holds two notices and that sends no skip count. The steps reuse NoticeTest's static
 * helpers and its shared notice singleton, so each step sees the state the one before left behind.
 */
package com.zalvovan.uiview;

import static com.zalvovan.TestGame.server;
import static com.zalvovan.TestGame.waitFor;
import static com.zalvovan.uiview.NoticeTest.notice;
import static com.zalvovan.uiview.NoticeTest.show;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.TestGame;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.full2016.GGUnityPlayerActivity;
import com.zalvovan.uiview.notice.NoticeDataManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Notice before the session is there; the server sends no skipCount. */
@RunWith(RobolectricTestRunner.class)
public class NoticeStartTest {
    @Test
    public void showWaitsForTheSessionAndSkipsThreeSignIns() {
        server.notices.addAll(List.of("a", "b"));
        // Points the game package's serverUrl meta-data at port 1 on the loopback address before
        // any session is created.
        shadowOf(TestGame.launch().getPackageManager()).getInternalMutablePackageInfo("com.zalvovan.full2016")
                .applicationInfo.metaData.putString("zalvovan.serverUrl", "http://127.0.0.1:1");
        // With no session created yet, an INGAME show answers onFailed and the session status
        // stays NONE.
        assertEquals(List.of("onFailed"), show(Notice.INGAME));
        assertEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());

        GGUnityPlayerActivity game = TestGame.launch();
        Session.createSession();
        Result[] signedIn = new Result[1];
        Session.getInstance().signIn(result -> signedIn[0] = result);
        assertEquals(SessionStatus.INITIALIZING, SessionImpl.getInstance().getStatus());
        // Sign-in has only reached INITIALIZING, yet an INGAME show already opens the list page.
        assertEquals(List.of("onOpened"), show(Notice.INGAME));
        assertEquals(NoticeTest.list(), NoticeTest.url(ShadowDialog.getLatestDialog()));
        notice.close();

        // Waits for both the sign-in callback and the fetched count, so the INTRO checks below see
        // a settled state.
        waitFor(() -> signedIn[0] != null && notice.isInit);
        assertEquals(List.of("onClosed"), show(Notice.INTRO));
        notice.onUpdatedSession(3);
        // After onUpdatedSession(3) this player's stored skip count reads 4, and INTRO then opens
        // where it closed just before.
        assertEquals(4, NoticeDataManager.getSkipCount(game, SessionImpl.getInstance().getPlayerID()));
        assertEquals(List.of("onOpened"), show(Notice.INTRO));
        notice.close();
    }
}
