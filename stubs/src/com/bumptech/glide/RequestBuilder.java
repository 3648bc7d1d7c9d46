// Stand-in for Glide's RequestBuilder (com.github.bumptech.glide:glide), which no registry here serves.
// Loads http(s), file and content URIs (or an absolute file path), decodes them with BitmapFactory
// and optionally centre-crops to the requested size.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.FutureTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class RequestBuilder {

    private static final int TIMEOUT_MS = 10_000;

    private final Context context;
    private boolean centerCrop;
    private String model;

    RequestBuilder(Context context) {
        this.context = context;
    }

    /** Scales the picture so it covers the requested box, then keeps the middle of it. */
    @NonNull
    public RequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Sets the source: an http(s), file or content URI, or an absolute file path. */
    @NonNull
    public RequestBuilder load(String url) {
        model = url;
        return this;
    }

    /**
     * Returns a target whose get() loads the picture on the calling thread (or waits for a load
     * already under way). Failures are thrown from get() as ExecutionException.
     */
    @NonNull
    public FutureTarget<Bitmap> submit(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException(
                    "width and height must be > 0, got " + width + "x" + height);
        }
        String source = model;
        boolean crop = centerCrop;
        return new BitmapFutureTarget(() -> {
            Bitmap decoded = decode(readBytes(source), width, height);
            return crop ? centerCrop(decoded, width, height) : decoded;
        });
    }

    private byte[] readBytes(String source) throws IOException {
        if (source == null || source.isEmpty()) {
            throw new IllegalArgumentException("no source given to load()");
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null) {
            if (source.startsWith("/")) {
                try (InputStream in = new FileInputStream(new File(source))) {
                    return readAll(in);
                }
            }
            throw new IOException("unsupported source: " + source);
        }
        switch (scheme.toLowerCase(java.util.Locale.ROOT)) {
            case "http":
            case "https":
                return readHttp(source);
            case ContentResolver.SCHEME_FILE:
            case ContentResolver.SCHEME_CONTENT:
            case ContentResolver.SCHEME_ANDROID_RESOURCE:
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException("cannot open " + source);
                }
                try (InputStream stream = in) {
                    return readAll(stream);
                }
            default:
                throw new IOException("unsupported scheme: " + scheme);
        }
    }

    private static byte[] readHttp(String source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + source);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes, subsampling by powers of two while the result still covers width x height. */
    private static Bitmap decode(byte[] bytes, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int sample = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= width
                    && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image (" + bytes.length + " bytes)");
        }
        return bitmap;
    }

    /** Returns a width x height bitmap: the source scaled to cover the box, middle kept. */
    static Bitmap centerCrop(Bitmap source, int width, int height) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        if (srcW == width && srcH == height) {
            return source;
        }
        float scale = Math.max((float) width / srcW, (float) height / srcH);
        int cropW = Math.min(srcW, Math.max(1, Math.round(width / scale)));
        int cropH = Math.min(srcH, Math.max(1, Math.round(height / scale)));
        int x = (srcW - cropW) / 2;
        int y = (srcH - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, x, y, cropW, cropH);
        Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (cropped != source && cropped != result) {
            cropped.recycle();
        }
        return result;
    }

    /** Runs the load in whichever thread first asks for the result. */
    private static final class BitmapFutureTarget extends FutureTask<Bitmap>
            implements FutureTarget<Bitmap> {

        BitmapFutureTarget(java.util.concurrent.Callable<Bitmap> load) {
            super(load);
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            run(); // no-op if the load already ran or is running elsewhere
            return super.get();
        }

        @Override
        public Bitmap get(long timeout, @NonNull TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (!isDone()) {
                // Load on a helper thread so the caller's timeout can be honoured.
                Thread loader = new Thread(this, "glide-stand-in-load");
                loader.setDaemon(true);
                loader.start();
            }
            return super.get(timeout, unit);
        }
    }
}
