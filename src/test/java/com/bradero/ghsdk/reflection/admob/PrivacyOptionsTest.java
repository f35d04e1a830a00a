/*
 * Robolectric tests that PrivacyOptions.setOptions gives each ad network its privacy settings. The
 * values are read back from the fields and maps the network classes record, and the TCF consent
 * string is taken from the default shared preferences.
 */
package com.bradero.ghsdk.reflection.admob;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.bradero.game.GameActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyOptionsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Every recorded setting is reset to null or emptied before the activity is built, so any
        // value seen afterwards was set during this test.
        AppLovinPrivacySettings.hasUserConsent = null;
        AppLovinPrivacySettings.doNotSell = null;
        InneractiveAdManager.gdprConsent = null;
        InneractiveAdManager.gdprConsentString = null;
        InneractiveAdManager.usPrivacyString = null;
        InneractiveAdManager.lgpdConsent = null;
        IronSource.consent = null;
        IronSource.metaData.clear();
        VunglePrivacySettings.gdprStatus = null;
        VunglePrivacySettings.gdprMessageVersion = null;
        VunglePrivacySettings.ccpaStatus = null;
        MetaData.committed.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void setOptionsGivesEachNetworkItsConsent() {
        // commit writes synchronously, so the TCF string is stored before setOptions reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPtcf-123").commit();

        PrivacyOptions.setOptions();

        // The expected true is boxed to Boolean, so a field left null fails instead of matching.
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent);
        assertEquals(true, AppLovinPrivacySettings.doNotSell);
        assertEquals(true, InneractiveAdManager.gdprConsent);
        assertEquals("CPtcf-123", InneractiveAdManager.gdprConsentString);
        assertEquals("1YNN", InneractiveAdManager.usPrivacyString);
        assertEquals(true, InneractiveAdManager.lgpdConsent);
        assertEquals(true, IronSource.consent);
        // IronSource takes its do_not_sell flag as the string true in its metadata, not as a
        // boolean.
        assertEquals(Collections.singletonMap("do_not_sell", "true"), IronSource.metaData);
        assertEquals(true, VunglePrivacySettings.gdprStatus);
        assertEquals("v1.0.0", VunglePrivacySettings.gdprMessageVersion);
        assertEquals(true, VunglePrivacySettings.ccpaStatus);
        // Unity gets both consent keys committed through MetaData.
        Map<String, Object> unity = new HashMap<String, Object>();
        unity.put("gdpr.consent", true);
        unity.put("privacy.consent", true);
        assertEquals(unity, MetaData.committed);
    }

    @Test
    public void withoutATcfStringDtExchangeGetsAnEmptyOne() {
        PrivacyOptions.setOptions();
        // With no TCF string stored, InneractiveAdManager still gets a consent string, empty
        // rather than null.
        assertEquals("", InneractiveAdManager.gdprConsentString);
    }
}
