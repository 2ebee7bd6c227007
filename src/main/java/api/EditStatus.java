package api;

import com.elsadex.instaxbod.api.requestmodel.AuthorizeSmartPhoneRequestModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Authorises this phone; the reply's data is the session token. No token is sent.
 */
public interface EditStatus {
    @POST("v1/smartphones/authorize")
    Observable<ServerResponseModel> authorize(@Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo,
                                              @Body AuthorizeSmartPhoneRequestModel request);
}
