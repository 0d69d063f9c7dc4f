/*
 * Small static helpers: file checks that decide whether a creative is present, quiet stream
 * closing, an activity liveness check, XML node text, and a blocking read of the advertising id.
 * The id is read by binding to Google Play services' advertising id service and calling it over a
 * raw Binder transaction.
 */
package app.render;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import org.w3c.dom.Node;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class FileUtils {

    public static boolean isValid(File file) {
        return file != null && file.isFile();
    }

    public static boolean isCached(File file) {
        // A zero-length file counts as not cached, so an empty file is not reused as a creative.
        return isValid(file) && file.length() > 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean isReleased(Activity activity) {
        // Activity.isDestroyed needs API level 17 or later.
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static String getNodeText(Node node) {
        // getTextContent joins all descendant text; trimming strips the whitespace that often
        // surrounds a url inside a MediaFile element.
        return node.getTextContent().trim();
    }

    /**
     * Reads the advertising id from Google Play services' advertising id service; blocks until the
     * service is bound, so it must not run on the main thread. Throws when the service is absent.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        // The queue hands the binder from the connection callback, which Android delivers on the
        // main thread, to this thread; take blocks until it arrives.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no matching service exists, and the method then throws
        // before waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising id service not found");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits with no timeout; only interrupting the thread ends the wait early, and take
            // then throws InterruptedException.
            IBinder binder = binders.take();
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service reported before the id string is read.
            reply.readException();
            return new AdvertisingInfo(reply.readString());
        } finally {
            reply.recycle();
            data.recycle();
            // Recycles both parcels and unbinds on every path, including a failed transaction or
            // an interrupted wait.
            context.unbindService(connection);
        }
    }

    public static class AdvertisingInfo {
        public final String id;

        public AdvertisingInfo(String id) {
            this.id = id;
        }
    }
}
