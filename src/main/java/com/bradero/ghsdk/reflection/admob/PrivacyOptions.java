/*
 * Pushes fixed privacy and consent settings into several ad network SDKs through reflection, so
 * none of them is needed at compile time. setOptions takes the main activity as the Context and
 * calls one configurer per SDK in a fixed order. Each configurer that does work resolves a class
 * by name, looks up static methods (or a constructor) by signature, and invokes them with
 * hard-coded values. Those configurers each wrap their work in their own try block, so a missing
 * class or method is logged and skipped without stopping the configurers that follow.
 */
package com.bradero.ghsdk.reflection.admob;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Util;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PrivacyOptions {
    private static final String _tag = "privacy-options";

    /**
     * Uses the activity returned by Util.getMainActivity as the Context and hands it to the
     * configurers whose SDK calls take one; no configurer reads another's results.
     */
    public static void setOptions() {
        Context context = Util.getMainActivity();

        configureAppLovin(context);
        configureDTExchange(context);
        configureIronSource();
        configureLiftOffMonetize();
        configureMetaAudienceNetwork();
        configureUnityAds(context);
    }

    private static void configureMetaAudienceNetwork() {
    }

    private static void configureAppLovin(Context context) {
        try {
            Class<?> clazz = Refl.getClass("com.applovin.sdk.AppLovinPrivacySettings");

            Method setHasUserConsentMethod = Refl.getMethod(clazz, "setHasUserConsent",
                    boolean.class, Context.class);

            // The methods are static, so invoke gets null as its target; the boolean is autoboxed
            // and reflection unboxes it to match the primitive parameter.
            setHasUserConsentMethod.invoke(null, true, context);

            Method setDoNotSellMethod = Refl.getMethod(clazz, "setDoNotSell",
                    boolean.class, Context.class);

            setDoNotSellMethod.invoke(null, true, context);

            Logger.debug(_tag, "Privacy options for AppLovin set");

        } catch (Exception e) {
            // Any failure from lookup to invocation lands here; settings applied before the
            // failing call stay applied, since nothing is rolled back.
            Logger.error(_tag, "Error configuring AppLovin privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureDTExchange(Context context) {
        try {
            Class<?> clazz = Refl.getClass("com.fyber.inneractive.sdk.external.InneractiveAdManager");

            Method setGdprConsentMethod = Refl.getMethod(clazz, "setGdprConsent",
                    boolean.class);

            // A one-element Object array maps to the single boolean parameter; a fresh array is
            // built before each later call.
            Object[] args = new Object[1];
            args[0] = true;

            setGdprConsentMethod.invoke(null, args);

            Method setGdprConsentStringMethod = Refl.getMethod(clazz, "setGdprConsentString",
                    String.class);

            SharedPreferences phonePreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads the consent string stored under this key in the app's default shared
            // preferences; when nothing is stored the empty string is passed on.
            String consentStringVal = phonePreferences.getString("IABTCF_TCString", "");

            args = new Object[1];
            args[0] = consentStringVal;

            setGdprConsentStringMethod.invoke(null, args);

            Method setUSPrivacyStringMethod = Refl.getMethod(clazz, "setUSPrivacyString",
                    String.class);

            args = new Object[1];
            // Fixed privacy string passed as is; it is not read from any stored preference.
            args[0] = "1YNN";

            setUSPrivacyStringMethod.invoke(null, args);

            Method setLgpdConsentMethod = Refl.getMethod(clazz, "setLgpdConsent",
                    boolean.class);

            args = new Object[1];
            args[0] = true;

            setLgpdConsentMethod.invoke(null, args);

            Logger.debug(_tag, "Privacy options for DT Exchange set");

        } catch (Exception e) {
            Logger.error(_tag, "Error configuring DT Exchange privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureIronSource() {
        try {
            Class<?> clazz = Refl.getClass("com.ironsource.mediationsdk.IronSource");

            Method setConsentMethod = Refl.getMethod(clazz, "setConsent",
                    boolean.class);

            Object[] args = new Object[1];
            args[0] = true;

            // GDPR consent
            setConsentMethod.invoke(null, args);

            //CCPA consent
            Method setMetaDataMethod = Refl.getMethod(clazz, "setMetaData",
                    String.class, String.class);

            // Both metadata key and value are strings, so the flag is sent as the text "true"
            // rather than a boolean.
            args = new Object[2];
            args[0] = "do_not_sell";
            args[1] = "true";

            setMetaDataMethod.invoke(null, args);

            Logger.debug(_tag, "Privacy options for IronSource set");

        } catch (Exception e) {
            Logger.error(_tag, "Error configuring IronSource privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureLiftOffMonetize() {
        try {
            Class<?> clazz = Refl.getClass("com.vungle.ads.VunglePrivacySettings");

            Method setGDPRStatusMethod = Refl.getMethod(clazz, "setGDPRStatus",
                    boolean.class, String.class);

            Object[] args = new Object[2];
            args[0] = true;
            // The second argument is a fixed text value sent along with the consent flag.
            args[1] = "v1.0.0";

            setGDPRStatusMethod.invoke(null, args);

            Method setCCPAStatusMethod = Refl.getMethod(clazz, "setCCPAStatus",
                    boolean.class);

            args = new Object[1];
            args[0] = true;

            setCCPAStatusMethod.invoke(null, args);

            Logger.debug(_tag, "Privacy options for LiftOff Monetize set");

        } catch (Exception e) {
            Logger.error(_tag, "Error configuring LiftOff Monetize privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureUnityAds(Context context) {
        try {
            Class<?> clazz = Refl.getClass("com.unity3d.ads.metadata.MetaData");
            // Unlike the other configurers, this one works on an instance built with the public
            // constructor taking a Context; a missing constructor throws NoSuchMethodException
            // into the catch below.
            Constructor<?> constructorMethod = clazz.getConstructor(Context.class);

            Object metaData = constructorMethod.newInstance(context);

            Method metaDataSetMethod = Refl.getMethod(clazz, "set",
                    String.class, Object.class);

            Object[] args = new Object[2];
            args[0] = "gdpr.consent";
            args[1] = true;
            // GDPR consent
            metaDataSetMethod.invoke(metaData, args);

            Method metaDataCommitMethod = Refl.getMethod(clazz, "commit");
            // Commit applies the value set on this instance; the set and commit lookups are done
            // once and reused for the second key.
            metaDataCommitMethod.invoke(metaData);


            // A new instance is created for the second key, so each key is set and committed
            // through its own object.
            metaData = constructorMethod.newInstance(context);
            args = new Object[2];
            args[0] = "privacy.consent";
            args[1] = true;
            //CCPA consent
            metaDataSetMethod.invoke(metaData, args);
            metaDataCommitMethod.invoke(metaData);

            Logger.debug(_tag, "Privacy options for Unity Ads set");

        } catch (Exception e) {
            Logger.error(_tag, "Error configuring Unity Ads privacy options");
            Refl.LogException(e);
        }
    }
}
