/*
 * Writes a message to the Android log. The tag is the calling class's simple name, found by
 * walking a stack trace past the logger's own frames. Empty messages are dropped.
 */
package app.ads.log;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Logger {

    public static void log(int priority, String message, Throwable throwable) {
        if (message.isEmpty()) {
            return;
        }

        // skip this class's own frames so the tag names the caller
        List<StackTraceElement> elements = new ArrayList<>(Arrays.asList(throwable.getStackTrace()));
        List<StackTraceElement> copy = new ArrayList<>(elements);
        for (StackTraceElement element : elements) {
            if (!element.getClassName().contains(Logger.class.getName())) {
                break;
            }
            copy.remove(element);
        }

        String className = copy.get(0).getClassName();
        // Keeps the part after the last dot, so app.ads.provider.AdProvider becomes the tag
        // AdProvider.
        String tag = className.substring(className.lastIndexOf(".") + 1);
        // Older Android versions limit tags to 23 characters, so here tags are cut to 23 up to and
        // including API 24.
        if (tag.length() >= 23 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            tag = tag.substring(0, 23);
        }

        Log.println(priority, tag, message);
    }

    public static void log(int priority, String message) {
        // The Throwable is created here, so its top frame is this method, and the loop in the
        // other overload skips it.
        log(priority, message, new Throwable());
    }
}
