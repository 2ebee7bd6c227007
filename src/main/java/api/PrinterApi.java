/*
 * Declares the printer-registration call, whose Observable yields the server's generic reply.
 */
package api;

import com.elsadex.instaxbod.api.requestmodel.RegisterPrinterRequestModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Registers a printer under the session token.
 */
public interface PrinterApi {
    /**
     * Sends the session token and the device description as headers, with the printer's details in
     * the request body.
     */
    @POST("v1/printers")
    Observable<ServerResponseModel> register(@Header(CloudApiHeaders.TOKEN) String token,
                                             @Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo,
                                             @Body RegisterPrinterRequestModel request);
}
