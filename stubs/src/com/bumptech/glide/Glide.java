// Stand-in for Glide (com.github.bumptech.glide:glide), which no registry here serves.
// Only the bitmap path used by the app: with(context).asBitmap().centerCrop().load(url).submit(w, h).
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Glide {

    private Glide() {
    }

    /** Starts a request for the given context. */
    @NonNull
    public static RequestManager with(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        Context app = context.getApplicationContext();
        return new RequestManager(app != null ? app : context);
    }
}
