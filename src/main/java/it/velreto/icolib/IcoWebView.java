/*
 * Shows HTML supplied by the native side in a WebView registered with IcoApp and placed by margins
 * in a RelativeLayout parent. Every link the page tries to open is intercepted and passed to
 * openUrl, so the WebView never navigates by itself. There, http and https links ending in .mp3 go
 * to a MediaThread, other web links open through an ACTION_VIEW intent, and all other schemes are
 * ignored.
 */
package it.velreto.icolib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class IcoWebView extends WebView {
    protected NativeHandle nativeNode;
    /**
     * Last HTML passed to loadHtml.
     */
    protected String html;

    public IcoWebView(final Context context, final int kind, final int parentId, final int x, final int y, final int width, final int height, final String props) {
        super(context);
        this.nativeNode = null;
        this.html = null;
        this.init(context, kind, parentId, x, y, width, height, props);
    }
    
    /**
     * The scheme test is case-insensitive but the .mp3 test is not, so a link ending in .MP3 opens
     * through the intent instead.
     */
    @SuppressLint("DefaultLocale")
    public void openUrl(final String url) {
        final String lowerCase = url.toLowerCase();
        if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
            return;
        }
        if (url.endsWith(".mp3")) {
            new MediaThread(url, 2, false).start();
        }
        else {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            IcoApp.iMain_GetApplicationContext().startActivity(intent);
        }
    }
    
    public int getViewId() {
        return this.nativeNode.objId;
    }
    
    /**
     * The handle is cleared before WebView.destroy, and the view must not be used afterwards.
     */
    public void destroyView() {
        if (this.nativeNode != null) {
            this.nativeNode.clear();
            this.nativeNode = null;
        }
        this.destroy();
    }
    
    /**
     * Unlike CanvasView, this view starts visible and stores its props on the handle. Caching is
     * disabled, so each load skips the HTTP cache.
     */
    public void init(final Context context, final int kind, final int parentId, final int x, final int y, final int width, final int height, final String props) {
        this.nativeNode = new NativeHandle();
        this.nativeNode.kind = kind;
        this.nativeNode.objId = IcoApp.iMain_AddJavaObj(this);
        this.nativeNode.parentId = parentId;
        this.nativeNode.ownerId = parentId;
        this.nativeNode.setLabel(this.toString());
        this.nativeNode.setProps(props);
        IcoApp.iMain_AddToParent(this, this.nativeNode.parentId);
        this.setSize(width, height);
        this.setMargins(x, y);
        this.setShown(-1);
        this.setBackgroundColor(0);
        this.setAlpha(1.0f);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebViewClient client;
        // The WebResourceRequest overload of shouldOverrideUrlLoading exists from API 24, so older
        // devices get the String overload. Both return true, which cancels the WebView's own
        // navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = new WebViewClient() {
                @Override
                public void onLoadResource(final WebView webView, final String url) {
                    if (url.equals("http://...")) {}
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
                    ((IcoWebView)webView).openUrl(webResourceRequest.getUrl().toString());
                    return true;
                }
            };
        }
        else {
            client = new WebViewClient() {
                @Override
                public void onLoadResource(final WebView webView, final String url) {
                    if (url.equals("http://...")) {}
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                    ((IcoWebView)webView).openUrl(url);
                    return true;
                }
            };
        }
        this.setWebViewClient(client);
    }
    
    /**
     * Existing params must be RelativeLayout.LayoutParams or the cast throws; a view without
     * params gets new zero-sized ones.
     */
    public void setMargins(final int leftMargin, final int topMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        this.setLayoutParams(layoutParams);
    }
    
    public void setSize(final int width, final int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }
    
    public void loadHtml(final String html) {
        this.html = html;
        // With a null base URL the page loads as about:blank, so relative links have nothing to
        // resolve against.
        this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
    
    public void setShown(final int shown) {
        // -1 shows the view; every other value hides it as INVISIBLE.
        this.setVisibility(shown == -1 ? VISIBLE : INVISIBLE);
    }
}
