/*
 * Each method maps one HTTP call to a path relative to the Retrofit client's base URL and returns
 * an Observable that carries the parsed reply. Every call takes the token from the authorise call
 * in EditStatus. All but the analytics and download-count calls also send the device description.
 * The URLs returned by getUploadUrls are the ones FileUploadApi.uploadFile puts files to.
 */
package api;

import com.elsadex.instaxbod.api.requestmodel.AnalyticStatusRequestModel;
import com.elsadex.instaxbod.api.requestmodel.DownloadCountRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirImageUploadRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirVideoUploadRequestModel;
import com.elsadex.instaxbod.api.responsemodel.GetUploadUrlsResponseModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls made with the session token: analytics consent, upload URLs, upload status of a video
 * and its image, download count and delete.
 */
public interface InstaxAirApi {
    @PUT("v1/analytics-status")
    Observable<ServerResponseModel> updateAnalyticsStatus(@Header(CloudApiHeaders.TOKEN) String token,
                                                          @Body AnalyticStatusRequestModel request);

    /**
     * The uid fills the path segment and fileName becomes the query parameter. Retrofit leaves the
     * query out when fileName is null but rejects a null uid.
     */
    @GET("v1/videos/{uid}/upload-urls")
    Observable<GetUploadUrlsResponseModel> getUploadUrls(@Header(CloudApiHeaders.TOKEN) String token,
                                                         @Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo,
                                                         @Path("uid") String uid,
                                                         @Query("fileName") String fileName);

    @POST("v1/videos")
    Observable<ServerResponseModel> uploadVideo(@Header(CloudApiHeaders.TOKEN) String token,
                                                @Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo,
                                                @Body WeldevikAirVideoUploadRequestModel request);

    @POST("v1/images")
    Observable<ServerResponseModel> uploadImage(@Header(CloudApiHeaders.TOKEN) String token,
                                                @Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo,
                                                @Body WeldevikAirImageUploadRequestModel request);

    @POST("v1/videos/download-count")
    Observable<ServerResponseModel> updateDownloadCount(@Header(CloudApiHeaders.TOKEN) String token,
                                                        @Body DownloadCountRequestModel request);

    /**
     * Unlike the other calls, the device description comes after the video id. Both are Strings,
     * so swapped arguments still compile and send the id as a header.
     */
    @DELETE("v1/videos/{videoId}")
    Observable<ServerResponseModel> deleteVideo(@Header(CloudApiHeaders.TOKEN) String token,
                                                @Path("videoId") String videoId,
                                                @Header(CloudApiHeaders.DEVICE_INFO) String deviceInfo);
}
