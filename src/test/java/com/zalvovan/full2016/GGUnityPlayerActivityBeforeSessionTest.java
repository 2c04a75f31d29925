/*
 * Checks that game calls made before any session exists are dropped: the security run logs
 * nothing, both achievement calls log a null client, and nothing reaches the achievements log.
 */
package com.zalvovan.full2016;

import static com.zalvovan.full2016.GGUnityPlayerActivityTest.logged;
import static org.junit.Assert.assertEquals;

import com.zalvovan.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own, where no session was ever created. */
@RunWith(RobolectricTestRunner.class)
public class GGUnityPlayerActivityBeforeSessionTest {

    @Test
    public void callsBeforeASessionAreDroppedWithALog() {
        TestGame.launch();

        GGUnityPlayerActivity._NmssSaRun();
        GGUnityPlayerActivity._GAIncremant("ach1", 1);
        GGUnityPlayerActivity._GAUnlock("ach1");
        GGUnityPlayerActivity._GAShowAchieve();

        // No entry starts with "run", so the run call logged nothing at all.
        assertEquals(0, logged("NmssSa", "run"));
        // _GAUnlock logs under the same "[_GAIncremant]" message as _GAIncremant, hence a count of
        // 2.
        assertEquals(2, logged("KBO_17", "[_GAIncremant] GoogleApiClient is Null!"));
        assertEquals(1, logged("KBO_17", "[_GAShowAchieve] GoogleApiClient is Null!"));
        // An empty prefix matches every entry, so this proves the tag has no entries at all.
        assertEquals(0, logged("Achievements", ""));
    }
}
