/*
 * Marker type for the login refresher; its only contract comes from Refreshable.
 */
package app.login;

import app.device.Refreshable;

public interface LoginController extends Refreshable {
}
