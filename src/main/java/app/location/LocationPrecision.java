package app.location;

/**
 * TRUNCATED rounds half-down, so 35.5 becomes 35 and 35.6 becomes 36.
 */
public enum LocationPrecision {
    /**
     * Stores the location as it is retrieved from the provider.
     */
    NORMAL,
    /**
     * Rounds both latitude and longitude coordinates to whole degrees.
     */
    TRUNCATED,
    /**
     * Stores no location at all.
     */
    DISABLED
}
