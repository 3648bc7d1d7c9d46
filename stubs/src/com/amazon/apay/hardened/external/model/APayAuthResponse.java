// Stand-in for the Amazon Pay hardened SDK's APayAuthResponse. Reads an authorisation result
// from an intent's extras. Only a real Amazon screen could put GRANTED there; the stand-in screen
// never does.
package com.amazon.apay.hardened.external.model;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class APayAuthResponse {

    public enum Status {
        GRANTED,
        DENIED
    }

    private final Status status;
    @Nullable
    private final String authCode;
    @Nullable
    private final String clientId;
    @Nullable
    private final String redirectUri;

    private APayAuthResponse(Status status, @Nullable String authCode, @Nullable String clientId,
                             @Nullable String redirectUri) {
        this.status = status;
        this.authCode = authCode;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    /**
     * Never null. A null intent, or a missing or unknown status, reads as DENIED.
     */
    @NonNull
    public static APayAuthResponse fromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return new APayAuthResponse(Status.DENIED, null, null, null);
        }
        Status status = Status.GRANTED.name().equals(intent.getStringExtra(StandInExtras.AUTH_STATUS))
                ? Status.GRANTED : Status.DENIED;
        return new APayAuthResponse(status,
                intent.getStringExtra(StandInExtras.AUTH_CODE),
                intent.getStringExtra(StandInExtras.AUTH_CLIENT_ID),
                intent.getStringExtra(StandInExtras.AUTH_REDIRECT_URI));
    }

    public Status getStatus() {
        return status;
    }

    @Nullable
    public String getAuthCode() {
        return authCode;
    }

    @Nullable
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getRedirectUri() {
        return redirectUri;
    }
}
