/*
 * Type for controllers that re-send a subscription on refresh; it adds no members to Refreshable.
 */
package app.campaign;

import app.device.Refreshable;

public interface SubscriptionController extends Refreshable {
}
