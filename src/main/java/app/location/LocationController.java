package app.location;

import app.device.Refreshable;

/**
 * The implementation schedules its work in refresh().
 */
public interface LocationController extends Refreshable
{
    /**
     * Called once the device's subscription succeeds.
     */
    void onSubscribed();
}
