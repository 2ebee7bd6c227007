/*
 * Wraps the app's cloud REST calls in one shared Retrofit client and reports each outcome through
 * caller-supplied callbacks. Every request method except uploadFile and authorizeSmartPhone first
 * rebuilds the client through initRetrofit, then asks SmartphoneAuthenticator for an access token,
 * and a callback object sends the HTTP request once the token arrives. Requests run on an IO
 * thread and their results come back on the Android main thread, where a per-call handler either
 * reports the status to the caller or, on the token-expired status, clears the stored session id
 * and re-runs the whole public call. The fields retrofit, country and deviceInfo are state shared
 * by all calls, and each rebuild overwrites them.
 */
package app.cydaro;

import android.content.Context;

import api.EditStatus;
import api.FileUploadApi;
import api.InstaxAirApi;

import app.callback.ResponseCallback;
import callback.ResponseDataCallback;
import app.callback.ResponseErrorCallback;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.api.requestmodel.AnalyticStatusRequestModel;
import com.elsadex.instaxbod.api.requestmodel.AuthorizeSmartPhoneRequestModel;
import com.elsadex.instaxbod.api.requestmodel.DownloadCountRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirImageUploadRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirVideoUploadRequestModel;
import com.elsadex.instaxbod.api.responsemodel.GetUploadUrlsResponseModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import app.image.ApiResultCode;
import app.image.AppUtils;
import app.image.ErrorCode;
import app.image.Region2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.log.LogHub;

import app.image.BuildVariant;
import app.network.FileRequestBody;
import app.network.SmartphoneAuthenticator;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The static INSTANCE is the shared object, but the constructor is public, so another instance
 * builds its own Retrofit from the same preferences and locale.
 */
public final class CloudApiClient {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Created when the class is first loaded. The constructor runs initRetrofit, which reads the
     * stored region from the application preferences, so those preferences must be readable before
     * anything touches this class.
     */
    private static final CloudApiClient INSTANCE = new CloudApiClient();
    /**
     * JSON from AppUtils.getDeviceDetailsJson(), refreshed on each rebuild. It is sent with the
     * image upload, video upload, delete, upload-URL, register-printer and authorize requests, but
     * not with the analytics or download-count requests.
     */
    private String deviceInfo;
    /**
     * The client for the base URL chosen at the last rebuild. API interfaces are created from it
     * at send time rather than cached, so a rebuild takes effect on the next request.
     */
    private Retrofit retrofit;
    /**
     * Country code of the default Locale at the last rebuild. It goes into the analytics,
     * register-printer and authorize request bodies.
     */
    private String country;

    /**
     * Builds the first client here so that uploadFile and authorizeSmartPhone, which never call
     * initRetrofit themselves, find retrofit, country and deviceInfo already set.
     */
    public CloudApiClient() {
        initRetrofit();
    }

    /**
     * In the authorization-failure branches below, the code is either a non-OK result or OK with a
     * null access token. An OK there means no token came back, so it is reported as
     * NOT_AUTHORISED_ERROR rather than as success. Any other code passes through unchanged, so a
     * failed authorization with a non-OK code reaches the caller as that same code.
     */
    public final int toApiErrorCode(int code) {
        if (code == ApiResultCode.OK.getCode()) {
            return ErrorCode.NOT_AUTHORISED_ERROR.getCode();
        }
        return code;
    }

    /**
     * Returns true only for the token-expired status, after clearing the stored session id. Every
     * handler that calls this then re-runs its public request from the start, which requests
     * authorization again. Any other status returns false and leaves the preferences as they were.
     */
    private final boolean handleTokenExpired(int statusCode) {
        if (statusCode != ApiResultCode.TOKEN_EXPIRED.getCode()) {
            return false;
        }
        LogHub.instance.logInfo("TokenExpired");
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        companion.getPreferences().clearSessionId(null);
        return true;
    }

    /**
     * Interceptor that adds the x-api-key header to each request sent through this OkHttpClient,
     * including the file uploads and the authorize call.
     */
    private static final Response initRetrofit$lambda$0(Interceptor.Chain chain) throws java.io.IOException {
        return chain.proceed(chain.request().newBuilder().addHeader("x-api-key", "YOUR_API_KEY").build());
    }

