/*
 * Robolectric tests of the AppsFlyer bridge, read back through the fields AppsFlyerLib records:
 * event name, values and context for logged events, and purchase data and signature for
 * validations. Each test starts from a built GameActivity. Asynchronous tracking is checked only
 * after the main looper is idled.
 */
package com.bradero.ghsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bradero.game.GameActivity;
import com.bradero.game.GameBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Cleared before each test so the assertions see only that test's calls; the activity is
        // built afterwards, because later checks compare the recorded context with it.
        AppsFlyerLib.eventContext = null;
        AppsFlyerLib.eventName = null;
        AppsFlyerLib.eventValues = null;
        AppsFlyerLib.validatePurchaseData = null;
        AppsFlyerLib.validateSignature = null;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void aGameEventReachesAppsFlyerWithItsParams() {
        GameBaseActivity.trackEventAppsFlyerAsync("level_done", "a=b&c=d");
        // Idling the main looper runs whatever the async call posted there before the fields are
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("level_done", AppsFlyerLib.eventName);
        // Params arrive as a query string: a=b&c=d becomes a mapped to b and c mapped to d.
        assertEquals(map("a", "b", "c", "d"), AppsFlyerLib.eventValues);
        assertSame(activity, AppsFlyerLib.eventContext);

        // For this event the value is split at the semicolon instead: the text before it becomes
        // url and the 42 after it becomes game_id.
        GameBaseActivity.trackEventAppsFlyerAsync("more_games_game_clicked", "https://example.com/g;42");
        shadowOf(getMainLooper()).idle();
        assertEquals(map("url", "https://example.com/g", "game_id", "42"), AppsFlyerLib.eventValues);
    }

    @Test
    public void aPurchaseIsLoggedWithTheLibrarysParameterNames() {
        AppsFlyer.trackPurchase("gems_100", 4.99, "EUR", "inapp");
        assertEquals(AFInAppEventType.PURCHASE, AppsFlyerLib.eventName);
        // A purchase puts the amount under the library's revenue parameter, while the checkout
        // below uses its price parameter.
        assertEquals(map(AFInAppEventParameterName.CONTENT_ID, "gems_100",
                AFInAppEventParameterName.REVENUE, 4.99,
                AFInAppEventParameterName.CURRENCY, "EUR",
                AFInAppEventParameterName.CONTENT_TYPE, "inapp"), AppsFlyerLib.eventValues);
    }

    @Test
    public void aCheckoutAndABackendErrorAreLoggedWithTheirParams() {
        AppsFlyer.trackInitiatedCheckout("gems_100", 4.99, "EUR");
        assertEquals(AFInAppEventType.INITIATED_CHECKOUT, AppsFlyerLib.eventName);
        assertEquals(map(AFInAppEventParameterName.CONTENT_ID, "gems_100",
                AFInAppEventParameterName.PRICE, 4.99,
                AFInAppEventParameterName.CURRENCY, "EUR"), AppsFlyerLib.eventValues);

        AppsFlyer.trackBackendError("store", "https://example.com", "timeout", 504, 2, 3000L);
        assertEquals("ghsdk_backend_error", AppsFlyerLib.eventName);
        // Map equality compares boxed types as well as values, so 504 and 2 must arrive as Integer
        // and 3000L as Long.
        assertEquals(map("module", "store", "url", "https://example.com", "last_error", "timeout",
                "last_http_code", 504, "next_retry_number", 2, "next_retry_wait_ms", 3000L), AppsFlyerLib.eventValues);
    }

    @Test
    public void theSdkVersionKeepsTheDottedNumber() {
        assertEquals("6.15.0", AppsFlyer.getSdkVersion());
    }

    @Test
    public void aValidationReachesTheLibraryAndItsFailureTheListener() {
        AppsFlyer.validateAndTrackInAppPurchase(activity, "key", "sig", "{\"orderId\":\"1\"}", "4.99", "EUR");
        assertEquals("{\"orderId\":\"1\"}", AppsFlyerLib.validatePurchaseData);
        assertEquals("sig", AppsFlyerLib.validateSignature);

        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("appsflyer")) {
            // Any warning under the appsflyer tag whose message begins with the
            // validateAndTrackInAppPurchase error prefix counts; the |= keeps a match from being
            // overwritten by later items.
            heard |= item.type == Log.WARN && item.msg.startsWith("validateAndTrackInAppPurchase error: stand-in");
        }
        assertTrue(heard);
    }

    /**
     * Builds a map from alternating keys and values, casting keys to String; an odd number of
     * arguments ends in an ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
