package com.zensatra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.demo.R;
import com.zensatra.h5.AppRun;
import com.zensatra.h5.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The float ball is dragged, snaps to the nearest edge, half-hides, and can be hidden. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballDropsOnTheHideAreaThenSnapsToTheNearestEdgeAndHalfHides() throws Exception {
        MainActivity main = AppRun.main();
        FloatViewManager ball = FloatViewManager.getInstance(main);
        ball.setViewVisibility(View.VISIBLE);
        // Half-hiding at an edge happens only while dart hide is on.
        ball.setIsDartHide(true);
        ball.setDotVisibility(View.INVISIBLE, true);
        AppRun.idle();
        JzFloatLayout layout = ball.getJzFloatLayout();
        View parent = (View) layout.getParent();
        View hideArea = main.findViewById(R.id.hav);

        // A drag into the bottom right corner shows the hide area; the drop asks to hide the ball.
        AppRun.touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        // A pause between press and move, as a finger would make.
        hold(250);
        AppRun.touch(layout, MotionEvent.ACTION_MOVE, parent.getWidth(), parent.getHeight());
        assertEquals(View.VISIBLE, hideArea.getVisibility());
        // Each frame draws the same sector.
        List<RectF> sectors = new ArrayList<>();
        // Records each arc's oval instead of drawing it, so a 1x1 bitmap is enough.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sectors.add(new RectF(oval));
            }
        };
        hideArea.draw(screen);
        hideArea.draw(screen);
        // Two frames drawing the same oval show the sector does not change from frame to frame.
        assertEquals(sectors.get(0), sectors.get(1));
        hold(50);
        // Moved past the parent's edge, the ball stays within it: x = parent width - ball width.
        AppRun.touch(layout, MotionEvent.ACTION_MOVE, parent.getWidth() + 1, parent.getHeight() + 1);
        assertEquals(parent.getWidth() - layout.getWidth(), layout.getX(), 0.5f);
        AppRun.touch(layout, MotionEvent.ACTION_UP, parent.getWidth() + 1, parent.getHeight() + 1);
        assertEquals(View.GONE, hideArea.getVisibility());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.hide_tip), shadowOf(ask).getMessage());
        // The negative button confirms hiding; the 600 ms hold lets the hide finish.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        hold(600);
        assertEquals(View.GONE, parent.getVisibility());

        // Shown again at the top left, a drag to the upper middle snaps to the right edge.
        ball.setViewVisibility(View.VISIBLE);
        ball.setXY(0, 0);
        AppRun.idle();
        AppRun.touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        hold(250);
        AppRun.touch(layout, MotionEvent.ACTION_MOVE, 150, 100);
        AppRun.touch(layout, MotionEvent.ACTION_UP, 150, 100);
        hold(600);
        assertEquals(parent.getWidth() - layout.getWidth(), layout.getX(), 0.5f);
        // Pressed at y 10 and moved to y 100, the ball moves down 90 from its top at 0.
        assertEquals(90, layout.getY(), 0.5f);
        assertFalse(layout.isHided());
        // After five seconds it half-hides past that edge.
        hold(5200);
        assertTrue(layout.isHided());
        // Half-hidden, half the ball lies past the edge: x = parent width - ball width / 2.
        assertEquals(parent.getWidth() - layout.getWidth() / 2, layout.getX(), 0.5f);
    }

    @Test
    public void aDragWhileTheBallComesBackFromItsFirstHideLetsItHalfHideAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout on its own, without MainActivity, so only its timer and touch handling are in
        // play.
        activity.setContentView(R.layout.jzyx_float);
        JzFloatLayout layout = activity.findViewById(R.id.jz_float);
        ((View) layout.getParent()).setVisibility(View.VISIBLE);
        layout.setOnDartListener(new JzFloatLayout.OnDartListener() {
            @Override
            public void onDartListener(boolean isDart, boolean isUp, boolean isShow) {
            }

            @Override
            public void onClick() {
            }
        });
        AppRun.idle();
        // As at the ball's start, the first hide is pending; a press brings the ball back to the
        // corner, and a drag before the next frame snaps it to the right edge.
        layout.startTimer(true);
        AppRun.touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        AppRun.touch(layout, MotionEvent.ACTION_MOVE, 150, 100);
        AppRun.touch(layout, MotionEvent.ACTION_UP, 150, 100);
        hold(600);
        assertFalse(layout.isHided());
        hold(5200);
        assertTrue(layout.isHided());
    }

    /** The finger rests: the clock runs on, and so does the screen. */
    private static void hold(long millis) throws InterruptedException {
        // The real sleep, capped at 250 ms, lets code that reads the wall clock see time pass
        // without making long holds slow; the looper still advances the full time.
        Thread.sleep(Math.min(millis, 250));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
