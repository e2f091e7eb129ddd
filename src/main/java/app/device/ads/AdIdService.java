package app.device.ads;

import android.os.IBinder;

/**
 * The binder of the Play services advertising identifier service.
 */
public class AdIdService {

    public final IBinder binder;

    public AdIdService(IBinder binder) {
        this.binder = binder;
    }
}
