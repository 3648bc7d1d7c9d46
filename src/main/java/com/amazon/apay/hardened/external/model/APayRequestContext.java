/*
 * Immutable holder for one request's settings, with a random UUID made per instance, a required
 * context and client id, and optional completion intent, cancel intent and custom tabs intent.
 * Every create overload passes its arguments to of, which calls the constructor and fills any
 * optional value not given with null. The getters return the stored fields as they are, except
 * getId, which turns the UUID into its string form.
 */
package com.amazon.apay.hardened.external.model;

import androidx.core.util.Preconditions;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.UUID;

public final class APayRequestContext {
    /**
     * Set once in the constructor from a new random UUID, so two contexts built from identical
     * arguments still carry different ids.
     */
    public final UUID requestId;
    public final Context context;
    public final String clientId;
    public final PendingIntent completionIntent;
    public final PendingIntent cancelIntent;
    @Nullable
    public final CustomTabsIntent customTabsIntent;

    public APayRequestContext(@NonNull final Context context, @NonNull final String clientId,
                              @Nullable final PendingIntent completionIntent,
                              @Nullable final PendingIntent cancelIntent,
                              @Nullable final CustomTabsIntent customTabsIntent) {
        // Throws NullPointerException at construction on a null context or clientId, so a built
        // instance always holds both; only the clientId check carries a message.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(clientId, "clientId");
        // Taken per instance rather than passed in, so a caller cannot pick or reuse an id.
        this.requestId = UUID.randomUUID();
        this.context = context;
        this.clientId = clientId;
        this.completionIntent = completionIntent;
        this.cancelIntent = cancelIntent;
        this.customTabsIntent = customTabsIntent;
    }

    // Factory method used by all create overloads
    public static APayRequestContext of(@NonNull final Context context, @NonNull final String clientId,
                                              @Nullable final PendingIntent completionIntent,
                                              @Nullable final PendingIntent cancelIntent,
                                              @Nullable final CustomTabsIntent customTabsIntent) {
         return new APayRequestContext(context, clientId, completionIntent, cancelIntent, customTabsIntent);
    }

    /**
     * Plainest form: both pending intents and the custom tabs intent are left null.
     */
    public static APayRequestContext create(@NonNull final Context context, @NonNull final String clientId) {
        return APayRequestContext.of(context, clientId, null, null, null);
    }

    public static APayRequestContext create(@NonNull final Context context, @NonNull final String clientId,
                                            @NonNull final CustomTabsIntent customTabsIntent) {
        return APayRequestContext.of(context, clientId, null, null, customTabsIntent);
    }

    /**
     * Leaves only the cancel intent null; the custom tabs intent may still be null here.
     */
    public static APayRequestContext create(@NonNull final Context context, @NonNull final String clientId,
                                            @Nullable final PendingIntent completionIntent,
                                            @Nullable final CustomTabsIntent customTabsIntent) {
        return APayRequestContext.of(context, clientId, completionIntent, null, customTabsIntent);
    }

    public static APayRequestContext create(@NonNull final Context context, @NonNull final String clientId,
                                            @Nullable final PendingIntent completionIntent,
                                            @Nullable final PendingIntent cancelIntent,
                                            @Nullable final CustomTabsIntent customTabsIntent) {
        return APayRequestContext.of(context, clientId, completionIntent, cancelIntent, customTabsIntent);
    }

    /**
     * Returns the standard 36-character hyphenated text of the UUID, the same value for every call
     * on one instance.
     */
    public String getId() {
        return requestId.toString();
    }

    public Context getContext() {
        return context;
    }

    public String getClientId() {
        return clientId;
    }

    public PendingIntent getCompletionIntent() {
        return completionIntent;
    }

    public PendingIntent getCancelIntent() {
        return cancelIntent;
    }

    /**
     * May return null whenever the create overload used took no custom tabs intent.
     */
    public CustomTabsIntent getCustomTabsIntent() {
        return customTabsIntent;
    }
}
