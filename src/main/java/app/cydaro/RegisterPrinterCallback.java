/*
 * Carries the arguments of one registerPrinter call until SmartphoneAuthenticator supplies a
 * token, then builds the register request and sends it through the CloudApiClient's Retrofit. It
 * reads the client's country, retrofit and deviceInfo through the access$ bridges when the token
 * arrives, so it sees the client that registerPrinter rebuilt just before. Both the reply and any
 * error go to the client's register handler, which restarts the whole call on token expiry.
 */
package app.cydaro;

import android.content.Context;

import api.PrinterApi;

import app.callback.ResponseCallback;

import com.elsadex.instaxbod.api.requestmodel.RegisterPrinterRequestModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import app.image.ApiResultCode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.log.LogHub;

import retrofit2.Retrofit;

/**
 * Function2 that requestAuthorization calls with a result code and an access token.
 */
final class RegisterPrinterCallback extends Lambda implements Function2 {
    final String printerId;
    final String printerName;
    final CloudApiClient cloudApiClient;
    final String printerColor;
    final ResponseCallback callback;
    final Context context;


    /**
     * super(2) records an arity of two. The fields are kept so that a retry can resend the same
     * values.
     */
    RegisterPrinterCallback(String printerId, String printerName, CloudApiClient cloudApiClient, String printerColor, ResponseCallback callback, Context context) {
        super(2);
        this.printerId = printerId;
        this.printerName = printerName;
        this.cloudApiClient = cloudApiClient;
        this.printerColor = printerColor;
        this.callback = callback;
        this.context = context;
    }


    /**
     * Success path. It passes the reply, whatever its status, to the client's handler.
     */
    private static final void invoke$lambda$1(CloudApiClient cloudApiClient, Context context, String printerId, String printerName, String printerColor, ResponseCallback responseCallback, ServerResponseModel serverResponse) {
        Intrinsics.checkNotNullParameter(cloudApiClient, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(responseCallback, "$callback");
        Intrinsics.checkNotNullExpressionValue(serverResponse, "serverResponse");
        CloudApiClient.access$handleRegisterPrinterResponse(cloudApiClient, context, printerId, printerName, printerColor, responseCallback, serverResponse);
    }


    /**
     * Error path. It maps the throwable to a code, wraps it in a model and goes to the same
     * handler.
     */
    private static final void invoke$lambda$2(CloudApiClient cloudApiClient, Context context, String printerId, String printerName, String printerColor, ResponseCallback responseCallback, Throwable error) {
        Intrinsics.checkNotNullParameter(cloudApiClient, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(responseCallback, "$callback");
        Intrinsics.checkNotNullExpressionValue(error, "error");
        int errorCode = cloudApiClient.toErrorCode(error);
        ServerResponseModel serverResponse = new ServerResponseModel("", errorCode, null);
        LogHub.instance.logInfo("registerPrinter : " + serverResponse.getStatus());
        CloudApiClient.access$handleRegisterPrinterResponse(cloudApiClient, context, printerId, printerName, printerColor, responseCallback, serverResponse);
    }

    public final void invoke(int code, String accessToken) {
        // An authorization failure or a missing token is reported directly, with no retry.
        if (code != ApiResultCode.OK.getCode() || accessToken == null) {
            LogHub.instance.logInfo("registerPrinter : " + code);
            ResponseCallback.ResponseCallbackDefaults.onCompleted(callback, cloudApiClient.toApiErrorCode(code), null, 2, null);
            return;
        }
        String deviceInfoValue = null;
        // Read from the client when the token arrives. A null value throws instead of sending the
        // request.
        String countryCode = CloudApiClient.access$getCountry$p(cloudApiClient);
        if (countryCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
            countryCode = null;
        }
        // printerId, printerName and printerColor are passed as given, because registerPrinter
        // null-checks only context and callback.
        RegisterPrinterRequestModel registerPrinterRequestModel = new RegisterPrinterRequestModel(printerId, printerName, countryCode, printerColor, "bo-23");
        Retrofit retrofit = CloudApiClient.access$getRetrofit$p(cloudApiClient);
        if (retrofit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("retrofit");
            retrofit = null;
        }
        PrinterApi printerApi = retrofit.create(PrinterApi.class);
        String currentDeviceInfo = CloudApiClient.access$getDeviceInfo$p(cloudApiClient);
        if (currentDeviceInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("deviceInfo");
        } else {
            deviceInfoValue = currentDeviceInfo;
        }
        // The request runs on an IO thread, and its result or error is handled on the main thread.
        Observable observable = printerApi.register(accessToken, deviceInfoValue, registerPrinterRequestModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        observable.subscribe(new Consumer() {
            @Override
            public void accept(Object response) {
                RegisterPrinterCallback.invoke$lambda$1(cloudApiClient, context, printerId, printerName, printerColor, callback, (ServerResponseModel) response);
            }
        }, new Consumer() {
            @Override
            public void accept(Object error) {
                RegisterPrinterCallback.invoke$lambda$2(cloudApiClient, context, printerId, printerName, printerColor, callback, (Throwable) error);
            }
        });
    }

    /**
     * Generic entry point that unboxes the code, casts the token and returns Unit.
     */
    @Override
    public Object invoke(Object code, Object accessToken) {
        invoke(((Number) code).intValue(), (String) accessToken);
        return Unit.INSTANCE;
    }

}
