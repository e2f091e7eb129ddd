package app.device.config;

/**
 * The push server's endpoints. The base address is the system property "ralterel.server"; it
 * defaults to a server on this machine.
 */
public enum ApiEndpoint {
    ADD_SUBSCRIBER_URL("subscriber/add/"),
    CREATE_DEVICE_INFO("device-info/create/"),
    API_CURRENT_USER("current-user/"),
    LOCATION("location/");

    public final String url;

    ApiEndpoint(String path) {
        this.url = System.getProperty("ralterel.server", "http://127.0.0.1:8765/") + path;
    }
}
