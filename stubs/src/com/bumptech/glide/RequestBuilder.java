// Stand-in for Glide's RequestBuilder (com.github.bumptech.glide:glide), which no registry here serves.
// Loads the picture at an http(s) URL (or a file/content URI), decodes it with BitmapFactory and
// optionally centre-crops it to the requested size.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.FutureTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class RequestBuilder {
    private final Context context;
    private boolean centerCrop;
    private String url;

    RequestBuilder(Context context) {
        this.context = context;
    }

    @NonNull
    public RequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    @NonNull
    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    /** The picture is loaded by the thread that calls get(); failures come out of get(). */
    @NonNull
    public FutureTarget<Bitmap> submit(int width, int height) {
        String source = url;
        boolean crop = centerCrop;
        return new BitmapTarget(() -> {
            byte[] bytes = read(source);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) throw new IOException("not a picture: " + source);
            return crop ? centerCrop(bitmap, width, height) : bitmap;
        });
    }

    private byte[] read(String source) throws IOException {
        Uri uri = Uri.parse(source);
        InputStream in;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
            }
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Scales the picture so it covers width x height, then keeps the middle. */
    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.max(1, Math.round(width / scale)));
        int cropHeight = Math.min(source.getHeight(), Math.max(1, Math.round(height / scale)));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    private static final class BitmapTarget extends FutureTask<Bitmap> implements FutureTarget<Bitmap> {
        BitmapTarget(java.util.concurrent.Callable<Bitmap> load) {
            super(load);
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            run(); // does nothing once the load has run
            return super.get();
        }
    }
}
