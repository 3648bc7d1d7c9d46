// Stand-in screen for the Amazon Pay hardened SDK (no real Amazon flow exists in this build).
// It finishes at once with an unpaid result: AUTH_ERROR for an authorisation request,
// PAYMENT_ERROR for a charge. It never grants authorisation and never completes a charge.
package com.amazon.apay.hardened.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.apay.hardened.external.model.APayError;
import com.amazon.apay.hardened.external.model.StandInExtras;

public class AmazonPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent() == null ? null : getIntent().getStringExtra(StandInExtras.KIND);
        if (StandInExtras.KIND_AUTHORIZE.equals(kind)) {
            setResult(RESULT_OK, errorResult(APayError.ErrorType.AUTH_ERROR));
        } else if (StandInExtras.KIND_CHARGE.equals(kind)) {
            setResult(RESULT_OK, errorResult(APayError.ErrorType.PAYMENT_ERROR));
        } else {
            // not started through AmazonPayManager
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Intent errorResult(APayError.ErrorType type) {
        return new Intent().putExtra(StandInExtras.ERROR_TYPE, type.name());
    }
}
