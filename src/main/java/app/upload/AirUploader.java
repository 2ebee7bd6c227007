/*
 * Uploads one saved history record's video and image to the cloud and reports the outcome through
 * an optional callback. start() shows a progress dialog, picks a printer name, builds the image
 * and video request models with file checksums, and then asks the server for upload URLs, retrying
 * communication errors. The video file is sent first and its status reported, then the image file
 * and its status; the video fills the bar from 0 to 90 and the image from 90 to 100. Per-file
 * uploaded flags stored in the database let a later run skip finished parts. Any failure dismisses
 * the dialog and passes a code to UploadCallback.onProgress.
 */
package app.upload;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.analytics.AnalyticsTracker;
import app.callback.ResponseCallback;
import app.callback.ResponseErrorCallback;
import app.event.EventBus;
import app.event.FlagEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;
import app.history.entity.WeldevikAirVideoEntity;
import app.image.ApiResultCode;
import app.image.AppUtils;
import app.image.ChecksumUtils;
import app.image.CameraColor;
import app.image.ErrorCode;
import app.image.WeldevikAccessService;
import app.image.VideoStatus;
import app.weldevik.state.EnableState;
import app.weldevik.state.UploadStatus;
import app.cydaro.CloudApiClient;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import app.log.LogHub;
import kotlin.math.MathKt;

import com.bumptech.glide.Glide;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirImageUploadRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirVideoUploadRequestModel;
import com.elsadex.instaxbod.api.responsemodel.GetUploadUrlsResponseModel;
import com.elsadex.instaxbod.api.responsemodel.WeldevikAirUploadUrlModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxminiLink.R;

import java.io.File;

/**
 * Uploader class for Weldevik Air Video and Image upload
 */
public final class AirUploader {
	/**
	 * Copies the builder's settings and looks up the history entity once, by the printer id used
	 * as the row key. Every later uploaded-flag check reads this same object, and it is null when
	 * no row matches, which makes start() report DATA_UPLOAD_INFO_NULL.
	 */
	public AirUploader(Builder builder) {
		Intrinsics.checkNotNullParameter(builder, "builder");
		this.builder = builder;
        this.deviceId = builder.getPrinterId();
	    this.callback = builder.getCallback();
		this.context = builder.getContext();
	    this.printHistoryType = builder.getPrintType();
	    // The dialog is created here but only shown by start(), so building an uploader has no
	    // visible effect.
	    this.progressDialog = DialogHelper.INSTANCE.createVideoUploadDialog(context);
		this.printHistoryItem = WeldevikApplication.Companion.getDatabaseObject().iconDao().findById(deviceId);
	}

	/**
	 * Collects the settings for one upload. The callback is optional: if it stays unset, successes
	 * and errors are still handled but nobody is notified.
	 */
	public static final class Builder {
		private final int printerId;
		private UploadCallback callback;
		private Context context;
	    private VideoStatus printType;
		private boolean forceUpload;

		public Builder(Context context, int printerId, boolean forceUpload, VideoStatus printHistoryType) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(printHistoryType, "printHistoryType");
			this.context = context;
			this.printerId = printerId;
		    this.forceUpload = forceUpload;
			this.printType = printHistoryType;
		}

		// Bits 4 and 8 of defaultsMask select the default forceUpload and print type
		public Builder(Context context, int printerId, boolean forceUpload, VideoStatus printHistoryType, int defaultsMask, DefaultConstructorMarker defaultValueMarker) {
			// The marker argument is ignored. For example, mask 12 gives forceUpload false and
			// type WELDEVIK_AIR_VIDEO whatever was passed, while mask 4 resets only forceUpload
			// and keeps the given type.
			this(context, printerId, (defaultsMask & 4) != 0 ? false : forceUpload,
				(defaultsMask & 8) != 0 ? VideoStatus.WELDEVIK_AIR_VIDEO : printHistoryType);
		}

		/**
		 * Returns the same builder for chaining; a second call replaces the earlier callback.
		 */
		public final Builder setCallback(UploadCallback callBack) {
			Intrinsics.checkNotNullParameter(callBack, "callBack");
			this.callback = callBack;
			return this;
		}

        public final Builder setPrintType(VideoStatus printType) {
            Intrinsics.checkNotNullParameter(printType, "printType");
            this.printType = printType;
            return this;
        }

