/*
 * Intercepts navigation in the WebView. mailto, tel and Google Maps URLs are handed to other apps
 * by intent and kept out of the WebView, while other URLs load normally. Both
 * shouldOverrideUrlLoading overloads route to handleUrl: the request-based one for API 24 and up,
 * and the deprecated string one. The remaining callbacks only log and defer to the superclass.
 */
package in.braderel.sdk.webViewClient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

public class VogoWebViewClient extends WebViewClient {

    private final static String TAG = "VogoWebClient";


    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request.getUrl() != null)
            return handleUrl(view, request.getUrl().toString());
        else
            return super.shouldOverrideUrlLoading(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null)
            return handleUrl(view, url);
        else
            return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns true when the URL was consumed, even if no app could take it, so the WebView never
     * loads such links itself.
     */
    private Boolean handleUrl(WebView view, String url) {
        // For WebViews from PreLoadWebView this is the Application, not an Activity, so every
        // intent here needs FLAG_ACTIVITY_NEW_TASK.
        Context context = view.getContext();
        if(url.startsWith("mailto:")) {
            if (view.getContext() != null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting only when something resolves avoids ActivityNotFoundException;
                // otherwise the link is silently dropped.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
            return true;
        } else if (url.startsWith("tel:")) {
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
            return true;
        } else if (url.startsWith("https://www.google.com/maps") || url.startsWith("https://maps.google.com/maps")) {
            if (context != null) {
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(mapIntent);
                } else {
                    // Fallback lets any viewer open the link. This branch starts without a resolve
                    // check, so if no handler exists at all, it throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            return true;
        }

        // False lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted (view, url, favicon);
        Log.d(TAG , "onPageStarted url : " + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.d(TAG , "onReceivedError error message : " + error.getDescription().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG , "onPageFinished url : " + url);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
        Log.d(TAG , "onRenderProcessGone details : " + detail.toString());
        // The default returns false, meaning the loss is not handled, and the system then ends the
        // app process.
        return super.onRenderProcessGone(view, detail);
    }

}
