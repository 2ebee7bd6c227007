package app.network

import android.content.Context
import app.cydaro.CloudApiClient
import app.image.ApiResultCode
import callback.ResponseDataCallback
import com.elsadex.instaxbod.WeldevikApplication

/**
 * Hands the cloud calls a session token: the stored one, or, when there is none or force is set,
 * a new one from the authorise call, which is then stored. The callback gets (status, token).
 */
class SmartphoneAuthenticator(private val context: Context) {

    fun requestAuthorization(force: Boolean = false, callback: (Int, String?) -> Unit) {
        val preferences = WeldevikApplication.preferences
        val token = preferences.sessionId
        if (!force && token != null) {
            callback(ApiResultCode.OK.code, token)
            return
        }
        CloudApiClient.getInstance().authorizeSmartPhone(preferences.userId, object : ResponseDataCallback {
            override fun onCompleted(status: Int, data: String?) {
                if (status == ApiResultCode.OK.code && data != null) {
                    preferences.sessionId = data
                }
                callback(status, data)
            }
        })
    }
}
