package com.zensatra.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.zensatra.h5.AppRun;
import com.zensatra.h5.MainActivity;
import com.zensatra.helper.DataHelper;
import com.zensatra.host.GameServer;
import com.zensatra.manager.FloatViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game page's bridge shows the ball and applies the menu's hide window and red dot. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private FloatViewManager ball;
    private MainActivity main;
    private boolean mayHide;

    @Test
    public void gotoGameAppliesTheHideWindowAndRedDotAndCallback201EndsTheGame() throws Exception {
        GameServer server = AppRun.server();
        main = AppRun.main();
        ball = FloatViewManager.getInstance(main);
        AppClass game = (AppClass) shadowOf(AppRun.web(main)).getJavascriptInterface("android");
        // Hidden first, so the visible ball after entering shows that gotoGame itself showed it.
        ball.setViewVisibility(View.GONE);
        // Keeps the last isShow that a press on the ball reports; enter() presses to refresh it.
        ball.setOnDartListener((isDart, isUp, isShow) -> mayHide = isShow);

        // A new user has a red packet: the ball shows with its dot.
        enter("u1");
        assertEquals(View.VISIBLE, ((View) ball.getJzFloatLayout().getParent()).getVisibility());
        assertEquals("u1", DataHelper.getStringSF(main, "uid"));
        assertEquals(View.VISIBLE, ball.getTextView().getVisibility());
        // The dot data for this user has two entries.
        assertEquals(2, ball.getDotData().size());

        // Nothing unread, inside the one-day window: the ball may not be hidden.
        server.unread("u1").put("hongbao", 0);
        enter("u1");
        assertEquals(View.INVISIBLE, ball.getTextView().getVisibility());
        assertFalse(mayHide);

        // Past the window it may.
        DataHelper.setLongSF(main, "hide_time", System.currentTimeMillis() - 2 * 86400_000L);
        enter("u1");
        assertTrue(mayHide);

        // Another user starts the window again.
        server.unread("u2").put("hongbao", 0);
        // hide_time is unchanged here, so the switch of uid alone restarts the window.
        enter("u2");
        assertFalse(mayHide);
        assertEquals("u2", DataHelper.getStringSF(main, "uid"));

        // Status 200 leaves the activity open; only 201 finishes it.
        game.callback("{\"statusCode\":200}");
        AppRun.idle();
        assertFalse(main.isFinishing());
        game.callback("{\"statusCode\":201}");
        AppRun.idle();
        assertTrue(main.isFinishing());
    }

    /** The page enters the game as the user; then a press on the ball tells whether it may hide. */
    private void enter(String uid) throws InterruptedException {
        AppRun.enterGame(main, uid);
        // The press lands inside the ball, so its listener reports isShow into mayHide.
        AppRun.touch(ball.getJzFloatLayout(), MotionEvent.ACTION_DOWN, 10, 10);
    }
}
