/*
 * Robolectric tests that build the launcher activity through setup, running its lifecycle to
 * resumed, and check what the base activities leave in place: the GL view as content, the held
 * main activity, the store id, the large-screen flag, and purchase tracking read back from the log
 * under the engine tag.
 */
package com.bradero.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bradero.lib.GF2BaseActivity;
import com.bradero.lib.GF2GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launcherStartsTheGameOnItsGlView() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame must be the GL view set in onCreate.
        assertTrue(content.getChildAt(0) instanceof GF2GLSurfaceView);
        assertSame(activity, GF2BaseActivity.mainActivity.get());
        assertEquals("google", activity.getStoreID());
        assertTrue(GameBaseActivity.usingSDK);
    }

    @Test
    public void largeAndExtraLargeScreensCountAsLarge() {
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(GameBaseActivity.isLargeScreen());

        // Each qualifier change is followed by a newly built activity before isLargeScreen is
        // read; the check passes for large and xlarge but not for the default.
        RuntimeEnvironment.setQualifiers("large");
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(GameBaseActivity.isLargeScreen());

        RuntimeEnvironment.setQualifiers("xlarge");
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(GameBaseActivity.isLargeScreen());
    }

    @Test
    public void purchaseIsTrackedThroughTheEngine() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Arguments go price, product id, currency, while the engine call takes product id,
        // currency, then the price as text, with 4.99f coming out as 4.99.
        activity.trackPurchase(4.99f, "coins", "EUR");
        assertTrue(ShadowLog.getLogsForTag("engine").stream()
                .anyMatch(item -> item.msg.equals("nativePurchaseTrackingDetails(\"coins\", \"EUR\", \"4.99\")")));
    }
}
