package api;

/**
 * Header names shared by the cloud API interfaces: the session token from the authorise call and
 * the device description the client sends with most requests.
 */
final class CloudApiHeaders {
    static final String TOKEN = "x-access-token";
    static final String DEVICE_INFO = "x-device-info";

    private CloudApiHeaders() {
    }
}
