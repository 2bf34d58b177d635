package com.quadavia.im.ui.account.auth;

/**
 * The face liveness SDK's licence: the licence id the app is registered under and the licence
 * file in assets. FaceSDKManager checks them when AuthActivity starts.
 */
public class LicenseConfig {
    public static final String appName = "quadavia-face-android";
    public static final String licenseFileName = "idl-license.face-android";
}
