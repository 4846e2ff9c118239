/*
 * Binds to the advertising-id service, waits for the connection callback to hand over its binder,
 * sends one get-id transaction and returns the string in the reply. The parcels and the binding
 * are released in finally, whether the transaction succeeds or throws.
 */
package com.brivozo.ad.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the advertising id from Google Play services' advertising-id service over its binder.
 * Blocks until the service answers, so it must not run on the main thread, which delivers the
 * connection.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static String getGoogleAdId(Context context) throws Exception {
        // Carries the binder from onServiceConnected, which runs on the main thread, to this
        // thread; take() below waits for it with no timeout.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        // False means no service matched, so this throws before take() could wait forever.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising id service not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binders.take().transact(TRANSACTION_GET_ID, data, reply, 0);
            // The reply starts with the exception header the service writes, so it is read first:
            // a remote failure is rethrown here rather than read as the id.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
