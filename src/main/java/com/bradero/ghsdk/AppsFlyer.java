/*
 * Forwards analytics events and in-app purchase validation to the AppsFlyer library entirely
 * through reflection, so this class builds and runs whether or not that library is present. Each
 * public method resolves AppsFlyerLib by name, gets its singleton through getInstance, looks up
 * the method and constant fields it needs, and invokes them, passing the main activity from Util
 * as the Context. Reflective and invocation exceptions are caught and handed to Logger.error
 * instead of reaching the caller, so a missing library turns every call into a logged no-op. The
 * only shared state is _listenerRegistered, which validateAndTrackInAppPurchase uses to register
 * its validation listener before its first successful validation request.
 */
package com.bradero.ghsdk;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppsFlyer
{
    /**
     * Becomes true only after registerValidatorListener returns without an exception, so a failed
     * registration is attempted again on the next validation call.
     */
    private static boolean _listenerRegistered;
    private static final String _tag = "appsflyer";
    /**
     * Resolved with Class.forName on every call; when the class is absent, ClassNotFoundException
     * falls into each method's catch block.
     */
    private static final String _className = "com.appsflyer.AppsFlyerLib";

    public static void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency) {

        // Registration comes first so that the library's validation outcome has
        // AppsFlyerInAppPurchaseValidatorListenerWrapper to report to.
        _registerValidationListener();
        try {
            Class<?> clazz = Class.forName(_className);

            if(clazz!=null)
            {

                Method getInstance = clazz.getMethod("getInstance");

                Object appsFlyerObject = getInstance.invoke(null);

                // The parameter types must match exactly (Context, five Strings, Map); otherwise
                // getMethod throws NoSuchMethodException, which is logged.
                Method validateAndLogInAppPurchase = clazz.getMethod("validateAndLogInAppPurchase",
                        Context.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        Map.class);

                // The trailing Map argument is passed as null, so no extra parameters accompany
                // the validation.
                validateAndLogInAppPurchase.invoke(appsFlyerObject, context, publicKey, signature, purchaseData, price, currency, null);

                Logger.info(_tag, "validateAndTrackInAppPurchase method invoked: purchaseData=" + purchaseData + ", signature=" + signature+", price="+ price + ", currency="+ currency);
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }

    /**
     * Event name and parameter keys are read from the library's public constants rather than
     * written as literals; the price is stored boxed as a Double.
     */
    public static void trackInitiatedCheckout(String product, double price, String currency)
    {
        try {
            Class<?> appFlyerClass = Class.forName(_className);
            Class<?> afInAppEventTypeClass = Class.forName("com.appsflyer.AFInAppEventType");
            Class<?> afInAppEventParameterNameClass = Class.forName("com.appsflyer.AFInAppEventParameterName");

            if(appFlyerClass != null && afInAppEventTypeClass != null && afInAppEventParameterNameClass != null)
            {
                Method getInstance = appFlyerClass.getMethod("getInstance");

                Object appsFlyerObject = getInstance.invoke(null);

                // Static constants, hence get(null) below with no instance.
                Field initiatedCheckoutField = afInAppEventTypeClass.getField("INITIATED_CHECKOUT");
                Field contentIdField = afInAppEventParameterNameClass.getField("CONTENT_ID");
                Field priceField = afInAppEventParameterNameClass.getField("PRICE");
                Field currencyField = afInAppEventParameterNameClass.getField("CURRENCY");

                Method logEventMethod = appFlyerClass.getMethod("logEvent", Context.class, String.class, Map.class);

                if(logEventMethod!=null && initiatedCheckoutField!=null && contentIdField!=null)
                {
                    Map eventParams = new HashMap<String, Object>();
                    eventParams.put((String)contentIdField.get(null), product);
                    eventParams.put((String)priceField.get(null), price);
                    eventParams.put((String)currencyField.get(null), currency);

                    logEventMethod.invoke(appsFlyerObject, Util.getMainActivity(), (String)initiatedCheckoutField.get(null), eventParams);
                    // The float conversion only shapes the log text; the event map keeps the full
                    // double.
                    Logger.info(_tag, "trackInitiatedCheckout method invoked: product=" + product + ", price=" + Float.toString((float) price) + ", currency=" + currency);
                }
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }

    /**
     * Same pattern as trackInitiatedCheckout, but with the PURCHASE event, the price under the
     * REVENUE key and productType under CONTENT_TYPE; nothing is logged on success.
     */
    public static void trackPurchase(String idProduct, double price, String currency, String productType)
    {
        try {
            Class<?> appFlyerClass = Class.forName(_className);
            Class<?> afInAppEventTypeClass = Class.forName("com.appsflyer.AFInAppEventType");
            Class<?> afInAppEventParameterNameClass = Class.forName("com.appsflyer.AFInAppEventParameterName");

            if(appFlyerClass != null && afInAppEventTypeClass != null && afInAppEventParameterNameClass != null)
            {
                Method getInstance = appFlyerClass.getMethod("getInstance");

                Object appsFlyerObject = getInstance.invoke(null);

                Field purchaseField = afInAppEventTypeClass.getField("PURCHASE");
                Field contentIdField = afInAppEventParameterNameClass.getField("CONTENT_ID");
                Field revenueField = afInAppEventParameterNameClass.getField("REVENUE");
                Field contentTypeField = afInAppEventParameterNameClass.getField("CONTENT_TYPE");
                Field currencyField = afInAppEventParameterNameClass.getField("CURRENCY");

                Method logEventMethod = appFlyerClass.getMethod("logEvent", Context.class, String.class, Map.class);

                if(logEventMethod!=null && purchaseField!=null && contentIdField!=null && revenueField!=null && contentTypeField!=null && currencyField!=null)
                {
                    Map eventParams = new HashMap<String, Object>();
                    eventParams.put((String)contentIdField.get(null), idProduct);
                    eventParams.put((String)revenueField.get(null), price);
                    eventParams.put((String)currencyField.get(null), currency);
                    eventParams.put((String)contentTypeField.get(null), productType);

                    logEventMethod.invoke(appsFlyerObject, Util.getMainActivity(), (String)purchaseField.get(null), eventParams);
                }
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }

    /**
     * Unlike the other events, the event name and keys are plain literals; the int and long
     * arguments are stored boxed.
     */
    public static void trackBackendError(String module, String url, String last_error, int last_http_code, int next_retry_number, long next_retry_wait_ms)
    {
        try {
            Class<?> appFlyerClass = Class.forName(_className);

            if (appFlyerClass != null) {

                Method getInstance = appFlyerClass.getMethod("getInstance");

                Object appsFlyerObject = getInstance.invoke(null);

                // Logging is skipped when the singleton comes back null.
                if(appsFlyerObject!=null)
                {
                    Method logEventMethod = appFlyerClass.getMethod("logEvent", Context.class, String.class, Map.class);

                    Map eventParams = new HashMap<String, Object>();
                    eventParams.put("module", module);
                    eventParams.put("url", url);
                    eventParams.put("last_error", last_error);
                    eventParams.put("last_http_code", last_http_code);
                    eventParams.put("next_retry_number", next_retry_number);
                    eventParams.put("next_retry_wait_ms", next_retry_wait_ms);

                    logEventMethod.invoke(appsFlyerObject, Util.getMainActivity(), "ghsdk_backend_error", eventParams);

                    Logger.info(_tag, "trackBackendError method invoked: module=" + module+", url="+ url + ", last_error="+ last_error + ", last_http_code="+ Integer.toString(last_http_code) + ", next_retry_number="+ Integer.toString(next_retry_number) + ", next_retry_wait_ms="+ Long.toString(next_retry_wait_ms));
                }
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }

    /**
     * The map is passed to logEvent as given; GameBaseActivity.trackEventAppsFlyer builds it from
     * its eventValues string.
     */
    public static void trackEvent(String eventName, Map<String, Object> eventParams)
    {
        try {
            Class<?> appFlyerClass = Class.forName(_className);

            if (appFlyerClass != null) {

                Method getInstance = appFlyerClass.getMethod("getInstance");

                Object appsFlyerObject = getInstance.invoke(null);

                Method logEventMethod = appFlyerClass.getMethod("logEvent", Context.class, String.class, Map.class);

                if(logEventMethod!=null) {

                    logEventMethod.invoke(appsFlyerObject, Util.getMainActivity(), eventName, eventParams);

                    // The map is written out through its toString form.
                    Logger.info(_tag, "trackEvent: " + eventName + " - data: " + eventParams);
                }
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }

    /**
     * Returns the first run of dot-separated numbers in the library's version string, or "" when
     * none is found or reflection fails; for example "version 1.2.3 (build 4)" yields "1.2.3".
     */
    public static String getSdkVersion()
    {
        try {
            Class<?> appFlyerClass = Class.forName(_className);
            Method getInstance = appFlyerClass.getMethod("getInstance");

            Object appsFlyerObject = getInstance.invoke(null);

            Method getSdkVersion = appFlyerClass.getMethod("getSdkVersion");

            String res = (String)getSdkVersion.invoke(appsFlyerObject);

            // At least one dot is required, so a bare number such as "4" alone does not match.
            final Pattern InterestingPortion = Pattern.compile("\\d+(\\.\\d+)+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = InterestingPortion.matcher(res);

            if (matcher.find()) {
                return matcher.group();
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }

        return "";
    }

    /**
     * Handler behind a dynamic proxy that implements the library's validator listener interface;
     * it only logs the outcome and returns null from every call.
     */
    private static class AppsFlyerInAppPurchaseValidatorListenerWrapper implements InvocationHandler {
        @Override
        public Object invoke(Object o, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("onValidateInApp")) {
                Logger.info(_tag, "validateAndTrackInAppPurchase succeeded");
            } else if (m.getName().equals("onValidateInAppFailure")) {
                String errorString = "";
                // The first argument becomes the message only when it is a String; otherwise the
                // warning carries an empty message.
                if (args != null && args[0] != null && args[0] instanceof String) {
                    errorString = (String) args[0];
                }

                Logger.warn(_tag, "validateAndTrackInAppPurchase error: " + errorString);
            }

            return null;
        }
    }

    /**
     * Builds the listener with Proxy.newProxyInstance because the listener interface is known only
     * by name at runtime.
     */
    private static void _registerValidationListener()
    {
        try {
            if (!_listenerRegistered) {

                Class<?> appFlyerClass = Class.forName(_className);
                Class<?> appsFlyerInAppPurchaseValidatorListenerClass = Class.forName("com.appsflyer.AppsFlyerInAppPurchaseValidatorListener");

                if (appFlyerClass != null && appsFlyerInAppPurchaseValidatorListenerClass != null) {

                    Method getInstance = appFlyerClass.getMethod("getInstance");

                    Object appsFlyerObject = getInstance.invoke(null);

                    Method registerValidatorListener = appFlyerClass.getMethod("registerValidatorListener", Context.class, appsFlyerInAppPurchaseValidatorListenerClass);


                    // create the listener
                    Object iapListener = Proxy.newProxyInstance(appsFlyerInAppPurchaseValidatorListenerClass.getClassLoader(),
                                                                new Class[]{appsFlyerInAppPurchaseValidatorListenerClass},
                                                                new AppsFlyerInAppPurchaseValidatorListenerWrapper());

                    // The main activity from Util serves as the Context for registration.
                    registerValidatorListener.invoke(appsFlyerObject, Util.getMainActivity(), iapListener);

                    _listenerRegistered = true;
                }
            }
        } catch (Exception err) {
            Logger.error(_tag, err);
        }
    }
}
