/*
 * A Handler that holds its owner through a weak reference, so queued messages do not keep the
 * owner alive, and subclasses must check outer.get() for null. A null owner throws
 * NullPointerException.
 */
package app.ads.provider;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    public final WeakReference<T> outer;

    /**
     * Without a looper argument, Handler uses the current thread's looper.
     */
    public WeakHandler(T outerInstance) {
        if (outerInstance != null) {
            this.outer = new WeakReference<>(outerInstance);
        } else {
            throw new NullPointerException("outerInstance is null");
        }
    }

    public WeakHandler(T outerInstance, Looper looper) {
        super(looper);
        if (outerInstance != null) {
            this.outer = new WeakReference<>(outerInstance);
        } else {
            throw new NullPointerException("outerInstance is null");
        }
    }
}
