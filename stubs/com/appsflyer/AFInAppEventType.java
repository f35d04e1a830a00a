// Stand-in for the AppsFlyer Android SDK's event name constants (not the real library).
package com.appsflyer;

public class AFInAppEventType {
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String PURCHASE = "af_purchase";
}
