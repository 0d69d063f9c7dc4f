/*
 * Screen measurement helpers based on the context's display metrics.
 */
package app.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        // Scales by density and rounds; 50 dp at density 1.5 gives 75 px, and 10 dp at 2.75 gives
        // 27.5, rounded to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen's width and height in px.
     */
    public static int[] getInterstitialSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }
}
