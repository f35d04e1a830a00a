// Stand-in for the AppsFlyer Android SDK's AppsFlyerLib (not the real library): it sends nothing,
// keeps what it is given in public static fields and logs it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String _tag = "AppsFlyerLib-standin";
    private static final AppsFlyerLib _instance = new AppsFlyerLib();

    public static Context eventContext;
    public static String eventName;
    public static Map<String, Object> eventValues;

    public static String validatePublicKey;
    public static String validateSignature;
    public static String validatePurchaseData;
    public static String validatePrice;
    public static String validateCurrency;
    public static Map<String, String> validateAdditionalParameters;

    public static AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return _instance;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        eventContext = context;
        eventName = name;
        eventValues = values;
        Log.i(_tag, "logEvent: " + name + " " + values);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
        Log.i(_tag, "registerValidatorListener: " + listener);
    }

    /**
     * The validation service can't be reached from here, so the registered listener is told the
     * validation failed.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        validatePublicKey = publicKey;
        validateSignature = signature;
        validatePurchaseData = purchaseData;
        validatePrice = price;
        validateCurrency = currency;
        validateAdditionalParameters = additionalParameters;
        Log.i(_tag, "validateAndLogInAppPurchase: " + purchaseData + " " + price + " " + currency);

        // The failure reaches the listener on the caller's thread before this method returns,
        // whereas the real library answers only after its network call.
        if (validatorListener != null) {
            validatorListener.onValidateInAppFailure("stand-in: validation service not reachable");
        }
    }

    /**
     * A fixed string, not read from any build, whereas the real call reports the linked SDK's own
     * version.
     */
    public String getSdkVersion() {
        return "version: 6.15.0 (build 1)";
    }
}
