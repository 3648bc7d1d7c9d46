// Stand-in for the Amazon Pay hardened SDK: intent extra keys shared by the stand-in classes.
// Not part of the SDK's API; only the stand-in screen and the model classes use these.
package com.amazon.apay.hardened.external.model;

public final class StandInExtras {

    // request side (AmazonPayManager -> AmazonPayStandInActivity)
    public static final String KIND = "com.amazon.apay.standin.KIND";
    public static final String KIND_AUTHORIZE = "authorize";
    public static final String KIND_CHARGE = "charge";
    public static final String REQUEST_ID = "com.amazon.apay.standin.REQUEST_ID";
    public static final String CLIENT_ID = "com.amazon.apay.standin.CLIENT_ID";
    public static final String CODE_CHALLENGE = "com.amazon.apay.standin.CODE_CHALLENGE";
    public static final String CHARGE_URL = "com.amazon.apay.standin.CHARGE_URL";

    // result side (read by APayError / APayAuthResponse)
    public static final String ERROR_TYPE = "com.amazon.apay.standin.ERROR_TYPE";
    public static final String AUTH_STATUS = "com.amazon.apay.standin.AUTH_STATUS";
    public static final String AUTH_CODE = "com.amazon.apay.standin.AUTH_CODE";
    public static final String AUTH_CLIENT_ID = "com.amazon.apay.standin.AUTH_CLIENT_ID";
    public static final String AUTH_REDIRECT_URI = "com.amazon.apay.standin.AUTH_REDIRECT_URI";

    private StandInExtras() {
    }
}