    /**
     * Picks the base URL from the production flag and the stored region, then refreshes country
     * and deviceInfo. Calling it again picks up region or locale changes. Retrofit requires a base
     * URL that ends in "/", as all four here do. The system property cloudapi.base.url, when set,
     * takes the place of the chosen URL.
     */
    private final void initRetrofit() {
        String baseUrl;
        // The release flag selects production hosts, and any other build selects staging hosts.
        // Within each group only the CN region has its own host, and every other Region2 value
        // takes the default branch.
        if (BuildVariant.instance.isRelease()) {
            Region2 region = WeldevikApplication.Companion.getPreferences().getRegion();
            switch (region) {
                case CN:
                    baseUrl = "https://api-cn.example/api/";
                    break;
                default:
                    baseUrl = "https://api.example/api/";
                    break;
            }
        } else {
            Region2 region = WeldevikApplication.Companion.getPreferences().getRegion();
            switch (region) {
                case CN:
                    baseUrl = "https://api-stg-cn.example/api/";
                    break;
                default:
                    baseUrl = "https://api-stg.example/api/";
                    break;
            }
        }
        // A base URL given in the system property cloudapi.base.url (ending in "/") replaces the
        // one chosen above, so runs and tests can point the client at a server on this machine.
        String baseUrlOverride = System.getProperty("cloudapi.base.url");
        if (baseUrlOverride != null && !baseUrlOverride.isEmpty()) {
            baseUrl = baseUrlOverride;
        }
        // Taken from the JVM default locale, so a locale change is seen only at the next rebuild.
        // For example, a default locale of en_US stores "US".
        String localeCountry = Locale.getDefault().getCountry();
        Intrinsics.checkNotNullExpressionValue(localeCountry, "getDefault().country");
        this.country = localeCountry;
        LogHub logHub = LogHub.instance;
        StringBuilder builder = new StringBuilder().append("Country : ");
        String currentCountry = this.country;
        if (currentCountry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
            currentCountry = null;
        }
        logHub.logInfo(builder.append(currentCountry).toString());
        // Recomputed on every rebuild, so the device details sent with a request describe the
        // device at the most recent public call, not at class load.
        this.deviceInfo = AppUtils.INSTANCE.getDeviceDetailsJson();
        // The RxJava2 adapter lets API interface methods return Observable, and the Gson converter
        // maps JSON bodies onto models such as ServerResponseModel and GetUploadUrlsResponseModel.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // 90-second timeouts and the API key header interceptor
        Retrofit builtRetrofit = retrofitBuilder.client(clientBuilder.readTimeout(90L, unit).connectTimeout(90L, unit).addInterceptor(chain -> initRetrofit$lambda$0(chain)).build()).build();
        Intrinsics.checkNotNullExpressionValue(builtRetrofit, "Builder()\n            .b\u2026   )\n            .build()");
        // Replacing the field changes only the client used by later create() calls. A request that
        // is already subscribed keeps the client it was created from.
        this.retrofit = builtRetrofit;
    }

