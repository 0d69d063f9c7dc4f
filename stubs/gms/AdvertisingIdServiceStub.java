/*
 * A plain stand-in for Google Play services' advertising id service, a host's service and not
 * this project's: a Binder that answers transaction 1 of IAdvertisingIdService with an id it
 * makes once. register() binds it in Robolectric for the intent that FileUtils.getAdvertisingInfo uses.
 */
package gms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdServiceStub extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public final String id = UUID.randomUUID().toString();

    public static AdvertisingIdServiceStub register(Application application) {
        AdvertisingIdServiceStub service = new AdvertisingIdServiceStub();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only transaction 1 is answered here; Play services also answers transaction 2, limit ad
        // tracking.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
