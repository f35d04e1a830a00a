/*
 * Stand-in for the Play licensing library (no registry here serves it): the obfuscator handed to
 * the policy. Nothing is stored, so it obfuscates nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
