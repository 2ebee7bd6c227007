package app.network

import android.content.Context
import app.bluetooth.device.WeldevikPrinter
import app.callback.ResponseCallback
import app.cydaro.CloudApiClient
import app.image.WeldevikAccessService
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel

/**
 * Registers the connected printer (device id, firmware version and the colour the printer
 * reported) with the cloud API and passes the reply's status on.
 */
object DeviceRegistrar {

    fun register(context: Context, completion: (Int) -> Unit) {
        val model = WeldevikPrinter.getInstance().model
        val accessService: WeldevikAccessService.Companion = WeldevikAccessService.Companion
        val color = accessService.getInstance().printerColor.toString()
        CloudApiClient.getInstance().registerPrinter(context, model?.deviceId ?: "", model?.fwRevision, color,
            object : ResponseCallback {
                override fun onCompleted(httpCode: Int, serverResponseModel: ServerResponseModel?) {
                    completion(httpCode)
                }
            })
    }
}
