package com.dravavia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id service, a service of the device. It answers
 * the bind of "com.google.android.gms.ads.identifier.service.START" (through Robolectric's
 * bind-service hook) with a binder that gives this device's advertising id and says that ad
 * tracking is not limited. The device also gets the Play Store's package, which the id's readers
 * look for first; Play's billing service stays absent.
 */
public class PlayServicesStandIn extends Binder {

    private final String advertisingId = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            // Every code but 1 answers 0, so ad tracking always reads as not limited, unlike Play
            // services, which reports the user's setting.
            reply.writeInt(0);
        }
        return true;
    }

    public static void install(Application application) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(application.getPackageManager()).installPackage(store);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new PlayServicesStandIn());
    }
}
