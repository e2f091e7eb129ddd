/*
 * Marker type for the notification refresher, adding nothing to Refreshable.
 */
package app.notification;

import app.device.Refreshable;

public interface NotificationHandler extends Refreshable {
}
