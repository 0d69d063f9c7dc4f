/*
 * Shows an image creative inside a WebView with JavaScript on and no scroll bars or fading edges.
 * Clicks that reach the frame are reported as ad clicks, and a 15 dp info button pinned top right
 * opens the privacy page. loadCreative wraps the image file in a small HTML page sized to the
 * requested width and height.
 */
package app.render;

import app.events.AdEventListener;

import app.ads.util.DensityUtils;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.superads.sdk.R;

import java.io.File;

/**
 * info button on right upper corner for privacy policy
 */
public class WebAdView extends FrameLayout {
    public final WebView webView;

    public WebAdView(Context context, AdEventListener eventExecutor) {
        super(context);
        this.webView = new WebView(this.getContext());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalFadingEdgeEnabled(false);
        this.webView.setHorizontalFadingEdgeEnabled(false);
        this.webView.setWebViewClient(new AdWebViewClient());
        this.addView(this.webView);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                eventExecutor.onAdClicked();
            }
        });
        Context viewContext = this.getContext();
        ImageView infoButton = new ImageView(viewContext);
        infoButton.setAdjustViewBounds(true);
        infoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        infoButton.setImageResource(R.drawable.info_button);
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(viewContext, 15), DensityUtils.dpToPx(viewContext, 15));
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        infoButton.setOnClickListener(new PrivacyLinkClickListener(this, viewContext));
        this.addView(infoButton, params);
    }

    public void loadCreative(File imageFile, int width, int height) {
        // The viewport and the img tag both use the given size, so for 320 by 50 the page is laid
        // out 320 wide and 50 tall with no body margin or padding, and the image fills it.
        String head = "<html><head><meta name=\"viewport\" " + "content=\"height=" + height + ", width=" + width + " \" /></head>";
        StringBuilder html = new StringBuilder();
        html.append(head);
        html.append("<body style='margin:0;padding:0;'><img height=\"");
        html.append(height);
        html.append("\" width=\"");
        html.append(width);
        html.append("\" src=\"");
        // Uri.fromFile gives a file scheme URI pointing at the creative on local storage.
        html.append(Uri.fromFile(imageFile));
        html.append("\" /></body></html>");
        this.webView.loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", "");
    }
}
