/*
 * Adds an error hook, which takes only the HTTP code, to the completion callback.
 */
package app.callback;

public interface ResponseErrorCallback extends ResponseCallback {

    void onError(int httpCode);

}
