/*
 * Uploads an air-video print history entry and guides the user through alert dialogs until a
 * caller-supplied completion callback runs. uploadPrintHistory checks the type and row id, then
 * startUpload builds an AirUploader with an UploadListener and starts it only when a network is
 * available. The listener reports the outcome in DialogHelper alerts whose callbacks log analytics
 * before running the completion. Every path that shows a dialog runs the completion only through
 * the callback handed to that dialog, so the caller is signalled after the alert rather than when
 * the upload ends.
 */
package app.upload;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.image.AnalyticsEvent;
import app.image.ErrorCode;
import app.image.Region2;
import app.image.VideoStatus;

import analytics3.AnalyticsLogger;
import analytics3.PrintFeature;
import analytics3.TrackingPermission;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImageUploader {

	/**
	 * Single shared instance; the private constructor keeps callers from creating others.
	 */
	public static final ImageUploader instance = new ImageUploader();

	private ImageUploader() {
	}

	/**
	 * For any type other than WELDEVIK_AIR_VIDEO the completion runs at once and nothing is
	 * uploaded. For that type a non-null R_id starts the upload, while a null one logs a native
	 * error and shows a failure alert. cancelable reaches each dialog twice, first negated and
	 * then as given.
	 */
	public final void uploadPrintHistory(
			Context context,
			Integer R_id,
			VideoStatus printHistoryType,
			boolean cancelable,
			boolean flag,
			int intValue,
			String uploadId,
			Function0 completion
	) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(printHistoryType, "printHistoryType");
		Intrinsics.checkNotNullParameter(completion, "completion");

		if (printHistoryType == VideoStatus.WELDEVIK_AIR_VIDEO) {
			if (R_id != null) {
				// The completion is wrapped so the listener's callbacks can run it as a
				// Unit-returning Kotlin function.
				instance.startUpload(context, R_id,
						printHistoryType,
						cancelable, flag, intValue, uploadId, new CompletionWrapper(completion));
			}

			// Without a row id no uploader can be built, so the alert text is upload_Failed
			// followed by the table reference error code in parentheses.
			if (R_id == null) {
				// Log analytics
				AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
				analyticsTracker.logNativeError(
						AnalyticsEvent.WELDEVIK_AIR_VIDEO_TABLE_REF_ID_NULL.getCode(),
						"Weldevik air video ref id of room database null. Uploading failed"
				);

				// Show alert
				DialogHelper.INSTANCE.showUploadAlert(
						context,
						context.getString(R.string.upload_Failed) +
								"(" + ErrorCode.INVALID_TABLE_REF_ID.getCode() + ")",
						new UploadFailedCallback(completion),
						!cancelable,
						cancelable
				);
			}
		} else {
			completion.invoke();
		}
	}

	/**
	 * Runs the completion when the failed-upload alert calls back, returning Unit as Function0
	 * requires.
	 */
	static final class UploadFailedCallback extends Lambda implements Function0 {
		final Function0 completion;

		UploadFailedCallback(Function0 completion) {
			super(0);
			this.completion = completion;
		}

		@Override
		public Object invoke() {
			complete();
			return Unit.INSTANCE;
		}

		public final void complete() {
			completion.invoke();
		}
	}

	/**
	 * Runs the completion when the no-internet alert calls back.
	 */
	static final class InternetErrorCallback extends Lambda implements Function0 {
		final Function0 completion;

		InternetErrorCallback(Function0 completion) {
			super(0);
			this.completion = completion;
		}

		@Override
		public Object invoke() {
			complete();
			return Unit.INSTANCE;
		}

		public final void complete() {
			completion.invoke();
		}
	}


	/**
	 * Passes the upload completion on to the listener in the Lambda form it expects.
	 */
	static final class CompletionWrapper extends Lambda implements Function0 {
		final Function0 completion;

		CompletionWrapper(Function0 completion) {
			super(0);
			this.completion = completion;
		}

		@Override
		public Object invoke() {
			complete();
			return Unit.INSTANCE;
		}

		public final void complete() {
			completion.invoke();
		}
	}



	/**
	 * The id given here is stored by the listener as historyId and later sent with failure
	 * analytics. The network is checked before start, so offline the uploader is built but never
	 * started, and only the no-internet alert is shown.
	 */
	private void startUpload(final Context context, int printer_Id, VideoStatus printHistoryType, final boolean cancelable, boolean flag, final int id, final String uploadId, final Function0 completion) {
		AirUploader uploader = new AirUploader.Builder(context, printer_Id, flag, null, 8, null).setCallback(new UploadListener(context, cancelable, uploadId, completion,id)).setPrintType(printHistoryType).build();
		if (app.image.AppUtils.INSTANCE.isNetworkAvailable(context)) {
			uploader.start();
		} else {
			DialogHelper.INSTANCE.showUploadAlert(context, context.getString(R.string.no_internet_error) + "(" + ErrorCode.APP_NO_INTERNET_ERROR.getCode() + ")", new InternetErrorCallback(completion), !cancelable, cancelable);
		}
	}

	public static final class UploadListener implements AirUploader.UploadCallback {
		final Context context;
		final boolean cancelable;
		final String uploadId;
		final Function0 completion;
		final int historyId;

		UploadListener(Context context, boolean cancelable, String uploadId, Function0 completion,int historyId) {
			this.context = context;
			this.cancelable = cancelable;
			this.uploadId = uploadId;
			this.completion = completion;
			this.historyId=historyId;
		}

		@Override
		public void onSuccess() {
			String string = context.getString(R.string.upload_success);
			Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.upload_success)");
			DialogHelper.INSTANCE.showUploadAlert(context, string, new SuccessTracker(uploadId, completion), !cancelable, cancelable);
		}

		@Override
		public void onProgress(int errorCode) {
			int errorCode2;
			int errorRes;
			String string;
			// Without a connection the no-internet error replaces the reported code
			if (!app.image.AppUtils.INSTANCE.isNetworkAvailable(context)) {
				errorRes = R.string.no_internet_error;
				errorCode2 = ErrorCode.APP_NO_INTERNET_ERROR.getCode();
				string = context.getString(errorRes);
				Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.no_internet_error)");
			} else {
				errorRes = R.string.upload_Failed;
				errorCode2 = errorCode;
				string = context.getString(errorRes);
				Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.upload_Failed)");
			}
			// With a network and a reported code of 42, the alert reads the upload_Failed text
			// followed by "(42)". The same code goes to FailureTracker, so analytics always
			// matches what the user saw.
			String str = string + "(" + errorCode2 + ")";
			DialogHelper.INSTANCE.showUploadAlert(context, str, new FailureTracker(historyId, errorCode2, completion), !cancelable, cancelable);
		}

		// Logs the failed upload, then runs the completion
		final class FailureTracker extends Lambda implements  Function0 {
			final Function0 completion;
			final int errorCode;
			final int historyId;

			FailureTracker(int id, int errorCode, Function0 completion) {
				super(0);
				this.historyId = id;
				this.errorCode = errorCode;
				this.completion = completion;
			}

			/**
			 * Region comes from application preferences at call time, not from when the listener
			 * was built; the code is logged as a string.
			 */
			public final void trackFailure() {
				Region2 region2 = WeldevikApplication.Companion.getPreferences().getRegion();
				AnalyticsLogger instance = AnalyticsLogger.getInstance();
				instance.logUploadFailure(PrintFeature.WELDEVIK_AIR, region2, historyId, String.valueOf(errorCode));
				// Completion runs only after the failure is logged.
				this.completion.invoke();
			}

			@Override
			public Object invoke() {
				trackFailure();
				return Unit.INSTANCE;
			}
		}

		// Logs the successful upload, then runs the completion
		final class SuccessTracker extends Lambda implements Function0 {

			final Function0 completion;
			final String uploadId;

			SuccessTracker(String uploadId, Function0 completion) {
				super(0);
				this.uploadId = uploadId;
				this.completion = completion;
			}

			public final void trackSuccess() {

				WeldevikApplication.Companion companion = WeldevikApplication.Companion;
				// Tracking consent is read from preferences on each call and mapped to ALLOW or
				// NOT_ALLOW before being logged with the upload id, region and a fixed 0.
				TrackingPermission trackingPermission = companion.getPreferences().isTrackingAllowed() ? TrackingPermission.ALLOW : TrackingPermission.NOT_ALLOW;
				Region2 region2 = companion.getPreferences().getRegion();
				AnalyticsLogger.getInstance().logWeldevikAirUploadSuccess(uploadId, region2, trackingPermission, 0);
				completion.invoke();
			}

			@Override
			public Object invoke() {
				trackSuccess();
				return Unit.INSTANCE;
			}
		}
	}
}
