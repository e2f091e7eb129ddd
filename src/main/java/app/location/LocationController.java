package app.location;

import app.device.Refreshable;

/**
 * Adds nothing to Refreshable; the implementation schedules its work in refresh().
 */
public interface LocationController extends Refreshable
{
}
