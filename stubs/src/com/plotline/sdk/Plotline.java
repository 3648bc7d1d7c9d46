// Stand-in for the Plotline in-app survey SDK (com.plotline.sdk), which no registry here serves.
// It only records the credentials it was initialised with; no surveys are fetched or shown.
package com.plotline.sdk;

import android.content.Context;

public final class Plotline {

    private static String apiKey;
    private static String userId;

    private Plotline() {
    }

    /**
     * Initialises the SDK for a user. The context is accepted for API shape only and is not kept.
     *
     * @throws IllegalArgumentException if apiKey is null or blank
     */
    public static synchronized void init(Context context, String apiKey, String userId) {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Plotline apiKey must not be blank");
        }
        Plotline.apiKey = apiKey;
        Plotline.userId = userId;
    }

    /** The key passed to the last successful init, or null before any. */
    public static synchronized String getApiKey() {
        return apiKey;
    }

    /** The user id passed to the last successful init, or null before any. */
    public static synchronized String getUserId() {
        return userId;
    }
}
