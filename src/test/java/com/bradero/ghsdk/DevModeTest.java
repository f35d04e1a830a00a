/*
 * Robolectric tests of DevMode's multi-finger gesture detector on the game's GL view. Five
 * two-finger taps in a row must give one recognition, and a one-finger tap or a swipe must start
 * the count over. A touch listener set before enabling must still get every event. Recognitions
 * are read from the log under the engine tag, and each must carry the handle logged when
 * DevModeEnable ran.
 */
package com.bradero.ghsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bradero.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DevModeTest {
    private GLSurfaceView view;
    private final List<Integer> earlierListenerActions = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // Cleared so that no detector from an earlier test is left in place.
        DevMode._gestureDetector = null;
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The listener returns List.add's result, true, so it consumes each event; the tests show
        // the detector still sees them as well.
        view.setOnTouchListener((v, event) -> earlierListenerActions.add(event.getActionMasked()));

        DevMode.enable(null);
        // Idling the main looper lets any work that enable posted there finish before touches are
        // sent.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fiveMultiFingerTapsOnTheGameViewAreRecognized() throws Exception {
        // _view is private, so reflection reads it to check that the detector sits on this test's
        // GL view.
        Field viewField = DevMode.GestureDetectorMulti.class.getDeclaredField("_view");
        viewField.setAccessible(true);
        assertSame(view, viewField.get(DevMode._gestureDetector));

        for (int i = 0; i < 4; i++) multiFingerTap();
        assertEquals(0, recognized().size());
        multiFingerTap();
        assertEquals(1, recognized().size());

        // The listener set before enable still got every event.
        assertEquals(20, earlierListenerActions.size());
        // Five taps of four events each make 20; the second event's masked action is POINTER_DOWN
        // because masking drops the pointer-index bits.
        assertEquals(MotionEvent.ACTION_DOWN, (int) earlierListenerActions.get(0));
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, (int) earlierListenerActions.get(1));
        assertEquals(MotionEvent.ACTION_UP, (int) earlierListenerActions.get(19));
    }

    @Test
    public void aOneFingerTapOrASwipeBreaksTheRun() throws Exception {
        // The one-finger tap splits the taps into two runs of 4, neither reaching five.
        for (int i = 0; i < 4; i++) multiFingerTap();
        oneFingerTap();
        for (int i = 0; i < 4; i++) multiFingerTap();
        assertEquals(0, recognized().size());

        swipe();
        // After the swipe a full new run of five is needed; the four taps before it don't count
        // toward it.
        for (int i = 0; i < 4; i++) multiFingerTap();
        assertEquals(0, recognized().size());
        multiFingerTap();
        assertEquals(1, recognized().size());
    }

    // The engine's DevModeOnGestureRecognized calls, each checked to carry the handle that
    // DevModeEnable handed to _initializeFromJni.
    private static List<String> recognized() {
        List<String> engine = ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
        String enabled = "DevModeEnable() -> _initializeFromJni";
        // The text after the enable prefix is the handle; findFirst().get() throws if enable was
        // never logged.
        String handle = engine.stream().filter(line -> line.startsWith(enabled)).findFirst().get().substring(enabled.length());
        List<String> calls = engine.stream().filter(line -> line.startsWith("DevModeOnGestureRecognized")).collect(Collectors.toList());
        for (String call : calls) {
            assertEquals("DevModeOnGestureRecognized" + handle, call);
        }
        return calls;
    }

    private void multiFingerTap() {
        long downTime = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action's index bits marks the second finger as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // One shared downTime ties the four events into a single gesture: first finger down,
        // second down, second up, first up.
        send(downTime, MotionEvent.ACTION_DOWN, 1, 0);
        send(downTime, MotionEvent.ACTION_POINTER_DOWN | second, 2, 0);
        send(downTime, MotionEvent.ACTION_POINTER_UP | second, 2, 0);
        send(downTime, MotionEvent.ACTION_UP, 1, 0);
    }

    private void oneFingerTap() {
        long downTime = SystemClock.uptimeMillis();
        send(downTime, MotionEvent.ACTION_DOWN, 1, 0);
        send(downTime, MotionEvent.ACTION_UP, 1, 0);
    }

    private void swipe() {
        long downTime = SystemClock.uptimeMillis();
        send(downTime, MotionEvent.ACTION_DOWN, 1, 0);
        // The single pointer moves from x 100 to 200 and then to 300.
        send(downTime, MotionEvent.ACTION_MOVE, 1, 100);
        send(downTime, MotionEvent.ACTION_MOVE, 1, 200);
        send(downTime, MotionEvent.ACTION_UP, 1, 200);
    }

    private void send(long downTime, int action, int pointers, float dx) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit 80 pixels apart on y 300, shifted by dx: with two fingers and dx 0 they
            // are at x 100 and 180.
            coords[i].x = 100 + 80 * i + dx;
            coords[i].y = 300;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers,
                properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // The event goes through dispatchTouchEvent, and so through any touch listener, as a real
        // touch would; it is recycled afterwards because obtain drew it from the pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
