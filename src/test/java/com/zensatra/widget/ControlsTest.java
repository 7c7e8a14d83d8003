/*
 * Robolectric tests for four widgets and helpers: TabView, DragFloatActionButton, CenterDialog and
 * SDKManager. Each test wires listeners that append strings to the shared events list. It then
 * asserts on the exact contents and order of that list, so it checks both which callbacks fired
 * and which did not. JUnit makes a new instance for each test method, so events starts empty in
 * every test.
 */
package com.zensatra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.common.widget.TabView;
import com.zensatra.demo.R;
import com.zensatra.h5.AppRun;
import com.zensatra.manager.IManager;
import com.zensatra.manager.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The controls that the app does not use yet. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Listeners append one string per call; tests compare whole lists or sizes, so an extra or
     * missing callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void tabViewMovesTheFocusReportsASecondClickAndIgnoresClicksWhenDisabled() {
        // setup() drives the activity through create, start and resume, so it can serve as the
        // context and host for the views below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // simple_list_item_1 has a TextView as its root, which is why an item is later cast
        // straight to TextView.
        TabView tabs = new TabView(activity, null, android.R.layout.simple_list_item_1, 0);
        tabs.addItems(new String[]{"A", "B", "C"});
        // One page for each of the three tabs, so every tab position has a child that the flipper
        // can display.
        ViewFlipper pages = new ViewFlipper(activity);
        for (int i = 0; i < 3; i++) {
            pages.addView(new View(activity));
        }
        tabs.bindView(pages);
        // previous is -1 on the first focus change, meaning no tab was selected before it.
        tabs.setOnTabFocusChangedListener((sender, view, position, previous) -> events.add("focus " + position + " from " + previous));
        tabs.setOnTabItemClickListener((sender, item, position) -> events.add("click " + position));

        // This first click on tab 1 is expected to give only "focus 1 from -1", select the item
        // and flip the bound pages to child 1.
        tabs.getViewByPosition(1).performClick();
        assertTrue(tabs.getViewByPosition(1).isSelected());
        assertEquals(1, pages.getDisplayedChild());
        // A click on the tab that is already selected is expected to report "click 1" instead of a
        // new focus change.
        tabs.getViewByPosition(1).performClick();
        // Once the strip is disabled, neither the click on tab 2 nor setSelection(2) may add an
        // event or move the selection, which stays at 1.
        tabs.setEnabled(false);
        tabs.getViewByPosition(2).performClick();
        tabs.setSelection(2);
        assertEquals(List.of("focus 1 from -1", "click 1"), events);
        assertEquals(1, tabs.getSelection());
        assertEquals("C", ((TextView) tabs.getViewByPosition(2)).getText());

        // activity_list_item holds a TextView with id text1 and an ImageView with id icon, and the
        // two ids tell the strip where to put each item's text and image.
        TabView iconTabs = new TabView(activity, null, android.R.layout.activity_list_item, android.R.id.text1, android.R.id.icon);
        // The arrays pair up by index: item 0 gets the first text and the first drawable.
        iconTabs.addItems(new String[]{"红包", "账号"}, new int[]{R.drawable.icon_float_hb, R.drawable.hilde_icon});
        View item = iconTabs.getViewByPosition(0);
        assertEquals("红包", ((TextView) item.findViewById(android.R.id.text1)).getText());
        // The shadow drawable records the resource id it was loaded from, which proves the icon
        // came from the id given in addItems.
        assertEquals(R.drawable.icon_float_hb,
                shadowOf(((ImageView) item.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // An item without an image still takes its text in its text view.
        View plain = iconTabs.addItem(android.R.layout.activity_list_item, android.R.id.text1, "消息", android.R.id.icon, 0);
        assertEquals("消息", ((TextView) plain.findViewById(android.R.id.text1)).getText());
        // This overload takes a string resource id; the test compares it with getString, so the
        // text is expected to be resolved through the context.
        plain = iconTabs.addItem(android.R.layout.activity_list_item, android.R.id.text1, R.string.cancel, android.R.id.icon, 0);
        assertEquals(activity.getString(R.string.cancel), ((TextView) plain.findViewById(android.R.id.text1)).getText());
        // Without an item layout, an item with an image adds nothing, and the strip still disables.
        TabView bare = new TabView(activity, null);
        assertNull(bare.addItem(R.string.cancel, R.drawable.hilde_icon));
        bare.setEnabled(false);
        assertFalse(bare.isEnabled());
    }

    @Test
    public void dragFloatActionButtonStaysInsideItsParentAndSnapsToTheNearestEdge() {
        // The activity is set up before the button is built, so the button has a live context and
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        DragFloatActionButton button = new DragFloatActionButton(activity);
        // A 100 by 100 button can sit no further right than width - 100 or lower than height - 100
        // inside its parent.
        parent.addView(button, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(parent);
        button.setOnDartListener((isDrag, isUp, isDartHide) -> { });
        // The sizes are read after AppRun.idle(); before a layout pass, getWidth and getHeight
        // give 0.
        AppRun.idle();
        int width = parent.getWidth();
        int height = parent.getHeight();

        AppRun.touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        // Moving the finger about 4950 pixels right and down goes far past the parent, so the
        // button is expected to stop at the bottom-right corner.
        AppRun.touch(button, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(width - 100, button.getX(), 0.5f);
        assertEquals(height - 100, button.getY(), 0.5f);
        // Nearer the right edge than the top or bottom: the release snaps it right.
        AppRun.touch(button, MotionEvent.ACTION_MOVE, 4950, 5000 - (height - 250));
        AppRun.touch(button, MotionEvent.ACTION_UP, 4950, 5000 - (height - 250));
        // Advancing the main looper by 600 ms lets work posted for the snap run before the
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(width - 100, button.getX(), 0.5f);
        assertEquals(150, button.getY(), 0.5f);
    }

    @Test
    public void centerDialogShowsItsNameAndEachRowDismissesItAndReachesTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // tv_cancel is last and is left out of the expected events, so the cancel row only closes
        // the dialog.
        for (int row : new int[]{R.id.linear_reset, R.id.linear_pay, R.id.linear_out, R.id.tv_cancel}) {
            CenterDialog dialog = new CenterDialog();
            Bundle args = new Bundle();
            args.putString("name", "ann");
            dialog.setArguments(args);
            // Each row is recorded by its resource entry name, so the events list shows which row
            // reached the listener.
            dialog.setOnclickListener(view -> events.add(activity.getResources().getResourceEntryName(view.getId())));
            // showNow commits at once, so getDialog() is ready on the next line.
            dialog.showNow(activity.getSupportFragmentManager(), "center");
            assertEquals("ann", ((TextView) dialog.getDialog().findViewById(R.id.tv_name)).getText());
            dialog.getDialog().findViewById(row).performClick();
            AppRun.idle();
            // After each row's click and an idle pass, the fragment is expected to be gone from
            // the fragment manager.
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of("linear_reset", "linear_pay", "linear_out"), events);

        // Made anew, the activity gets the dialog back without its listener: a row only closes it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CenterDialog dialog = new CenterDialog();
        Bundle args = new Bundle();
        args.putString("name", "ann");
        dialog.setArguments(args);
        dialog.setOnclickListener(view -> events.add("old listener"));
        dialog.showNow(host.get().getSupportFragmentManager(), "center");
        // recreate() destroys and rebuilds the activity. Its fragment manager restores the dialog
        // from saved state with its arguments, but not the listener, which was set through a
        // setter.
        host.recreate();
        // The restored dialog is found by the tag that showNow used.
        CenterDialog restored = (CenterDialog) host.get().getSupportFragmentManager().findFragmentByTag("center");
        restored.getDialog().findViewById(R.id.linear_pay).performClick();
        AppRun.idle();
        assertFalse(restored.isAdded());
        // The count stays at 3, so the listener of the first instance ("old listener") is never
        // called.
        assertEquals(3, events.size());
    }

    @Test
    public void sdkManagerDestroysEveryRegisteredManager() {
        SDKManager manager = SDKManager.getInstance(RuntimeEnvironment.getApplication());
        // A second registration under "a" is expected to replace the first, since "first a" must
        // not appear after destroy.
        manager.addManage("a", () -> events.add("first a"));
        manager.addManage("a", () -> events.add("a"));
        manager.addManage("b", () -> events.add("b"));
        // With a null name this manager is not expected to be destroyed: events holds only "a" and
        // "b", 2 in all.
        manager.addManage(null, () -> events.add("unnamed"));
        manager.destroy();
        assertTrue(events.toString(), events.containsAll(List.of("a", "b")));
        assertEquals(2, events.size());
        // After destroy, getInstance is expected to build a new singleton instead of returning the
        // destroyed one.
        assertTrue(manager != SDKManager.getInstance(RuntimeEnvironment.getApplication()));
    }
}
