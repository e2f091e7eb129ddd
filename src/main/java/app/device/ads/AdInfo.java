package app.device.ads;

/**
 * The advertising id and whether the user limits ad tracking.
 */
public class AdInfo {

    public final String id;
    public final boolean limitAdTracking;

    public AdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
