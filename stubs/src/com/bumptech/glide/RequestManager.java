// Stand-in for Glide's RequestManager (com.github.bumptech.glide:glide), which no registry here serves.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

public final class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** Starts a request whose result is a Bitmap. */
    @NonNull
    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }
}
