// Stand-in for the Amazon Pay hardened SDK's AmazonPayManager. Both intents open the local
// AmazonPayStandInActivity, which never grants authorisation and never completes a charge.
package com.amazon.apay.hardened.external;

import androidx.core.util.Preconditions;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.amazon.apay.hardened.external.model.APayRequestContext;
import com.amazon.apay.hardened.external.model.StandInExtras;

public final class AmazonPayManager {

    private AmazonPayManager() {
    }

    @NonNull
    public static Intent getAuthorizationIntent(@NonNull APayRequestContext requestContext,
                                                @NonNull String codeChallenge) {
        Preconditions.checkNotNull(codeChallenge, "codeChallenge");
        return baseIntent(requestContext, StandInExtras.KIND_AUTHORIZE)
                .putExtra(StandInExtras.CODE_CHALLENGE, codeChallenge);
    }

    @NonNull
    public static Intent getChargeIntent(@NonNull APayRequestContext requestContext,
                                         @NonNull String chargeUrl) {
        Preconditions.checkNotNull(chargeUrl, "chargeUrl");
        return baseIntent(requestContext, StandInExtras.KIND_CHARGE)
                .putExtra(StandInExtras.CHARGE_URL, chargeUrl);
    }

    private static Intent baseIntent(APayRequestContext requestContext, String kind) {
        Preconditions.checkNotNull(requestContext, "requestContext");
        return new Intent(requestContext.getContext(), AmazonPayStandInActivity.class)
                .putExtra(StandInExtras.KIND, kind)
                .putExtra(StandInExtras.REQUEST_ID, requestContext.getId())
                .putExtra(StandInExtras.CLIENT_ID, requestContext.getClientId());
    }
}
