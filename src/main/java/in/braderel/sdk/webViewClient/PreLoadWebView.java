/*
 * Keeps one WebView, built on the Application context, in a static weak reference and moves it
 * between parent ViewGroups. addViewInParent detaches it, rebuilds it if the reference was
 * cleared, adds it to the new parent and matches the parent's size. All public methods are static
 * synchronized, so they share the class lock.
 */
package in.braderel.sdk.webViewClient;

import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to a shared {@link WebView} instance, creates it when needed
 * and attaches it to / detaches it from a parent {@link ViewGroup}.
 */
public class PreLoadWebView {

    private static final String publicUrl =  "https://app.example" + "/#/public";
    private static final String TAG = "PreLoadWebView";
    /**
     * Public and replaced by preLoadWebView; anything holding an older reference keeps seeing the
     * old WebView.
     */
    public static WeakReference<WebView> webViewInstance = new WeakReference<>(null);

    public synchronized static WebView addViewInParent(Application application, ViewGroup parentViewGroup) {
        Log.d(TAG, "addViewInParent");
        // Detaching first matters because addView throws IllegalStateException for a child that
        // already has a parent.
        removeParent();
        if (webViewInstance.get() == null) {
            Log.d(TAG, "addViewInParent webViewInstance is null");
            // This runs before the parent null check, so a null parent still builds the WebView
            // and the call returns null.
            webViewInstance = preLoadWebView(application, false);
        }

        if(parentViewGroup ==null) return null;

        if (webViewInstance.get() != null) {
            try {
                parentViewGroup.addView(webViewInstance.get());
            }catch (Exception e) {
                // On any failure to add, a new WebView replaces the shared one and is added again;
                // a second failure propagates.
                webViewInstance = preLoadWebView(application, false);
                parentViewGroup.addView(webViewInstance.get());
            }

            // Gives the child the parent's own width and height, on params of the parent's type.
            ViewGroup.LayoutParams params = webViewInstance.get().getLayoutParams();
            // The parent must already have layout params. The copied values may be MATCH_PARENT or
            // WRAP_CONTENT rather than pixels.
            params.width = parentViewGroup.getLayoutParams().width;
            params.height = parentViewGroup.getLayoutParams().height;
            webViewInstance.get().setLayoutParams(params);
            Log.d(TAG, "addViewInParent webViewInstance is not null");
            return webViewInstance.get();
        }

        return null;
    }

    /**
     * Always builds a new WebView and swaps it into the shared reference without detaching the
     * previous one.
     */
    public synchronized static WeakReference<WebView> preLoadWebView(Application application,  Boolean isBackground) {
        Log.d(TAG, "preLoadWebView shouldLoadPublicUrl : " + isBackground);
        WebView  webView = createWebViewInstance(application);
        webViewInstance = new WeakReference<>(webView);
        return webViewInstance;
    }


    /**
     * Leaves the WebView in the reference, so the next addViewInParent can reuse it.
     */
    public synchronized static void removeParent() {
        if (webViewInstance != null) {
            Log.d(TAG, "removeParent  webViewInstance is not null");
            WebView webView = webViewInstance.get();
            if (webView != null) {
                webView.setWebChromeClient(null);
                webView.setWebChromeClient(null);
                ViewParent viewParent = webView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(webView);
                }
            }

        }
    }

    private static synchronized WebView createWebViewInstance(Application application) {
        Log.d(TAG, "createWebViewInstance");
        // The WebView's context is the Application, not an Activity. Starting an activity from
        // such a context requires FLAG_ACTIVITY_NEW_TASK, which VogoWebViewClient's intents carry.
        WebView webView = new WebView(application);
        webView.setWebViewClient(new VogoWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_NO_CACHE loads from the network each time instead of using the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        // Files can be loaded, but scripts in file: pages cannot reach other files or other
        // origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        return webView;
    }


}
