package callback;

/**
 * Receives a cloud API status and the reply's data text (null when there is none).
 */
public interface ResponseDataCallback {
    void onCompleted(int status, String data);
}
