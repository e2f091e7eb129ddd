/*
 * Contract with a single method, refresh; CampaignController implements it by re-running the
 * subscription.
 */
package app.device;

public interface Refreshable {
    void refresh();
}
