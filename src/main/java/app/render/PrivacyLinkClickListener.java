/*
 * Click handler that opens a fixed privacy page address in whatever app handles a view intent,
 * started from the context given at construction.
 */
package app.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PrivacyLinkClickListener implements View.OnClickListener {
    public final Context context;

    public PrivacyLinkClickListener(WebAdView webAdView, Context context) {
        this.context = context;
    }

    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.sdk-vendor.example/en/privacy.html"));
        this.context.startActivity(intent);
    }
}