		/**
		 * Each call makes a new uploader, with its own database lookup and its own dialog.
		 */
		public final AirUploader build() {
			return new AirUploader(this);
		}

	    public final boolean isForceUpload() {
		    return this.forceUpload;
	    }

	    public final int getPrinterId() {
		    return this.printerId;
	    }

	    public final Context getContext() {
		    return this.context;
	    }

	    public final VideoStatus getPrintType() {
		    return this.printType;
	    }

	    public final UploadCallback getCallback() {
		    return this.callback;
	    }

	}

	/**
	 * Has no members; the public constructor only forwards to the private one, and the single
	 * instance is held in the Companion field.
	 */
	public static final class Companion  {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * onSuccess runs on the main thread after both files and both status reports succeed.
	 * onProgress is called only on failure, with an ErrorCode value, a failed API result code or
	 * the raw server status.
	 */
	public interface UploadCallback {
		void onSuccess();
		void onProgress(int errorCode);
	}

	/**
	 * Immutable pair of the image and video files taken from the history entity; equality, hashing
	 * and text all use both files.
	 */
	public static final class UploadFiles {
        private final File imageFile;

        private final File videoFile;

		public UploadFiles(File imageFile, File videoFile) {
			Intrinsics.checkNotNullParameter(imageFile, "imageFile");
			Intrinsics.checkNotNullParameter(videoFile, "videoFile");
            this.imageFile = imageFile;
			this.videoFile = videoFile;
		}

		public final File getImageFile() {
			return this.imageFile;
		}

		public final File getVideoFile() {
			return this.videoFile;
		}

		@Override
		public String toString() {
			return "AirUploadFiles(imageFile=" + this.imageFile + ", videoFile=" + this.videoFile + ")";
		}

		@Override
		public int hashCode() {
			// Combines the two hashes with the factor 31, so two pairs that are equal by equals()
			// always hash the same.
			return this.imageFile.hashCode() * 31 + this.videoFile.hashCode();
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			} else if (!(other instanceof UploadFiles)) {
				return false;
			} else {
				UploadFiles it = (UploadFiles) other;
				if (!Intrinsics.areEqual(this.imageFile, it.imageFile)) {
					return false;
				} else if (!Intrinsics.areEqual(this.videoFile, it.videoFile)) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	public static final Companion Companion = new Companion(null);
    /**
     * Kept so start() and onUploadFinished() can read isForceUpload.
     */
    private final Builder builder;
	private UploadCallback callback;
	private Context context;
	private final WeldevikAirVideoEntity printHistoryItem;
	/**
	 * Row key for every DAO read and write in this class.
	 */
	private int deviceId;
    private final VideoStatus printHistoryType;
	private Dialog progressDialog;

	/**
	 * The dialog is shown before any work, so each error path can close it through notifyError. A
	 * forced upload reuses the printer name stored by an earlier run, falling back to "unknown".
	 * Otherwise the connected printer's color is turned into a slug and saved, so later forced
	 * uploads can use it.
	 */
	public final void start() {
		showProgress();
		String printerName;
		if (builder.isForceUpload()) {
			printerName = getPrinterName();
		} else {
			printerName = CameraColor.names.toSlug(WeldevikAccessService.Companion.getInstance().getPrinterColor());
			saveLastPrinterName(printerName);
		}
		// The callback passes the built request models on to uploadWithUrls. The whole chain
		// therefore starts only if preparation succeeds.
		prepareUploadRequests(printerName, new AirUploader.UploadRequestCallback(this));
	}

	/**
	 * Checks the entity, computes the checksums and hands the models and files to onReady on the
	 * calling thread. A missing entity, or an empty uid, image path or video path, ends with
	 * DATA_UPLOAD_INFO_NULL. A null checksum for either file ends with CHECKSUM_CREATION_FAILED.
	 */
	private final void prepareUploadRequests(String printerName, Function3 onReady) {
		if (printHistoryItem != null) {
            String uid = printHistoryItem.getVideoUid();
			String imagePath = printHistoryItem.getImagePathWithoutQRCode();
			String videoData = printHistoryItem.getSavedVideoPath();

            if (!(uid == null || uid.length() == 0) &&
				!(imagePath == null || imagePath.length() == 0) &&
				!(videoData == null || videoData.length() == 0)) {
				File imageFile = new File(printHistoryItem.getImagePathWithoutQRCode());
				File videoFile = new File(printHistoryItem.getSavedVideoPath());
				// The video checksum is computed first; if it fails, the image file is never read.
				String videoChecksum = ChecksumUtils.INSTANCE.calculateChecksum(videoFile, true);
                if(videoChecksum != null) {
	                String imageChecksum = ChecksumUtils.INSTANCE.calculateChecksum(imageFile, true);
                    if(imageChecksum != null) {
	                    WeldevikAirImageUploadRequestModel weldevikAirImageUploadRequestModel =
		                    new WeldevikAirImageUploadRequestModel(imageChecksum, uid);

	                    // A null device info or firmware value is sent as an empty string, and a
	                    // null password is replaced by a fixed default before it is hashed. The
	                    // download flag is sent as an int.
	                    String deviceInfo = printHistoryItem.getDeviceInfo();
	                    String firmwareVersion = printHistoryItem.getFirmwareVersion();
	                    String chinaPassword = printHistoryItem.getChinaPassword();
	                    WeldevikAirVideoUploadRequestModel weldevikAirVideoUploadRequestModel =
		                    new WeldevikAirVideoUploadRequestModel("Android_5.8.1", printerName,
			                    deviceInfo == null ? "" : deviceInfo, videoChecksum,
			                    firmwareVersion == null ? "" : firmwareVersion, AppUtils.INSTANCE.
												      hashPassword(chinaPassword == null ? "0000" : chinaPassword), 2,
			                    printHistoryItem.getVideoUid(), AppUtils.INSTANCE.booleanToInt(printHistoryItem.isDownloadEnabled()));
	                    onReady.invoke(weldevikAirImageUploadRequestModel, weldevikAirVideoUploadRequestModel, new UploadFiles(imageFile, videoFile));
                    }else {
	                    notifyError(ErrorCode.CHECKSUM_CREATION_FAILED.getCode());
                    }
                }else {
					notifyError(ErrorCode.CHECKSUM_CREATION_FAILED.getCode());
                }
				// Without this return, a handled path, whether success or checksum failure, would
				// fall through and also report DATA_UPLOAD_INFO_NULL.
				return;
			}
		}
		notifyError(ErrorCode.DATA_UPLOAD_INFO_NULL.getCode());
	}

	/**
	 * Requests URLs for the video's uid and the model's printer id. UploadUrlCallback then carries
	 * the files and both models into the upload chain.
	 */
	private final void uploadWithUrls(final WeldevikAirImageUploadRequestModel imageUploadRequestModel, final WeldevikAirVideoUploadRequestModel videoUploadRequestModel, final UploadFiles uploadFiles) {
		requestUploadUrls(videoUploadRequestModel.getUid(), videoUploadRequestModel.getPrinterId(),
			new UploadUrlCallback(this, uploadFiles, videoUploadRequestModel, imageUploadRequestModel));
	}

    /**
     * A fresh counter per URL request gives that request its own retry budget.
     */
    private final void requestUploadUrls(String uid, String deviceId, Function1 callback) {
        final Ref.IntRef retryCount = new Ref.IntRef();
		setProgress(0);
		fetchUploadUrls( this, uid, deviceId, retryCount, callback);
	}

	/**
	 * Closes the dialog, notifies the callback and sends two analytics events: upload success, and
	 * whether download is enabled. When the entity is null, fromBoolean receives null instead of a
	 * flag.
	 */
	private static final void notifyUploadSuccess(AirUploader uploader) {
		Intrinsics.checkNotNullParameter(uploader, "this$0");
		uploader.dismissProgress();
		UploadCallback uploadCallback = uploader.callback;
		if (uploadCallback != null) {
            uploadCallback.onSuccess();
		}
		AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
		AnalyticsTracker.trackEventDefaults(tracker, UploadStatus.UPLOAD_SUCCESS.getCategory(), UploadStatus.UPLOAD_SUCCESS.getKey(), null, 4, null);
		UploadStatus event = UploadStatus.UPLOAD_DOWNLOAD_STATUS;
		WeldevikAirVideoEntity item = uploader.printHistoryItem;
		String trackEvent = EnableState.companion.fromBoolean(item != null ? item.isDownloadEnabled() : null).getKey();
		tracker.trackEvent(event.getCategory(), event.getKey(), trackEvent);
	}

	/**
	 * Only dismisses a dialog that is showing, so repeated calls or a dialog never shown are
	 * harmless.
	 */
	private final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The single end point for every failure in the chain; the dialog is closed before the
	 * callback runs.
	 */
	private final void notifyError(int code) {
		dismissProgress();
		if (this.callback != null) {
            this.callback.onProgress(code);
		}
	}

	/**
	 * Static bridge so the nested and anonymous callback classes can report errors.
	 */
	public static final void notifyErrorFor(AirUploader airUploader, int code) {
		airUploader.notifyError(code);
	}

	/**
	 * Forced uploads also post FlagEvent(true) on the EventBus. Success is delivered 500 ms later
	 * on the main looper, so the callback runs on the main thread whichever thread finished the
	 * upload, and the bar has already been set to 100.
	 */
	private final void onUploadFinished() {
		setProgress(100);
	    if (this.builder.isForceUpload()) {
			EventBus eventBus = EventBus.INSTANCE;
			FlagEvent event = new FlagEvent(true);
			eventBus.post(event);
	    }

		new Handler(Looper.getMainLooper())
			.postDelayed(() -> notifyUploadSuccess(this),  500L);
	}

	/**
	 * The bar is looked up on each call and only ever moves forward. For example, with the bar at
	 * 45 a call with 30 is ignored, 45 or 60 is applied, and 101 is always ignored. With no dialog
	 * or no bar, nothing happens.
	 */
	private final void setProgress(int progress) {
		ProgressBar progressBar = progressDialog != null ? (ProgressBar) progressDialog.findViewById(R.id.videoUploadProgressBar) : null;
		int currentProgress = progressBar != null ?progressBar.getProgress():0;
		if (currentProgress <= progress && progress < 101) {
			if (progressBar != null) {
                progressBar.setProgress(progress);
			}
		}
	}

	/**
	 * Written into the printer color column; getPrinterName reads it back on forced uploads.
	 */
	private final void saveLastPrinterName(String printerName) {
		WeldevikApplication.Companion.getDatabaseObject().iconDao().setPrinterColor(deviceId, printerName);
	}

	/**
	 * Both status reports, image and video, store their response data through setExpiryDate, so
	 * the later report's data is the one that remains.
	 */
	private final void saveResponseData(String responseData) {
		WeldevikApplication.Companion.getDatabaseObject().iconDao().setExpiryDate(deviceId, responseData);
	}

	public static final void saveResponseDataFor(AirUploader airUploader, String responseData) {
		airUploader.saveResponseData(responseData);
	}

	/**
	 * These persisted flags are what a later uploader reads through isVideoUploaded and
	 * isImageUploaded to skip a part that already finished.
	 */
	private final void updateUploadFlag(boolean isImageUpload) {
		if (isImageUpload) {
			WeldevikApplication.Companion.getDatabaseObject().iconDao().setImageUploaded(deviceId, true);
		} else {
			WeldevikApplication.Companion.getDatabaseObject().iconDao().setVideoUploaded(deviceId, true);
		}
	}

	/**
	 * Guarded so a second start() does not show the dialog again. The animated upload GIF is
	 * loaded into the dialog's image view.
	 */
	private final void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			Glide.with(context).asGif().load(R.drawable.uploadimage)
				.into((ImageView) progressDialog.findViewById(R.id.imgVideoProgress));
		}
	}


	/**
	 * Static entry so the response callback can call fetchUploadUrls again when it retries.
	 */
	public static final void fetchUploadUrlsFor(final AirUploader airUploader, final String uid, final String printerId, final Ref.IntRef retryCount, final Function1 callback) {
		fetchUploadUrls( airUploader, uid, printerId, retryCount, callback);
	}

	/**
	 * Sends one URL request, and the nested callback decides what follows. OK with a URL model
	 * continues the chain, while OK with no model reports DATA_UPLOAD_URL_NULL.
	 * SERVER_COMMUNICATION_ERROR retries with the same counter, and any other status is reported
	 * as the error code.
	 */
	private static final void fetchUploadUrls(AirUploader uploader, String videoUid, String deviceId, Ref.IntRef pRetryCount, final Function1 callback) {
		final AirUploader uploader2  = uploader;
		final Ref.IntRef pRetryCount2  = pRetryCount;
		final String videoUid2 = videoUid;
		final String deviceId2 = deviceId;
		final class UploadUrlsResponseCallback extends Lambda implements Function1 {
			UploadUrlsResponseCallback() {
				super(1);
			}

			@Override
			public Object invoke(Object p1) {
				onResponse((GetUploadUrlsResponseModel) p1);
				return Unit.INSTANCE;
			}

			public final void onResponse(GetUploadUrlsResponseModel serverResponse) {
				Intrinsics.checkNotNullParameter(serverResponse, "serverResponse");
				int statusCode = serverResponse.getStatus();
				if (statusCode == ApiResultCode.OK.getCode()) {
					WeldevikAirUploadUrlModel listOfUrl = serverResponse.getWeldevikAirUploadUrlModel();
					if (listOfUrl != null) {
						callback.invoke(listOfUrl);
					}
					if (listOfUrl == null) {
						notifyErrorFor(uploader2,ErrorCode.DATA_UPLOAD_URL_NULL.getCode());
					}
				} else if (statusCode == ErrorCode.SERVER_COMMUNICATION_ERROR.getCode()) {
					Ref.IntRef retryCount = pRetryCount2;
					// The counter is shared across retries and incremented before the check. The
					// first and second failures give counts 1 and 2 and retry, and the third gives
					// 3 and reports the status. That is at most three attempts in all.
					if (++retryCount.element <= 2) {
						fetchUploadUrlsFor( uploader2, videoUid2, deviceId2, retryCount, callback);
					} else {
						notifyErrorFor(uploader2,serverResponse.getStatus());
					}
				}
				else {
					notifyErrorFor(uploader2,serverResponse.getStatus());
				}
			}
		}
		final Function1 callback2 = new UploadUrlsResponseCallback();
		CloudApiClient.Companion.getInstance().getWeldevikAirVideoUploadUrls(uploader.context, videoUid, deviceId, callback2);
	}


	/**
	 * Tells the server that the image file arrived. Only an OK result saves the response data, if
	 * any, sets the image-uploaded flag and runs onDone; anything else reports respCode.
	 */
	private final void uploadImage(WeldevikAirImageUploadRequestModel imageUploadRequestModel, final Function0 onDone) {
		CloudApiClient.Companion.getInstance().updateWeldevikAirImageUploadStatus(context, imageUploadRequestModel, new ResponseCallback() {
			@Override
			public void onCompleted(int respCode, ServerResponseModel response) {
				if (respCode == ApiResultCode.OK.getCode()) {
					String responseData = null;
					if (response != null) {
                        responseData = response.getResponseData();
					}
					if (responseData != null) {
                        saveResponseDataFor(AirUploader.this, responseData);
					}
					updateUploadFlagFor(AirUploader.this, true);
					onDone.invoke();
				} else {
					notifyErrorFor(AirUploader.this, respCode);
				}
			}

		});
	}

    /**
     * Uploads the image file to the given URL. On OK it reports the image status through
     * uploadImage, then sets progress to 100 and runs onDone. Communication errors retry with the
     * shared counter, allowing two retries as in fetchUploadUrls. Other codes are reported as
     * errors.
     */
    private static final void uploadImageWithRetry(final  String uploadUrl,final  File imageFile, final AirUploader airUploader, final  WeldevikAirImageUploadRequestModel imageUploadRequestModel, final Ref.IntRef retryCount, final Function0 onDone) {
		CloudApiClient.Companion.getInstance().uploadFile(uploadUrl, imageFile, new ResponseErrorCallback() {
			@Override
			public void onCompleted(int errorCode, ServerResponseModel response) {
				if (errorCode == ApiResultCode.OK.getCode()) {
					final class ImageUploadAction extends Lambda implements Function0 {
						ImageUploadAction(){
							super(0);
						}
						@Override
						public Object invoke() {
							onImageUploaded();
							return Unit.INSTANCE;
						}

						public final void onImageUploaded() {
							setProgressFor(airUploader, 100);
							onDone.invoke();
						}
					}
					uploadImageFor(airUploader, imageUploadRequestModel, new ImageUploadAction());
				} else if (errorCode == ErrorCode.SERVER_COMMUNICATION_ERROR.getCode()) {
	                Ref.IntRef count = retryCount;
					if (++count.element <= 2) {
						uploadImageWithRetryFor( uploadUrl,  imageFile,  airUploader,  imageUploadRequestModel,  count,  onDone);
					} else {
						notifyErrorFor(airUploader, errorCode);
					}
				} else {
					notifyErrorFor(airUploader, errorCode);
				}
			}

			// Image upload covers the progress range from 90 to 100
			@Override
			public void onError(int progress) {
				// For example, 50 percent of the image maps to 90 + 5 = 95, and 100 percent maps
				// to 100.
				setProgressFor(airUploader, MathKt.roundToInt(90 + (progress / 100.0F) * 10));
			}
		});
	}

	public static final void uploadImageWithRetryFor(final String uploadUrl, final File imageFile, final AirUploader airUploader, final WeldevikAirImageUploadRequestModel imageUploadRequestModel, final Ref.IntRef retryCount, final Function0 onDone) {
		uploadImageWithRetry(uploadUrl, imageFile, airUploader, imageUploadRequestModel, retryCount, onDone);
	}

	/**
	 * Same as uploadImage for the video status report, except that it sets the video-uploaded
	 * flag.
	 */
	private final void uploadVideo(final WeldevikAirVideoUploadRequestModel videoUploadRequestModel, final Function0 onDone) {
		CloudApiClient.Companion.getInstance().updateWeldevikAirVideoUploadStatus(context, videoUploadRequestModel, new ResponseCallback() {
			@Override
			public void onCompleted(int respCode, ServerResponseModel response) {
				if (respCode == ApiResultCode.OK.getCode()) {
					String responseData = null;
					if (response != null) {
						responseData = response.getResponseData();
					}
					if (responseData != null) {
                        saveResponseDataFor(AirUploader.this, responseData);
					}
                    updateUploadFlagFor(AirUploader.this, false);
					onDone.invoke();
				} else {
					notifyErrorFor(AirUploader.this, respCode);
				}
			}

		});
	}

	/**
	 * Logs the uid and starts with a fresh counter, so the video's retries do not use up the
	 * image's.
	 */
	private final void startVideoUpload(String uploadUrl, WeldevikAirVideoUploadRequestModel videoUploadRequestModel, File videoFile, Function0 onDone) {
		LogHub.instance.logInfo("Video start to upload for id " + videoUploadRequestModel.getUid());
		uploadVideoWithRetry(uploadUrl, videoFile, this, videoUploadRequestModel, new Ref.IntRef(), onDone);
	}

    /**
     * Uploads the video file. On OK it reports the video status, then sets progress to 90 and runs
     * onDone, which leads to the image step. The retry and error rules match uploadImageWithRetry.
     */
    private static final void uploadVideoWithRetry(final String uploadUrl, final File videoFile, final AirUploader pUploadParams,
                                                   final WeldevikAirVideoUploadRequestModel pVideoReqModel,
                                                   final Ref.IntRef retryCount, final Function0 onDone){
		CloudApiClient.Companion.getInstance().uploadFile(uploadUrl, videoFile, new ResponseErrorCallback() {
		    // Video upload covers the progress range from 0 to 90
		    @Override
		    public void onError(int progress) {
				// Scales the video's share to 90: 50 percent gives 45, and 100 percent gives 90,
				// where the image range starts.
				setProgressFor(pUploadParams, MathKt.roundToInt((progress / 100.0F) * 90));
		    }

		    @Override
		    public void onCompleted(int errorCode, ServerResponseModel response) {
			    if (errorCode == ApiResultCode.OK.getCode() ) {
                    final class VideoUploadAction extends Lambda implements Function0 {
                        VideoUploadAction(){
                            super(0);
                        }
                        @Override
                        public Object invoke() {
                            onVideoUploaded();
                            return Unit.INSTANCE;
                        }

                        public final void onVideoUploaded() {
                            setProgressFor(pUploadParams, 90);
                            onDone.invoke();
                        }
                    }
				    uploadVideoFor(pUploadParams, pVideoReqModel, new VideoUploadAction());
			    }  else if (errorCode == ErrorCode.SERVER_COMMUNICATION_ERROR.getCode()) {
                    Ref.IntRef count = retryCount;
				    if (++count.element <= 2) {
					    uploadVideoWithRetryFor( uploadUrl,  videoFile,  pUploadParams,  pVideoReqModel,  count,  onDone);
				    } else {
					    notifyErrorFor( pUploadParams, errorCode);
				    }
				} else {
					notifyErrorFor( pUploadParams, errorCode);
				}

		    }
	    });
	}

	public static final void uploadVideoWithRetryFor(String uploadUrl, File videoFile, AirUploader airUploader,
	                                                 WeldevikAirVideoUploadRequestModel videoReqModel,
	                                                 Ref.IntRef retryCount, Function0 onDone) {
		uploadVideoWithRetry(uploadUrl, videoFile, airUploader, videoReqModel, retryCount, onDone);
	}

	/**
	 * Static bridges like this one let the nested callback classes reach the uploader's private
	 * methods.
	 */
	public static final void setProgressFor(AirUploader airUploader, int progress) {
		airUploader.setProgress(progress);
	}

	public static final void startImageUploadFor(AirUploader airUploader, String uploadUrl, WeldevikAirImageUploadRequestModel imageUploadRequestModel, File imageFile, Function0 onDone) {
		airUploader.startImageUpload(uploadUrl, imageUploadRequestModel, imageFile, onDone);
	}

    public static final void uploadVideoFor(AirUploader airUploader, WeldevikAirVideoUploadRequestModel videoUploadRequestModel, Function0 onDone) {
		airUploader.uploadVideo(videoUploadRequestModel, onDone);
	}

	public static final void uploadImageFor(AirUploader airUploader, WeldevikAirImageUploadRequestModel imageUploadRequestModel, Function0 onDone) {
		airUploader.uploadImage(imageUploadRequestModel, onDone);
	}

    public static final void uploadWithUrlsFor(AirUploader airUploader, WeldevikAirImageUploadRequestModel imageUploadRequestModel, WeldevikAirVideoUploadRequestModel videoUploadRequestModel, UploadFiles uploadFiles) {
		airUploader.uploadWithUrls(imageUploadRequestModel, videoUploadRequestModel, uploadFiles);
	}

    /**
     * Logs the uid and starts the image upload with its own fresh counter.
     */
    private final void startImageUpload(final String uploadUrl, final WeldevikAirImageUploadRequestModel imageUploadRequestModel, final File imageFile, final Function0 onDone) {
        LogHub.instance.logInfo("Image start to upload for id " + imageUploadRequestModel.getUid());
        uploadImageWithRetry(uploadUrl, imageFile, this, imageUploadRequestModel, new Ref.IntRef(), onDone);
	}

	/**
	 * Adapts the three-argument callback from prepareUploadRequests. The casts assume the order
	 * image model, video model, files, which is the order used at the single invoke call.
	 */
	private static final class UploadRequestCallback extends Lambda implements Function3 {

        private final AirUploader airUploader;

		UploadRequestCallback(AirUploader airUploader) {
			super(3);
			this.airUploader = airUploader;
		}
		
		@Override
		public Object invoke(Object o1, Object o2, Object o3) {
            onRequestsReady((WeldevikAirImageUploadRequestModel) o1, (WeldevikAirVideoUploadRequestModel) o2, (UploadFiles) o3);
			return Unit.INSTANCE;
		}

        public final void onRequestsReady(WeldevikAirImageUploadRequestModel imageUploadRequestModel,
			WeldevikAirVideoUploadRequestModel videoUploadRequestModel, UploadFiles uploadFiles) {
			Intrinsics.checkNotNullParameter(imageUploadRequestModel, "imageUploadRequestModel");
			Intrinsics.checkNotNullParameter(videoUploadRequestModel, "videoUploadRequestModel");
			Intrinsics.checkNotNullParameter(uploadFiles, "uploadFiles");
			uploadWithUrlsFor(airUploader, imageUploadRequestModel, videoUploadRequestModel, uploadFiles);
		}


	}

	/**
	 * Runs the upload sequence once URLs are known: video file, video status, image file, image
	 * status, then completeUpload. A step whose uploaded flag is already set on the entity is
	 * skipped.
	 */
	private static final class UploadUrlCallback extends Lambda implements Function1 {

        /**
         * Runs the image step. It is used both as the onDone after the video upload and directly
         * when the video was already uploaded, and it keeps the URL model so it can pick the image
         * URL.
         */
        final class ImageRetryCallback extends Lambda implements Function0 {

			private final WeldevikAirUploadUrlModel imageAndVideoUrlModel;

			ImageRetryCallback(WeldevikAirUploadUrlModel imageAndVideoUrlModel) {
				super(0);
				this.imageAndVideoUrlModel = imageAndVideoUrlModel;
			}
			@Override
			public Object invoke() {
                retryOrUpload();
				return Unit.INSTANCE;
			}
			/**
			 * If the image is already marked uploaded, it goes straight to completion. Otherwise
			 * it uploads the image, and ImageUploadComplete calls completeUpload after the status
			 * report.
			 */
			public final void retryOrUpload() {
                final class ImageUploadComplete extends Lambda implements Function0 {

                    ImageUploadComplete() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        onImageUploaded();
                        return Unit.INSTANCE;
                    }
                    public final void onImageUploaded() {
                        completeUpload(airUploader);
                    }
                }
				WeldevikAirVideoEntity parameterObject = getPrintHistoryItem(airUploader);
				// A null entity counts as not uploaded, so the image is sent.
				boolean isUploaded = parameterObject != null ? parameterObject.isImageUploaded(): false;
				if (isUploaded) {
					completeUpload(airUploader);
				} else {
					startImageUploadFor(airUploader, imageAndVideoUrlModel.getImageUrl(), imageUploadRequestModel, uploadFiles.getImageFile(), new ImageUploadComplete());
				}
			}
		}
		private final AirUploader airUploader;
        private final WeldevikAirVideoUploadRequestModel videoUploadRequestModel;
		private final UploadFiles uploadFiles;
		private final WeldevikAirImageUploadRequestModel imageUploadRequestModel;

		UploadUrlCallback(AirUploader airUploader, UploadFiles uploadFiles, WeldevikAirVideoUploadRequestModel videoUploadRequestModel, WeldevikAirImageUploadRequestModel imageUploadRequestModel) {
			super(1);
			this.airUploader = airUploader;
			this.uploadFiles = uploadFiles;
			this.videoUploadRequestModel = videoUploadRequestModel;
			this.imageUploadRequestModel = imageUploadRequestModel;
		}
		@Override
		public Object invoke(Object o) {
            onUrlReceived((WeldevikAirUploadUrlModel) o);
			return Unit.INSTANCE;
		}
		/**
		 * For example, on a rerun where only the video flag is set, progress jumps to 90 and the
		 * image fills 90 to 100. With neither flag set, both files are uploaded in order.
		 */
		public final void onUrlReceived(WeldevikAirUploadUrlModel imageAndVideoUrlModel) {
			Intrinsics.checkNotNullParameter(imageAndVideoUrlModel, "imageAndVideoUrlModel");
			WeldevikAirVideoEntity parameterObject = getPrintHistoryItem(airUploader);
			boolean isUploaded = parameterObject != null ? parameterObject.isVideoUploaded():false;
			if (isUploaded) {
				setProgressFor(airUploader, 90);
				new ImageRetryCallback(imageAndVideoUrlModel).retryOrUpload();
			} else {
                startVideoUploadFor(airUploader, imageAndVideoUrlModel.getVideoUrl(), videoUploadRequestModel, uploadFiles.getVideoFile(), new ImageRetryCallback(imageAndVideoUrlModel));
			}
		}

	}

	public static final void completeUpload(AirUploader airUploader) {
		airUploader.onUploadFinished();
	}

	/**
	 * Returns the entity read in the constructor, which may be null.
	 */
	public static final WeldevikAirVideoEntity getPrintHistoryItem(AirUploader uploader) {
		return uploader.printHistoryItem;
	}

	public static final void updateUploadFlagFor(AirUploader airUploader, boolean isImageUpload) {
		airUploader.updateUploadFlag(isImageUpload);
	}

	public static final void startVideoUploadFor(AirUploader airUploader, String uploadUrl,
	                                       WeldevikAirVideoUploadRequestModel videoUploadRequestModel,
	                                       File videoFile, Function0 onDone) {
		airUploader.startVideoUpload(uploadUrl, videoUploadRequestModel, videoFile, onDone);
	}

	/**
	 * Queries the database again instead of using printHistoryItem. It returns "unknown" when the
	 * row or its stored printer color is null.
	 */
	private final String getPrinterName() {
		WeldevikAirVideoEntity name = WeldevikApplication.Companion.getDatabaseObject().iconDao().findById(deviceId);
		if (name != null) {
			String printerName = name.getPrinterColor();
			if (printerName != null) {
				return printerName;
			}
		}
		return "unknown";
	}

}
