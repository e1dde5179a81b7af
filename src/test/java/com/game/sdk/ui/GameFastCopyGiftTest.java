/*
 * Tests the floating gift-code panel GameFastCopyGift, which adds itself to the window manager
 * over a plain activity and lists the gift names and codes from a JSON array. windowViews lists
 * what the shadow window manager holds, minus the activity's own decor view, so its count is the
 * panel plus any guide layers. The first-run guide appears until the "default_code_tip"
 * preferences hold flag 1; openAfterGuide stores that flag first so the panel opens alone. Drag
 * and resize are driven by MotionEvents sent to the handle views and checked on the panel's
 * WindowManager.LayoutParams, which the panel updates in place.
 */
package com.game.sdk.ui;

import static com.game.sdk.TestHost.id;
import static com.game.sdk.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.TestHost;
import com.game.sdk.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameFastCopyGiftTest {
    /**
     * Three gifts, so three rows in this order.
     */
    private static final String GIFTS = "[{\"name\":\"新手礼包\",\"sequence\":\"NEW-1\"},{\"name\":\"每日礼包\",\"sequence\":\"DAY-2\"},{\"name\":\"VIP礼包\",\"sequence\":\"VIP-3\"}]";
    private Activity activity;
    /**
     * Counts the calls of the close callback handed to each panel.
     */
    private int closed;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<View> windowViews() {
        // Idling first lets posted window adds and removals take effect before the views are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private GameFastCopyGift open() {
        // Listing the views here idles the looper, so the panel is attached before the test reads
        // it.
        GameFastCopyGift panel = new GameFastCopyGift(activity, GIFTS, () -> closed++);
        windowViews();
        return panel;
    }

    /** Opens a panel once the first-run guide has been seen. */
    private GameFastCopyGift openAfterGuide() {
        activity.getSharedPreferences("default_code_tip", Context.MODE_PRIVATE).edit().putInt("flag", 1).commit();
        return open();
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void touch(View handle, int action, float x, float y) {
        // A single-pointer event at (x, y), sent straight to the handle view rather than through
        // its parents.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        event.setLocation(x, y);
        handle.dispatchTouchEvent(event);
    }

    private ViewGroup rows(GameFastCopyGift panel) {
        return view(panel, "gift_recyclerview");
    }

    @Test
    public void opensAtTheRightEdgeWithOneRowPerGift() {
        GameFastCopyGift panel = openAfterGuide();
        assertEquals(1, windowViews().size());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The panel opens 260dp wide with its right edge at the screen edge, and at y 300 in
        // portrait.
        assertEquals(width - DensityUtil.dip2px(activity, 260), params(panel).x);
        assertEquals(300, params(panel).y);
        assertEquals(3, rows(panel).getChildCount());
        assertEquals("每日礼包", ((TextView) view(rows(panel).getChildAt(1), "tv_name")).getText().toString());
        assertEquals("DAY-2", ((TextView) view(rows(panel).getChildAt(1), "tv_code")).getText().toString());
        // A new activity in landscape gets its panel at y 0.
        RuntimeEnvironment.setQualifiers("land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, params(openAfterGuide()).y);
    }

    @Test
    public void copyPutsTheCodeOnTheClipboardAndMarksOnlyThatRow() {
        GameFastCopyGift panel = openAfterGuide();
        // Rows 0 and 2 are both copied: the clipboard keeps the last code, and the copied shape
        // moves to row 2 while row 0 goes back to normal.
        view(rows(panel).getChildAt(0), "btn_copy").performClick();
        view(rows(panel).getChildAt(2), "btn_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIP-3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        int copied = id(activity, "shape_12dp_e5fff2_1_77d0a4", "drawable");
        int normal = id(activity, "shape_12dp_23ba6f", "drawable");
        assertEquals(normal, shadowOf(view(rows(panel).getChildAt(0), "btn_copy").getBackground()).getCreatedFromResId());
        assertEquals(copied, shadowOf(view(rows(panel).getChildAt(2), "btn_copy").getBackground()).getCreatedFromResId());
    }

    @Test
    public void swChannelHasItsOwnCopyColours() {
        // Under sw the normal and copied shapes are the yellow ones.
        TestHost.setChannel("sw");
        GameFastCopyGift panel = openAfterGuide();
        view(rows(panel).getChildAt(1), "btn_copy").performClick();
        assertEquals(id(activity, "shape_12dp_feda43", "drawable"), shadowOf(view(rows(panel).getChildAt(0), "btn_copy").getBackground()).getCreatedFromResId());
        assertEquals(id(activity, "shape_12dp_2efeda43_1_feda43", "drawable"), shadowOf(view(rows(panel).getChildAt(1), "btn_copy").getBackground()).getCreatedFromResId());
    }

    @Test
    public void dragMovesThePanelWithTheFinger() {
        GameFastCopyGift panel = openAfterGuide();
        int x = params(panel).x;
        View drag = view(panel, "img_drag");
        // Moving by (−80, +60) pixels shifts x by −80 and y from 300 to 360.
        touch(drag, MotionEvent.ACTION_DOWN, 500, 400);
        touch(drag, MotionEvent.ACTION_MOVE, 420, 460);
        assertEquals(x - 80, params(panel).x);
        assertEquals(360, params(panel).y);
    }

    @Test
    public void resizeKeepsRightEdgeAndTopAndClampsTheSize() {
        GameFastCopyGift panel = openAfterGuide();
        WindowManager.LayoutParams p = params(panel);
        // The scale handle sits at the bottom-left, so the right edge is what must stay fixed
        // while resizing.
        int right = p.x + p.width;
        View scale = view(panel, "img_scale");
        View info = view(panel, "view_info");
        // Touch down gives the info area its bordered shape until the touch ends.
        touch(scale, MotionEvent.ACTION_DOWN, p.x, p.y + p.height);
        assertEquals(id(activity, "shape_15dp_ffffff_2dp_23ba6f", "drawable"), shadowOf(info.getBackground()).getCreatedFromResId());
        // 30dp right and 50dp up from the corner: width 260 − 30 = 230dp, height 200 − 50 = 150dp,
        // x follows the width and y stays 300.
        touch(scale, MotionEvent.ACTION_MOVE, p.x + DensityUtil.dip2px(activity, 30), p.y + p.height - DensityUtil.dip2px(activity, 50));
        assertEquals(DensityUtil.dip2px(activity, 230), p.width);
        assertEquals(DensityUtil.dip2px(activity, 150), p.height);
        assertEquals(right, p.x + p.width);
        assertEquals(300, p.y);
        // Far past the limits on both axes: 200dp wide at least, 230dp high at most.
        touch(scale, MotionEvent.ACTION_MOVE, right, 5000);
        assertEquals(DensityUtil.dip2px(activity, 200), p.width);
        assertEquals(DensityUtil.dip2px(activity, 230), p.height);
        // Far left and up: the width stops at 260dp and the height at 105dp.
        touch(scale, MotionEvent.ACTION_MOVE, -5000, 0);
        assertEquals(DensityUtil.dip2px(activity, 260), p.width);
        assertEquals(DensityUtil.dip2px(activity, 105), p.height);
        assertEquals(right, p.x + p.width);
        touch(scale, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(id(activity, "shape_15dp_ffffff", "drawable"), shadowOf(info.getBackground()).getCreatedFromResId());
    }

    @Test
    public void closeRemovesThePanelAndTellsTheGame() {
        GameFastCopyGift panel = openAfterGuide();
        // Close shows where the panel can be reopened, removes it and calls the callback once.
        view(panel, "img_close").performClick();
        assertEquals("可在【礼包-便捷兑换】中打开", ShadowToast.getTextOfLatestToast());
        assertTrue(windowViews().isEmpty());
        assertEquals(1, closed);
        // recycler on the closed panel and on a fresh one removes what is left without calling the
        // callback again.
        panel.recycler();
        GameFastCopyGift second = open();
        second.recycler();
        assertTrue(windowViews().isEmpty());
        assertEquals(1, closed);
    }

    @Test
    public void firstPanelShowsTheGuideOnceThroughThreePictures() {
        // Without the flag, panel, mask and tip are added, and the panel stays hidden.
        GameFastCopyGift panel = open();
        List<View> views = windowViews();
        assertEquals(3, views.size());
        assertEquals(View.GONE, panel.getVisibility());
        View mask = views.get(1);
        View tip = views.get(2);
        assertEquals(id(activity, "img_default_tip_1", "drawable"), shadowOf(tip.getBackground()).getCreatedFromResId());
        // A tap on the tip or on the mask steps to the next picture; after the third the guide
        // goes away and the panel shows.
        tip.performClick();
        assertEquals(id(activity, "img_default_tip_2", "drawable"), shadowOf(tip.getBackground()).getCreatedFromResId());
        mask.performClick();
        assertEquals(id(activity, "img_default_tip_3", "drawable"), shadowOf(tip.getBackground()).getCreatedFromResId());
        mask.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, windowViews().size());
        panel.recycler();
        // The guide does not come back for the next panel.
        assertNotNull(open());
        assertEquals(1, windowViews().size());
    }

    @Test
    public void swChannelGuideUsesItsOwnPictures() {
        // Under sw the second guide picture is a different drawable.
        TestHost.setChannel("sw");
        open();
        View tip = windowViews().get(2);
        tip.performClick();
        assertEquals(id(activity, "img_default_tip_2_sw", "drawable"), shadowOf(tip.getBackground()).getCreatedFromResId());
        assertFalse(tip.getBackground() == null);
    }
}