    /**
     * Shared end point for both the success and the error path of registerPrinter. On token expiry
     * it calls registerPrinter again with the same printer values and the same callback, so the
     * caller hears only the outcome of the retried call. Any other status, including codes mapped
     * from network errors, goes to the callback together with the model.
     */
    private static final void handleRegisterPrinterResponse(CloudApiClient cloudApiClient, Context context, String printerId, String printerName, String printerColor, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.registerPrinter(context, printerId, printerName, printerColor, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Returns at once. The result arrives later through responseCallback, and request results are
     * delivered on the main thread. Only context and callback are null-checked; the printer values
     * are passed on as given.
     */
    public final void registerPrinter(@NotNull final Context context, final String printerId, final String printerName, final String printerColor, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        // The rebuild runs before the token request, so a region or locale change made since the
        // last call applies to this request's base URL and body.
        initRetrofit();
        // RegisterPrinterCallback holds the arguments until the token arrives and then sends the
        // register request.
        new SmartphoneAuthenticator(context).requestAuthorization(false, new RegisterPrinterCallback(printerId, printerName, this, printerColor, responseCallback, context));
    }

    /**
     * Applies the token-expiry retry to updateAnalyticsStatus, re-running it with the same enabled
     * flag and callback. Any other status goes straight to the caller.
     */
    private static final void handleAnalyticsStatusResponse(CloudApiClient cloudApiClient, Context context, boolean enabled, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.updateAnalyticsStatus(context, enabled, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Sends the analytics enabled flag together with the session id, device id, platform name and
     * country. The result reaches the callback through handleAnalyticsStatusResponse, or directly
     * if authorization fails.
     */
    public final void updateAnalyticsStatus(@NotNull final Context context, final boolean enabled, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        initRetrofit();
        // Local callback for requestAuthorization that captures context, enabled and
        // responseCallback. It reads retrofit and country from the enclosing instance when the
        // token arrives, not when the object is created.
        final class AnalyticsStatusCallback extends Lambda implements Function2 {

            AnalyticsStatusCallback() {
                super(2);
            }

            /**
             * A failed authorization or a missing token is reported at once. Otherwise the
             * analytics request is built and sent.
             */
            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("updateAnalyticsStatus : " + code);
                    // This branch never calls handleTokenExpired, so an expired-token code from
                    // authorization itself is handed to the caller and triggers no retry.
                    ResponseCallback.ResponseCallbackDefaults.onCompleted(responseCallback, toApiErrorCode(code), null, 2, null);
                    return;
                }
                // Throws UninitializedPropertyAccessException if the field is null. It cannot be
                // null after the constructor has run.
                Retrofit retrofitInstance = retrofit;
                if (retrofitInstance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                    retrofitInstance = null;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);

                // Session id and device id are read from preferences when the token arrives. A
                // retry after token expiry therefore reads the session id again, after
                // handleTokenExpired has cleared it.
                String sessionId = WeldevikApplication.Companion.getPreferences().getSessionId();

                String deviceId = WeldevikApplication.Companion.getPreferences().getDeviceId();

                Boolean enabledValue = Boolean.valueOf(enabled);
                String countryCode = country;
                if (countryCode == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                    countryCode = null;
                }
                // subscribeOn(io) runs the HTTP call on an IO thread wherever it sits in the
                // chain, while observeOn(mainThread) moves both consumers onto the Android main
                // thread. The Observable does nothing until it is subscribed below.
                Observable observable = weldevikAirApi.updateAnalyticsStatus(accessToken, new AnalyticStatusRequestModel(sessionId, deviceId, "Android", enabledValue, countryCode)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                // Success path. The server's model goes through the handler whatever its status,
                // so a token-expired status in a normal reply also triggers the retry.
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, enabled, responseCallback, (ServerResponseModel) response);
                    }
                };
                // Failure path. The throwable becomes a status code wrapped in a
                // ServerResponseModel, so the caller gets the same type it would get from a server
                // reply.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, enabled, responseCallback, (Throwable) error);
                    }
                });
            }

            /**
             * Generic Function2 entry used by requestAuthorization. It unboxes the code, casts the
             * token to String, calls the typed invoke and returns Unit.
             */
            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Success consumer body. It checks the captured values for null and delegates through
             * the public access$ bridge.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, boolean enabled, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleAnalyticsStatusResponse(cloudApiClient, context, enabled, responseCallback, serverResponse);
            }

            /**
             * Error consumer body. It maps the throwable with toErrorCode, logs the code and
             * passes a synthetic model to the same handler as the success path.
             */
            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, boolean enabled, ResponseCallback responseCallback, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                // Built with an empty string and a null third value around the mapped code. An
                // HTTP status equal to the token-expired code therefore also triggers the retry.
                ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
                LogHub.instance.logInfo("updateAnalyticsStatus : " + serverResponse.getStatus());
                CloudApiClient.access$handleAnalyticsStatusResponse(cloudApiClient, context, enabled, responseCallback, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new AnalyticsStatusCallback());
    }

    /**
     * Token-expiry retry for image uploads. It re-sends the same request model object, so any
     * change the caller makes to it before the retry is included.
     */
    private static final void handleAirImageUploadResponse(CloudApiClient cloudApiClient, Context context, WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.updateWeldevikAirImageUploadStatus(context, weldevikAirImageUploadRequestModel, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Reports an image upload to the server using the caller's request model and deviceInfo. Its
     * flow matches updateAnalyticsStatus except for what is sent.
     */
    public final void updateWeldevikAirImageUploadStatus(@NotNull final Context context, @NotNull final WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(weldevikAirImageUploadRequestModel, "weldevikAirImageUploadRequestModel");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        initRetrofit();
        // Local token callback. Unlike the analytics callback it builds no body and passes the
        // caller's model straight to uploadImage.
        final class ImageUploadStatusCallback extends Lambda implements Function2 {

            ImageUploadStatusCallback() {
                super(2);
            }

            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("updateWeldevikAirImageUploadStatus : " + code);
                    // An authorization failure goes straight to the caller as the mapped code,
                    // with no response and no retry.
                    ResponseCallback.ResponseCallbackDefaults.onCompleted(responseCallback, toApiErrorCode(code), null, 2, null);
                    return;
                }
                Retrofit retrofitInstance = retrofit;
                String deviceInfoValue = null;
                if (retrofitInstance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                    retrofitInstance = null;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);
                // deviceInfoValue is set only when deviceInfo is non-null. A null field throws
                // before any request is made.
                String currentDeviceInfo = deviceInfo;
                if (currentDeviceInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
                } else {
                    deviceInfoValue = currentDeviceInfo;
                }
                // The token is the first argument and deviceInfo the second. The same IO-thread
                // and main-thread scheduling as the other calls applies.
                Observable observable = weldevikAirApi.uploadImage(accessToken, deviceInfoValue, weldevikAirImageUploadRequestModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, weldevikAirImageUploadRequestModel, responseCallback, (ServerResponseModel) response);
                    }
                };
                // Errors are turned into a status model and go through the same handler as server
                // replies.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, weldevikAirImageUploadRequestModel, responseCallback, (Throwable) error);
                    }
                });
            }

            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Forwards the server's model to the image-upload handler, which may restart the whole
             * upload on token expiry.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(weldevikAirImageUploadRequestModel, "$weldevikAirImageUploadRequestModel");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleAirImageUploadResponse(cloudApiClient, context, weldevikAirImageUploadRequestModel, responseCallback, serverResponse);
            }

            /**
             * Maps a transport or HTTP error to a code and sends it down the same path as a reply.
             */
            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel, ResponseCallback responseCallback, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(weldevikAirImageUploadRequestModel, "$weldevikAirImageUploadRequestModel");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
                LogHub.instance.logInfo("updateWeldevikAirImageUploadStatus : " + serverResponse.getStatus());
                CloudApiClient.access$handleAirImageUploadResponse(cloudApiClient, context, weldevikAirImageUploadRequestModel, responseCallback, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new ImageUploadStatusCallback());
    }

    /**
     * Token-expiry retry for video uploads, re-sending the same request model with a fresh
     * authorization.
     */
    private static final void handleAirVideoUploadResponse(CloudApiClient cloudApiClient, Context context, WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.updateWeldevikAirVideoUploadStatus(context, weldevikAirVideoUploadRequestModel, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Same flow as the image upload, but it uses the video request model and calls uploadVideo.
     */
    public final void updateWeldevikAirVideoUploadStatus(@NotNull final Context context, @NotNull final WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(weldevikAirVideoUploadRequestModel, "weldevikAirVideoUploadRequestModel");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        initRetrofit();
        // Local token callback that reads retrofit and deviceInfo from the enclosing client when
        // the token arrives.
        final class VideoUploadStatusCallback extends Lambda implements Function2 {

            VideoUploadStatusCallback() {
                super(2);
            }

            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("updateWeldevikAirVideoUploadStatus : " + code);
                    // The authorization failure is reported directly, bypassing
                    // handleAirVideoUploadResponse, so no retry happens here.
                    ResponseCallback.ResponseCallbackDefaults.onCompleted(responseCallback, toApiErrorCode(code), null, 2, null);
                    return;
                }
                Retrofit retrofitInstance = retrofit;
                String deviceInfoValue = null;
                if (retrofitInstance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                    retrofitInstance = null;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);
                // A null deviceInfo throws here instead of sending a request without it.
                String currentDeviceInfo = deviceInfo;
                if (currentDeviceInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
                } else {
                    deviceInfoValue = currentDeviceInfo;
                }
                // uploadVideo receives the token, deviceInfo and the caller's model in that order.
                Observable observable = weldevikAirApi.uploadVideo(accessToken, deviceInfoValue, weldevikAirVideoUploadRequestModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, weldevikAirVideoUploadRequestModel, responseCallback, (ServerResponseModel) response);
                    }
                };
                // Errors are mapped to codes and handled in the same way as a server reply.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, weldevikAirVideoUploadRequestModel, responseCallback, (Throwable) error);
                    }
                });
            }

            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Success delegation to the video handler through the public bridge.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(weldevikAirVideoUploadRequestModel, "$weldevikAirVideoUploadRequestModel");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleAirVideoUploadResponse(cloudApiClient, context, weldevikAirVideoUploadRequestModel, responseCallback, serverResponse);
            }

            /**
             * Error delegation, with the mapped code carried in a synthetic ServerResponseModel.
             */
            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel, ResponseCallback responseCallback, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(weldevikAirVideoUploadRequestModel, "$weldevikAirVideoUploadRequestModel");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
                LogHub.instance.logInfo("updateWeldevikAirVideoUploadStatus : " + serverResponse.getStatus());
                CloudApiClient.access$handleAirVideoUploadResponse(cloudApiClient, context, weldevikAirVideoUploadRequestModel, responseCallback, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new VideoUploadStatusCallback());
    }

    /**
     * Token-expiry retry for the download count, re-running updateDownloadCount with the same
     * videoId.
     */
    private static final void handleDownloadCountResponse(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.updateDownloadCount(context, videoId, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Reports a download for videoId. It needs only the token and a request model built from the
     * id, with no deviceInfo and no country.
     */
    public final void updateDownloadCount(@NotNull final Context context, final String videoId, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        initRetrofit();
        // Local token callback that creates the API from the enclosing client's current retrofit.
        final class DownloadCountCallback extends Lambda implements Function2 {

            DownloadCountCallback() {
                super(2);
            }

            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("updateWeldevikAirVideoUploadStatus : " + code);
                    ResponseCallback.ResponseCallbackDefaults.onCompleted(responseCallback, toApiErrorCode(code), null, 2, null);
                    return;
                }
                Retrofit retrofitInstance = null;
                // The field is copied into a local first, and a null value throws before create()
                // is reached.
                Retrofit currentRetrofit = retrofit;
                if (currentRetrofit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                } else {
                    retrofitInstance = currentRetrofit;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);
                // The request body carries only videoId, which is passed as given because the
                // method does not null-check it.
                Observable observable = weldevikAirApi.updateDownloadCount(accessToken, new DownloadCountRequestModel(videoId)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, videoId, responseCallback, (ServerResponseModel) response);
                    }
                };
                // Errors follow the shared path, being mapped to a code and sent to the
                // download-count handler.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, videoId, responseCallback, (Throwable) error);
                    }
                });
            }

            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Success consumer body. It forwards the server's reply to
             * handleDownloadCountResponse.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleDownloadCountResponse(cloudApiClient, context, videoId, responseCallback, serverResponse);
            }

            /**
             * Error consumer body. It wraps toErrorCode's result so the handler sees a status as
             * usual.
             */
            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
                LogHub.instance.logInfo("updateWeldevikAirVideoUploadStatus : " + serverResponse.getStatus());
                CloudApiClient.access$handleDownloadCountResponse(cloudApiClient, context, videoId, responseCallback, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new DownloadCountCallback());
    }

    /**
     * Any successful response counts as success. The body is not read, and OK is reported with no
     * response object.
     */
    private static final void uploadFile$lambda$26(ResponseErrorCallback responseErrorCallback, ResponseBody responseBody) {
        Intrinsics.checkNotNullParameter(responseErrorCallback, "$callback");
        ResponseCallback.ResponseCallbackDefaults.onCompleted(responseErrorCallback, ApiResultCode.OK.getCode(), null, 2, null);
    }

    /**
     * Errors are mapped through toErrorCode and reported directly, with no token-expiry check and
     * no retry for uploads.
     */
    private static final void uploadFile$lambda$27(ResponseErrorCallback responseErrorCallback, CloudApiClient cloudApiClient, Throwable error) {
        Intrinsics.checkNotNullParameter(responseErrorCallback, "$callback");
        Intrinsics.checkNotNullParameter(cloudApiClient, "this$0");
        Intrinsics.checkNotNullExpressionValue(error, "error");
        ResponseCallback.ResponseCallbackDefaults.onCompleted(responseErrorCallback, cloudApiClient.toErrorCode(error), null, 2, null);
    }

    /**
     * Sends the file to uploadUrl through the client from the last rebuild. It calls neither
     * initRetrofit nor requestAuthorization, so no access token is attached; only the
     * interceptor's API key header is added. The same callback is also given to FileRequestBody.
     */
    public final void uploadFile(@NotNull String uploadUrl, @NotNull File fileToUpload, @NotNull final ResponseErrorCallback callback) {
        Intrinsics.checkNotNullParameter(uploadUrl, "uploadUrl");
        Intrinsics.checkNotNullParameter(fileToUpload, "fileToUpload");
        Intrinsics.checkNotNullParameter(callback, "callback");
        FileRequestBody requestBody = new FileRequestBody(fileToUpload, "application/octet", callback);
        Retrofit retrofitInstance = retrofit;
        if (retrofitInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("retrofit");
            retrofitInstance = null;
        }
        // The API interface is created per call from the current retrofit. Results are delivered
        // on the main thread, with the upload itself running on an IO thread.
        retrofitInstance.create(FileUploadApi.class).uploadFile(uploadUrl, requestBody).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public final void accept(Object response) {
                uploadFile$lambda$26(callback, (ResponseBody) response);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object error) {
                uploadFile$lambda$27(callback, CloudApiClient.this, (Throwable) error);
            }
        });
    }

    /**
     * Hands the caller the reply's status and response data, with no token-expiry handling.
     */
    private static final void authorizeSmartPhone$lambda$28(ResponseDataCallback responseDataCallback, ServerResponseModel serverResponse) {
        Intrinsics.checkNotNullParameter(responseDataCallback, "$callback");
        responseDataCallback.onCompleted(serverResponse.getStatus(), serverResponse.getResponseData());
    }

    /**
     * An error gives the mapped code with null data.
     */
    private static final void authorizeSmartPhone$lambda$29(ResponseDataCallback responseDataCallback, CloudApiClient cloudApiClient, Throwable error) {
        Intrinsics.checkNotNullParameter(responseDataCallback, "$callback");
        Intrinsics.checkNotNullParameter(cloudApiClient, "this$0");
        Intrinsics.checkNotNullExpressionValue(error, "error");
        responseDataCallback.onCompleted(cloudApiClient.toErrorCode(error), null);
    }

    /**
     * Uses the country and deviceInfo from the last rebuild without calling initRetrofit. It needs
     * no access token, only the smartphone id.
     */
    public final void authorizeSmartPhone(@NotNull String smartPhoneId, @NotNull final ResponseDataCallback responseDataCallback) {
        Intrinsics.checkNotNullParameter(smartPhoneId, "smartPhoneId");
        Intrinsics.checkNotNullParameter(responseDataCallback, "callback");
        String countryCode = this.country;
        if (countryCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
            countryCode = null;
        }
        // The third value is a fixed string, the same one RegisterPrinterCallback puts into
        // RegisterPrinterRequestModel.
        AuthorizeSmartPhoneRequestModel authorizeSmartPhoneRequestModel = new AuthorizeSmartPhoneRequestModel(smartPhoneId, countryCode, "bo-23");
        Retrofit retrofitInstance = retrofit;
        if (retrofitInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("retrofit");
            retrofitInstance = null;
        }
        // A null retrofit or deviceInfo throws before the request is built into the Observable
        // chain.
        EditStatus editStatus = retrofitInstance.create(EditStatus.class);
        String deviceInfoValue = this.deviceInfo;
        if (deviceInfoValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
            deviceInfoValue = null;
        }
        // The request runs on an IO thread, and both consumers run on the main thread.
        editStatus.authorize(deviceInfoValue, authorizeSmartPhoneRequestModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public final void accept(Object response) {
                authorizeSmartPhone$lambda$28(responseDataCallback, (ServerResponseModel) response);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object error) {
                authorizeSmartPhone$lambda$29(responseDataCallback, CloudApiClient.this, (Throwable) error);
            }
        });
    }

    /**
     * Token-expiry retry for deletion, re-running deleteDownloadedVideo with the same videoId and
     * callback.
     */
    private static final void handleDeleteVideoResponse(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        if (cloudApiClient.handleTokenExpired(serverResponseModel.getStatus())) {
            cloudApiClient.deleteDownloadedVideo(context, videoId, responseCallback);
        } else {
            responseCallback.onCompleted(serverResponseModel.getStatus(), serverResponseModel);
        }
    }

    /**
     * Asks the server to delete the video with the given id. The flow matches the other
     * token-based calls.
     */
    public final void deleteDownloadedVideo(@NotNull final Context context, final String videoId, @NotNull final ResponseCallback responseCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(responseCallback, "callback");
        initRetrofit();
        // Local token callback that reads retrofit and deviceInfo from the enclosing client at
        // token time.
        final class DeleteVideoCallback extends Lambda implements Function2 {

            DeleteVideoCallback() {
                super(2);
            }

            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("deleteDownloadedVideo : " + code);
                    // Authorization failures reach the caller directly, without the retry check.
                    ResponseCallback.ResponseCallbackDefaults.onCompleted(responseCallback, toApiErrorCode(code), null, 2, null);
                    return;
                }
                Retrofit retrofitInstance = retrofit;
                String deviceInfoValue = null;
                if (retrofitInstance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                    retrofitInstance = null;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);
                String currentDeviceInfo = deviceInfo;
                if (currentDeviceInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
                } else {
                    deviceInfoValue = currentDeviceInfo;
                }
                // videoId is the second argument and deviceInfo the third, the reverse of the
                // upload calls, where deviceInfo comes second.
                Observable observable = weldevikAirApi.deleteVideo(accessToken, videoId, deviceInfoValue).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, videoId, responseCallback, (ServerResponseModel) response);
                    }
                };
                // Errors become a status model and reach the same handler as server replies.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, videoId, responseCallback, (Throwable) error);
                    }
                });
            }

            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Forwards the server's reply to handleDeleteVideoResponse.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleDeleteVideoResponse(cloudApiClient, context, videoId, responseCallback, serverResponse);
            }

            /**
             * Maps the throwable to a code, logs it and forwards it as a synthetic reply.
             */
            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(responseCallback, "$callback");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
                LogHub.instance.logInfo("deleteDownloadedVideo : " + serverResponse.getStatus());
                CloudApiClient.access$handleDeleteVideoResponse(cloudApiClient, context, videoId, responseCallback, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new DeleteVideoCallback());
    }

    /**
     * This handler has no status-and-model callback and passes the whole response model to
     * completion. On token expiry it calls getWeldevikAirVideoUploadUrls again with the same uid,
     * fileName and completion.
     */
    private static final void handleUploadUrlsResponse(CloudApiClient cloudApiClient, Context context, String uid, String fileName, Function1 completion, GetUploadUrlsResponseModel getUploadUrlsResponseModel) {
        if (cloudApiClient.handleTokenExpired(getUploadUrlsResponseModel.getStatus())) {
            cloudApiClient.getWeldevikAirVideoUploadUrls(context, uid, fileName, completion);
        } else {
            completion.invoke(getUploadUrlsResponseModel);
        }
    }

    /**
     * Fetches upload URLs for a video. The result is always delivered as a
     * GetUploadUrlsResponseModel, so completion must check its status before using any URLs.
     */
    public final void getWeldevikAirVideoUploadUrls(@NotNull final Context context, @NotNull final String uid, final String fileName, @NotNull final Function1 completion) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(completion, "completion");
        initRetrofit();
        // Local token callback. It captures uid, fileName and completion, which the retry path
        // reuses.
        final class UploadUrlsCallback extends Lambda implements Function2 {

            UploadUrlsCallback() {
                super(2);
            }

            public final void invoke(int code, String accessToken) {
                if (code != ApiResultCode.OK.getCode() || accessToken == null) {
                    LogHub.instance.logInfo("getWeldevikAirVideoUploadUrls : " + code);
                    // Even an authorization failure produces a model, with a null first value, an
                    // empty string and the mapped code, so completion runs on this path too.
                    completion.invoke(new GetUploadUrlsResponseModel(null, "", toApiErrorCode(code)));
                    return;
                }
                Retrofit retrofitInstance = retrofit;
                String deviceInfoValue = null;
                if (retrofitInstance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("retrofit");
                    retrofitInstance = null;
                }
                InstaxAirApi weldevikAirApi = retrofitInstance.create(InstaxAirApi.class);
                String currentDeviceInfo = deviceInfo;
                if (currentDeviceInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
                } else {
                    deviceInfoValue = currentDeviceInfo;
                }
                // The token, deviceInfo, uid and fileName are passed in that order. fileName is
                // not null-checked.
                Observable observable = weldevikAirApi.getUploadUrls(accessToken, deviceInfoValue, uid, fileName).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                Consumer successConsumer = new Consumer() {
                    @Override
                    public final void accept(Object response) {
                        invoke$lambda$1(CloudApiClient.this, context, uid, fileName, completion, (GetUploadUrlsResponseModel) response);
                    }
                };
                // Errors are mapped to a code and wrapped in the same model type as a reply.
                observable.subscribe(successConsumer, new Consumer() {
                    @Override
                    public final void accept(Object error) {
                        invoke$lambda$2(CloudApiClient.this, context, uid, fileName, completion, (Throwable) error);
                    }
                });
            }

            @Override
            public Object invoke(Object code, Object accessToken) {
                invoke(((Number) code).intValue(), (String) accessToken);
                return Unit.INSTANCE;
            }

            /**
             * Success delegation to handleUploadUrlsResponse through the public bridge.
             */
            private final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, String uid, String fileName, Function1 completion, GetUploadUrlsResponseModel serverResponse) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                Intrinsics.checkNotNullParameter(completion, "$completion");
                Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
                CloudApiClient.access$handleUploadUrlsResponse(cloudApiClient, context, uid, fileName, completion, serverResponse);
            }

            private final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, String uid, String fileName, Function1 completion, Throwable error) {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                Intrinsics.checkNotNullParameter(completion, "$completion");
                Intrinsics.checkNotNullExpressionValue(error, "error");
                int errorCode = cloudApiClient.toErrorCode(error);
                // Failure model built with the same shape as the authorization-failure model
                // above.
                GetUploadUrlsResponseModel serverResponse = new GetUploadUrlsResponseModel(null, "", errorCode);
                LogHub.instance.logInfo("getWeldevikAirVideoUploadUrls : " + serverResponse.getStatus());
                CloudApiClient.access$handleUploadUrlsResponse(cloudApiClient, context, uid, fileName, completion, serverResponse);
            }
        }
        new SmartphoneAuthenticator(context).requestAuthorization(false, new UploadUrlsCallback());
    }

    /**
     * An HTTP error returns its own status, so a 500 reply becomes 500. A SocketTimeoutException
     * becomes CONNECTION_TIMEOUT's code, and any other throwable, such as another IOException,
     * becomes SERVER_COMMUNICATION_ERROR's code.
     */
    public final int toErrorCode(Throwable error) {
        return error instanceof HttpException ? ((HttpException) error).code() : error instanceof SocketTimeoutException ? ErrorCode.CONNECTION_TIMEOUT.getCode() : ErrorCode.SERVER_COMMUNICATION_ERROR.getCode();
    }

    /**
     * Public static bridges like this one let RegisterPrinterCallback and the local callback
     * classes reach the private handlers and fields.
     */
    public static final void access$handleDeleteVideoResponse(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleDeleteVideoResponse(cloudApiClient, context, videoId, responseCallback, serverResponseModel);
    }

    /**
     * These accessors read the field as it is and return null if it was never set, so callers
     * perform their own uninitialised checks.
     */
    public static final String access$getCountry$p(CloudApiClient cloudApiClient) {
        return cloudApiClient.country;
    }

    public static final String access$getDeviceInfo$p(CloudApiClient cloudApiClient) {
        return cloudApiClient.deviceInfo;
    }

    /**
     * Lets Companion.getInstance() return the private INSTANCE.
     */
    public static final CloudApiClient access$getINSTANCE$cp() {
        return INSTANCE;
    }

    public static final void access$handleUploadUrlsResponse(CloudApiClient cloudApiClient, Context context, String uid, String fileName, Function1 completion, GetUploadUrlsResponseModel getUploadUrlsResponseModel) {
        handleUploadUrlsResponse(cloudApiClient, context, uid, fileName, completion, getUploadUrlsResponseModel);
    }

    public static final Retrofit access$getRetrofit$p(CloudApiClient cloudApiClient) {
        return cloudApiClient.retrofit;
    }

    public static final void access$handleRegisterPrinterResponse(CloudApiClient cloudApiClient, Context context, String printerId, String printerName, String printerColor, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleRegisterPrinterResponse(cloudApiClient, context, printerId, printerName, printerColor, responseCallback, serverResponseModel);
    }

    public static final void access$handleAnalyticsStatusResponse(CloudApiClient cloudApiClient, Context context, boolean enabled, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleAnalyticsStatusResponse(cloudApiClient, context, enabled, responseCallback, serverResponseModel);
    }

    public static final void access$handleAirImageUploadResponse(CloudApiClient cloudApiClient, Context context, WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleAirImageUploadResponse(cloudApiClient, context, weldevikAirImageUploadRequestModel, responseCallback, serverResponseModel);
    }

    public static final void access$handleAirVideoUploadResponse(CloudApiClient cloudApiClient, Context context, WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleAirVideoUploadResponse(cloudApiClient, context, weldevikAirVideoUploadRequestModel, responseCallback, serverResponseModel);
    }

    public static final void access$handleDownloadCountResponse(CloudApiClient cloudApiClient, Context context, String videoId, ResponseCallback responseCallback, ServerResponseModel serverResponseModel) {
        handleDownloadCountResponse(cloudApiClient, context, videoId, responseCallback, serverResponseModel);
    }

    /**
     * The shared client, for callers that reach it without the Companion.
     */
    public static final CloudApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Holder for getInstance(). Both this route and the static getInstance() return the one
     * INSTANCE.
     */
    public static final class Companion {
        /**
         * Constructor that takes an unused marker. The static Companion field calls it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final CloudApiClient getInstance() {
            return CloudApiClient.access$getINSTANCE$cp();
        }
    }
}
