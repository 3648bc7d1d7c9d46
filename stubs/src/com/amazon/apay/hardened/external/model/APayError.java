// Stand-in for the Amazon Pay hardened SDK's APayError. Reads the error a result intent carries.
package com.amazon.apay.hardened.external.model;

import android.content.Intent;

import androidx.annotation.Nullable;

public final class APayError {

    public enum ErrorType {
        AUTH_ERROR,
        PAYMENT_ERROR,
        BROWSING_EXPERIENCE
    }

    private final ErrorType type;

    private APayError(ErrorType type) {
        this.type = type;
    }

    /**
     * The error carried in the intent's extras, or null when the intent is null, carries no error
     * type, or carries a type name this SDK does not know.
     */
    @Nullable
    public static APayError fromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        String typeName = intent.getStringExtra(StandInExtras.ERROR_TYPE);
        if (typeName == null) {
            return null;
        }
        ErrorType type;
        try {
            type = ErrorType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new APayError(type);
    }

    public ErrorType getType() {
        return type;
    }
}
