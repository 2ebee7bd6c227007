/*
 * Downloads a video and its thumbnail named in a deep link into the app's media folders, records
 * them in print history and reports the result through dialogs and a callback. startFromDeepLink
 * drives a chain of asynchronous steps: parseDeepLink reads and Base64-decodes the query
 * parameters and checks the region, checkAlreadySaved picks file names, downloadVideo and then
 * downloadImage fetch the files while filling one progress bar, saveToDatabase stores the paths,
 * and startDownload reports the download to the server before the success dialog. Later steps read
 * the shared cancelled flag and stop when it is set, and most failures go through
 * showDownloadError, which closes the progress dialog and shows the result dialog.
 */
package app.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxminiLink.R;

import analytics3.AnalyticsLogger;
import analytics3.PrintFeature;

import app.callback.ResponseCallback;
import app.callback.StringCallback;

import app.cydaro.CloudApiClient;

import app.network.FileDownloader;

import app.history.entity.WeldevikAirVideoEntity;
import app.history.entity.PrintHistory;
import app.history.entity.PrintHistoryEntitiesModel;

import repository.PrintHistoryRepository;

import app.res2.ResourceIds;

import app.image.ApiResultCode;
import app.image.AppUtils;
import app.image.ErrorCode;
import app.image.MediaSaver;
import app.image.Region2;
import app.image.VideoStatus;
import app.image.ViewExtensions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * The result dialog closes and the callback fires three seconds after a success or failure is
 * shown; the instance then stays marked cancelled until startFromDeepLink is called again, which
 * resets the flag and the progress bar.
 */
public final class VideoDownloader {
  public static final Companion companion = new Companion(null);

  /**
   * Holds the deep link URL, which parseDeepLink reads on each start.
   */
  private final Builder builder;

  Context context;

  /**
   * Built once in the constructor and reused on every start; its cancel button is wired there and
   * its bar is reset by startFromDeepLink.
   */
  private Dialog progressDialog;

  /**
   * Shared by success and failure: each path shows its own icon and texts before showing it.
   */
  private Dialog resultDialog;

  /**
   * May be null when the Builder had no callback set; every use checks for null.
   */
  private DownloadCallback callback;

  /**
   * Base name used both as the duplicate-lookup key in checkAlreadySaved and as the id stored with
   * the saved record, for example "abc_dl" for video id "abc", or "abc1234_dl" when the user saves
   * another copy.
   */
  private String downloadName;

  private String videoFileName;

  /**
   * Set from the uid query parameter before the URLs are decoded; it names the files and is sent
   * with analytics and the server download count.
   */
  private String videoId;

  /**
   * Set by the user's cancel, by a decode error and after each result is delivered; reset only by
   * startFromDeepLink. While true, pending download steps return without acting and
   * showDownloadError shows nothing unless the call is a user cancel.
   */
  private boolean cancelled;

  /**
   * Sent with each failure event in analytics.
   */
  private int sessionId;

  /**
   * Creates both dialogs up front from the builder's context, so the same dialog objects serve
   * every run; the context must be an Activity because the download callbacks cast it to post to
   * the UI thread.
   */
  public VideoDownloader(Builder builder) {
    Intrinsics.checkNotNullParameter(builder, "builder");
    this.builder = builder;
    context = builder.getContext();
    progressDialog = DialogHelper.INSTANCE.createVideoDownloadDialog(context);
    resultDialog = DialogHelper.INSTANCE.createVideoDownloadResultDialog(context);
    callback = builder.getCallback();

    // The cancel button forwards to cancelDownload and logs the cancel; cancelDownload does not
    // reach the running FileDownloader, it only sets the flag that later steps check.
    final VideoDownloader videoDownloader = VideoDownloader.this;
    ((Button) progressDialog.findViewById(ResourceIds.buttonCancel))
        .setOnClickListener(
            view -> {
              onCancelClicked(videoDownloader, view);
            });
  }

  /**
   * Called from the server response in startDownload after all files are saved; fills the "#{N}"
   * placeholder of the completion text with the given value, shows the success icon and schedules
   * the success callback three seconds later.
   */
  private final void showDownloadSuccess(String fileName) {
    dismissProgressDialog();
    ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
    ImageView view = (ImageView) resultDialog.findViewById(ResourceIds.imageDownloadSuccess);
    Intrinsics.checkNotNullExpressionValue(view, "resultDialog.imageDownloadSuccess");
    viewExtensions.show(view);
    ((TextView) resultDialog.findViewById(ResourceIds.textDownloadTitle))
        .setText(context.getString(R.string.download_complete_title));
    TextView view1 = (TextView) resultDialog.findViewById(ResourceIds.textDownloadContent);
    if (view1 != null) {
      String string = context.getString(R.string.download_complete_content);
      Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…ownload_complete_content)");
      view1.setText(StringsKt.replace(string, "#{N}", fileName, false));
    }
    resultDialog.show();
    showResultThenFinish(true);
  }

  final void showDownloadError(int errorCode, boolean manuallyCancelled, String msg) {
    dismissProgressDialog();
    ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
    ImageView view = (ImageView) resultDialog.findViewById(ResourceIds.imageDownloadFailed);
    Intrinsics.checkNotNullExpressionValue(view, "resultDialog.imageDownloadFailed");
    viewExtensions.show(view);

    // A user cancel shows the passed message as the title; this needs cancelled to be set before
    // the call, which cancelDownload does.
    if (manuallyCancelled && cancelled) {
      String message = msg;
      ((TextView) resultDialog.findViewById(ResourceIds.textDownloadTitle)).setText(message);
      resultDialog.show();
      showResultThenFinish(false);
    } else if (!cancelled) {
      String errorMessage =
          context.getString(R.string.download_error_content) + "(" + errorCode + ")";
      // A region mismatch gets its own text; otherwise, with no network, the shown code is
      // replaced by the no-internet code, while analytics still logs the original code. The msg
      // argument is not read on this path.
      if (errorCode == ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.getCode()) {
        errorMessage =
            context.getString(R.string.video_region_not_matching) + "(" + errorCode + ")";
      } else if (!AppUtils.INSTANCE.isNetworkAvailable(builder.getContext())) {
        errorMessage =
            context.getString(R.string.download_error_content)
                + "("
                + ErrorCode.APP_NO_INTERNET_ERROR.getCode()
                + ")";
      }

      // Logged for every shown non-cancel failure, before the dialog appears.
      Region2 region = WeldevikApplication.Companion.getPreferences().getRegion();
      AnalyticsLogger.getInstance()
          .logDownloadFailure(
              PrintFeature.WELDEVIK_AIR, region, sessionId, String.valueOf(errorCode));

      ((TextView) resultDialog.findViewById(ResourceIds.textDownloadTitle))
          .setText(context.getString(R.string.download_error_title));
      ((TextView) resultDialog.findViewById(ResourceIds.textDownloadContent)).setText(errorMessage);
      resultDialog.show();
      showResultThenFinish(false);
    }
  }

  /**
   * Runs last, after the files are saved and the record stored: tells the server the video was
   * downloaded, then turns its reply into the success dialog.
   */
  private final void startDownload() {
    CloudApiClient.Companion
        .getInstance()
        .updateDownloadCount(
            context,
            videoId,
            new ResponseCallback() {
              @Override
              public void onCompleted(int code, ServerResponseModel serverResponseModel) {
                CharSequence charSequence = null;
                if (serverResponseModel != null) {
                  charSequence = serverResponseModel.getResponseData();
                }
                // A null response and empty data both count as empty.
                boolean dataEmpty = charSequence == null || charSequence.length() == 0;
                // The response data fills the "#{N}" placeholder of the success text. A count
                // update with no data shows "1". Success is still shown, because the files
                // are already saved and recorded at this point.
                if (dataEmpty) {
                  charSequence = "1";
                }
                // A user cancel during the server call keeps the success dialog from appearing.
                if (!cancelled) {
                  showDownloadSuccess(String.valueOf(charSequence));
                }
              }
            });
  }

  /**
   * Moves the secondary progress of the bar only forward and only up to 100, then mirrors it as
   * text. Example: at 45, a report of 40 or 101 is ignored, while 50 sets the bar and shows "50%".
   * Because of this rule the bar must be reset to 0 before each run.
   */
  private final void updateProgress(int progress) {
    boolean valid = ((ProgressBar) progressDialog.findViewById(ResourceIds.progressDownload)).getSecondaryProgress() <= progress && progress < 101;
    if (valid) {
      ((ProgressBar) progressDialog.findViewById(ResourceIds.progressDownload)).setSecondaryProgress(progress);
      ((TextView) progressDialog.findViewById(ResourceIds.textDownloadPercent)).setText(progress + "%");
    }
  }

  /**
   * Static target of the cancel button's listener.
   */
  private static final void onCancelClicked(VideoDownloader videoDownloader, View view) {
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");
    videoDownloader.cancelDownload();
    AnalyticsLogger.getInstance().logDownloadCancel(PrintFeature.WELDEVIK_AIR);
  }

  /**
   * Chooses the file names for this run and calls completion with the image name first, then the
   * video name. For video id "abc" the defaults are "abc_dl.jpg" and "abc_dl.mp4"; if a record
   * with download name "abc_dl" already exists, the user is asked first and, on OK, the names gain
   * the current time in seconds, for example "abc1234_dl.jpg". Does nothing once the run is
   * cancelled.
   */
  private final void checkAlreadySaved(final Function2<? super String, ? super String, Unit> completion) {
    if (cancelled) {
      return;
    }

    // Seconds since the epoch, computed once so both files and the download name share the same
    // stamp.
    final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    downloadName = videoId + "_dl";
    final Ref.ObjectRef<String> videoFile = new Ref.ObjectRef<>();
    videoFile.element = videoId + "_dl.mp4";
    final Ref.ObjectRef<String> imageFile = new Ref.ObjectRef<>();
    imageFile.element = videoId + "_dl.jpg";
    videoFileName = videoId + timestamp + ".mp4";

    // The lookup runs on the calling thread and counts any id above 0 as an earlier save.
    boolean alreadySaved =
        WeldevikApplication.Companion.getDatabaseObject().iconDao().findIdByVideoUid(downloadName)
            > 0;
    if (alreadySaved) {
      DialogHelper.INSTANCE.showCustomizableDialog(
          context,
          receiver -> {
            AlertDialog.Builder dialogBuilder = receiver;
            dialogBuilder.setMessage(R.string.download_video_already_saved);

            // Saving again uses timestamped names so the earlier download is kept
            dialogBuilder.setPositiveButton(
                R.string.ok,
                (dialog, which) -> {
                  // These names replace the defaults held in the Ref boxes, which the lambda
                  // cannot reassign as plain locals.
                  videoFile.element = getVideoId(this) + timestamp + "_dl.mp4";
                  imageFile.element = getVideoId(this) + timestamp + "_dl.jpg";
                  setDownloadName(this, getVideoId(this) + timestamp + "_dl");
                  completion.invoke(imageFile.element, videoFile.element);
                });

            dialogBuilder.setNegativeButton(
                R.string.cancel,
                (dialog, which) -> {
                  // Declining ends the run through the failure callback without a result dialog;
                  // cancelled stays false.
                  dialog.dismiss();
                  DownloadCallback callback = getCallback(this);
                  if (callback != null) {
                    callback.onDownloadFailed();
                  }
                });
            return Unit.INSTANCE;
          });
    } else {
      // With no earlier record the default names are used without asking.
      completion.invoke(imageFile.element, videoFile.element);
    }
  }

  /**
   * Decodes a Base64 string given with the DEFAULT flag and reads the bytes as UTF-8 text.
   * Malformed input makes Base64.decode throw IllegalArgumentException, which this catch does not
   * take; the broader catch in parseDeepLink reports it as a download exception.
   */
  private final String decodeBase64(String encoded) {
    String decoded;
    try {
      // Keeps the checked exception catch below valid
      if (false) {
        throw (UnsupportedEncodingException) null;
      }
      byte[] bytes = Base64.decode(encoded, 0);
      Intrinsics.checkNotNullExpressionValue(bytes, "decode(this, Base64.DEFAULT)");

      decoded = new String(bytes, Charsets.UTF_8);
    } catch (UnsupportedEncodingException e) {
      // The error is shown before cancelled is set, since showDownloadError shows nothing for a
      // non-user error once the run is cancelled; the empty result then flows on and later steps
      // stop on the flag.
      e.printStackTrace();
      int errorCode = ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode();
      String errorMessage =
          context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode() + ")";
      showDownloadError(errorCode, false, errorMessage);
      cancelled = true;
      decoded = "";
    }
    return decoded;
  }

  /**
   * Compares canonical paths, so "..", "." and symbolic links are resolved before the check, and
   * an IOException counts as outside. The separator is appended so a sibling such as
   * "/data/videos2/x.mp4" does not pass for "/data/videos".
   */
  private static boolean isInsideDirectory(File directory, File file) {
    try {
      String basePath = directory.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Reported for file names whose resolved path leaves the target folder.
   */
  private final void showInvalidFileNameError() {
    int errorCode = ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode();
    String errorMessage =
        context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode() + ")";
    showDownloadError(errorCode, false, errorMessage);
  }

  /**
   * Saves the video under the media saver's videos folder and calls completion with the saved path
   * on the UI thread; a non-OK result code is shown as an error instead. Progress reports map onto
   * 0 to 90 of the bar.
   */
  private final void downloadVideo(String videoUrl, String fileName, Function1<? super String, Unit> completion) {
    File videosDirectory = MediaSaver.INSTANCE.getVideosDirectory(context);
    String fullPath =
        videosDirectory.getAbsolutePath()
            + File.separator
            + fileName;
    File fileSaveLocation = new File(fullPath);
    // A name that resolves outside the videos folder is rejected before any download starts, and
    // completion is not called.
    if (!isInsideDirectory(videosDirectory, fileSaveLocation)) {
      showInvalidFileNameError();
      return;
    }
    String path = fileSaveLocation.getPath();
    Intrinsics.checkNotNullExpressionValue(path, "fileSaveLocation.path");

    StringCallback fileCallback =
        new StringCallback() {
          @Override
          public void onCompleted(int responseCode, String savedFilePath) {
            Intrinsics.checkNotNullParameter(savedFilePath, "savedFilePath");
            // The context is cast to Activity to post results to its UI thread; any other context
            // type fails here with a ClassCastException.
            Activity activity = (Activity) getContext(VideoDownloader.this);
            final Function1<? super String, Unit> completionRef = completion;
            final VideoDownloader videoDownloader = VideoDownloader.this;
            activity.runOnUiThread(
                () -> onFileSaved(responseCode, completionRef, savedFilePath, videoDownloader));
          }

          // In this callback onError carries a progress percentage, which is routed to the bar.
          @Override
          public void onError(int responseCode) {
            Activity activity = (Activity) getContext(VideoDownloader.this);
            final VideoDownloader videoDownloader = VideoDownloader.this;
            activity.runOnUiThread(() -> updateDownloadProgress(responseCode, videoDownloader));
          }
        };

    new FileDownloader(videoUrl, path, fileCallback).start();
  }

  private static final void onFileSaved(
      int responseCode,
      Function1<? super String, Unit> completion,
      String savedFilePath,
      VideoDownloader videoDownloader) {
    Intrinsics.checkNotNullParameter(completion, "$completion");
    Intrinsics.checkNotNullParameter(savedFilePath, "$savedFilePath");
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");

    // Only the OK code hands the path on; any other code ends the run with that code shown in
    // parentheses.
    if (responseCode == ApiResultCode.OK.getCode()) {
      completion.invoke(savedFilePath);
    } else {
      int errorCode = responseCode;
      String errorMessage =
          videoDownloader.context.getString(R.string.cancel) + "(" + responseCode + ")";
      videoDownloader.showDownloadError(errorCode, false, errorMessage);
    }
  }

  // The video fills the first 90 percent of the progress bar
  private static final void updateDownloadProgress(int progress, VideoDownloader videoDownloader) {
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");
    // Example: 50 percent of the video gives roundToInt(0.5 * 90) = 45 on the bar.
    videoDownloader.updateProgress(MathKt.roundToInt(progress / 100.0F * 90));
  }

  /**
   * Same flow as downloadVideo for the thumbnail in the images folder; its progress fills 90 to
   * 100 of the bar.
   */
  private final void downloadImage(String imageUrl, String fileName, Function1<? super String, Unit> completion) {
    File imagesDirectory = MediaSaver.INSTANCE.getImagesDirectory(context);
    String fullPath =
        imagesDirectory.getAbsolutePath()
            + File.separator
            + fileName;
    File fileSaveLocation = new File(fullPath);
    if (!isInsideDirectory(imagesDirectory, fileSaveLocation)) {
      showInvalidFileNameError();
      return;
    }
    String path = fileSaveLocation.getPath();
    Intrinsics.checkNotNullExpressionValue(path, "fileSaveLocation.path");

    StringCallback fileCallback =
        new StringCallback() {
          @Override
          public void onCompleted(int responseCode, String savedFilePath) {
            Intrinsics.checkNotNullParameter(savedFilePath, "savedFilePath");
            Activity activity = (Activity) getContext(VideoDownloader.this);
            final VideoDownloader videoDownloader = VideoDownloader.this;
            final Function1<? super String, Unit> completionRef = completion;
            activity.runOnUiThread(
                () -> onImageDownloaded(responseCode, videoDownloader, completionRef, savedFilePath));
          }

          @Override
          public void onError(int responseCode) {
            Activity activity = (Activity) getContext(VideoDownloader.this);
            final VideoDownloader videoDownloader = VideoDownloader.this;
            activity.runOnUiThread(() -> updateImageDownloadProgress(responseCode, videoDownloader));
          }
        };

    new FileDownloader(imageUrl, path, fileCallback).start();
  }

  private static final void onImageDownloaded(
      int responseCode,
      VideoDownloader videoDownloader,
      Function1<? super String, Unit> completion,
      String savedFilePath) {
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");
    Intrinsics.checkNotNullParameter(completion, "$completion");
    Intrinsics.checkNotNullParameter(savedFilePath, "$savedFilePath");

    // The bar is set to 100 and the completion waits 500 ms on the main looper, after which
    // analytics and saving start.
    if (responseCode == ApiResultCode.OK.getCode()) {
      videoDownloader.updateProgress(100);
      new Handler(Looper.getMainLooper())
          .postDelayed(() -> onDelayedComplete(completion, savedFilePath), 500L);
    } else {
      int errorCode = responseCode;
      String errorMessage =
          videoDownloader.context.getString(R.string.cancel) + "(" + responseCode + ")";
      videoDownloader.showDownloadError(errorCode, false, errorMessage);
    }
  }

  private static final void onDelayedComplete(Function1<? super String, Unit> completion, String savedFilePath) {
    Intrinsics.checkNotNullParameter(completion, "$completion");
    Intrinsics.checkNotNullParameter(savedFilePath, "$savedFilePath");
    completion.invoke(savedFilePath);
  }

  // The image fills the last 10 percent of the progress bar
  private static final void updateImageDownloadProgress(int progress, VideoDownloader videoDownloader) {
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");
    // Example: 50 percent of the image gives 90 + 5 = 95; 100 percent gives exactly 100, the
    // largest value updateProgress accepts.
    videoDownloader.updateProgress(MathKt.roundToInt(90 + progress / 100.0F * 10));
  }

  /**
   * Builds the video record stored with the print history; saveToDatabase passes the download name
   * as the id, which is the value checkAlreadySaved later looks up. The file paths and the current
   * region code are filled in, the other fields take fixed values.
   */
  private final WeldevikAirVideoEntity buildDownloadRequest(
      String videoId, String imagePath, String videoPath) {
    String regionCode = AppUtils.INSTANCE.getRegionCode();
    return new WeldevikAirVideoEntity(
        0, videoId, null, null, true, true, true, regionCode, videoPath, imagePath, null, null, null,
        0, 0.0f, 0.0f, 0, null, 258049, null);
  }

  /**
   * Reads the uid, videoUrl, imageUrl and isChina query parameters and calls completion with the
   * decoded thumbnail URL first, then the video URL. Parameters are checked in the order uid,
   * imageUrl, videoUrl, isChina, and the first missing one decides the error code shown.
   */
  private final void parseDeepLink(final Function2 completion) {
    try {
      final Uri deepLink = Uri.parse(builder.getDeepLinkUrl());
      final String videoUid = deepLink.getQueryParameter("uid");
      final String encodedVideo = deepLink.getQueryParameter("videoUrl");
      final String encodedThumbnail = deepLink.getQueryParameter("imageUrl");
      final String isChina = deepLink.getQueryParameter("isChina");

      if (videoUid != null) {
        if (encodedThumbnail != null) {
          if (encodedVideo != null) {
            if (isChina != null) {
              // Stored before decoding, so the id is set even if a later check fails.
              videoId = videoUid;
              final String thumbnailUrl = decodeBase64(encodedThumbnail);
              final String videoUrl = decodeBase64(encodedVideo);

              // Boolean.parseBoolean is true only for "true" in any letter case; any other value,
              // including "1" or "yes", means a non-China video.
              final boolean chinaServerVideo = Boolean.parseBoolean(isChina);
              boolean chinaServer =
                  WeldevikApplication.Companion.getPreferences().getRegion() == Region2.CN;

              // The video proceeds only when its flag matches whether the app region is CN.
              // Example: isChina=true with any other region shows the region-mismatch error and
              // the run stops.
              if (chinaServerVideo == chinaServer) {
                completion.invoke(thumbnailUrl, videoUrl);
              } else {
                int errorCode = ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.getCode();
                String errorMessage = context.getString(R.string.video_region_not_matching);
                Intrinsics.checkNotNullExpressionValue(errorMessage, "context.getString(R.stri…ideo_region_not_matching)");
                showDownloadError(errorCode, false, errorMessage);
              }
            } else {
              int errorCode = ErrorCode.VIDEO_REGION_NULL.getCode();
              String errorMessage =
                  context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_REGION_NULL.getCode() + ")";
              showDownloadError(errorCode, false, errorMessage);
            }
          } else {
            int errorCode = ErrorCode.VIDEO_DOWNLOAD_URL_NULL.getCode();
            String errorMessage =
                context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_DOWNLOAD_URL_NULL.getCode()
                    + ")";
            showDownloadError(errorCode, false, errorMessage);
          }
        } else {
          int errorCode = ErrorCode.VIDEO_IMAGE_URL_NUL.getCode();
          String errorMessage =
              context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_IMAGE_URL_NUL.getCode() + ")";
          showDownloadError(errorCode, false, errorMessage);
        }
      } else {
        int errorCode = ErrorCode.VIDEO_UID_NULL.getCode();
        String errorMessage =
            context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_UID_NULL.getCode() + ")";
        showDownloadError(errorCode, false, errorMessage);
      }
    } catch (Exception e) {
      // Covers failures of Uri.parse or of decoding, such as malformed Base64.
      e.printStackTrace();
      int errorCode = ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode();
      String errorMessage =
          context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode() + ")";
      showDownloadError(errorCode, false, errorMessage);
    }
  }

  /**
   * Each result path calls this first, so the result dialog takes the place of the progress
   * dialog.
   */
  private final void dismissProgressDialog() {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Schedules notifyResultAfterDelay three seconds later on the current thread's looper; when
   * called from a thread with no looper, nothing is scheduled and the callback is not called.
   */
  private final void showResultThenFinish(final boolean success) {
    Looper looper = Looper.myLooper();
    if (looper != null) {
      new Handler(looper)
          .postDelayed(
              () -> {
                notifyResultAfterDelay(VideoDownloader.this, success);
              },
              3_000L);
    }
  }

  /**
   * Closes the result dialog if it is still open, reports success or failure to the callback, then
   * marks the run cancelled so any step still pending returns without acting.
   */
  private static final void notifyResultAfterDelay(VideoDownloader videoDownloader, boolean success) {
    Intrinsics.checkNotNullParameter(videoDownloader, "this$0");
    if (videoDownloader.resultDialog.isShowing()) {
      videoDownloader.resultDialog.dismiss();
    }

    if (success) {
      DownloadCallback callback = videoDownloader.callback;
      if (callback != null) {
        callback.onDownloadSuccess();
      }
    } else {
      DownloadCallback callback = videoDownloader.callback;
      if (callback != null) {
        callback.onDownloadFailed();
      }
    }

    videoDownloader.cancelled = true;
  }

  /**
   * Stores one print history entry with its video record and calls completion once the repository
   * reports the save; does nothing if the run was cancelled.
   */
  private final void saveToDatabase(String imagePath, String videoPath, Function0 completion) {
    if (cancelled) {
      return;
    }

    try {
      // The history row holds the image path, the current time, the downloaded status and the
      // current region id.
      final PrintHistory history =
          new PrintHistory(
              0,
              imagePath,
              new Date(),
              VideoStatus.DOWNLOADED.getCode(),
              WeldevikApplication.Companion.getPreferences().getRegion().getId(),
              1,
              null);

      final PrintHistoryEntitiesModel entities = new PrintHistoryEntitiesModel(history, null);
      entities.setWeldevikAirVideoEntity(buildDownloadRequest(downloadName, imagePath, videoPath));

      // The completion, which starts the server count update, runs only from the repository's
      // callback, after the save.
      PrintHistoryRepository.INSTANCE.save(
          entities,
          savedEntities -> {
            completion.invoke();
            return Unit.INSTANCE;
          });
    } catch (Exception e) {
      // Exceptions thrown while building the entry or submitting it are shown as a database update
      // error.
      e.printStackTrace();
      int errorCode = ErrorCode.DATABASE_UPDATE_EXCEPTION.getCode();
      String errorMessage =
          context.getString(R.string.cancel) + "(" + ErrorCode.DATABASE_UPDATE_EXCEPTION.getCode() + ")";
      showDownloadError(errorCode, false, errorMessage);
    }
  }

  /**
   * Starts a run from the deep link given to the Builder. The flag and the bar are reset first,
   * because updateProgress only moves forward and every step stops on a set flag. After parsing
   * the order is: choose names, check the network, show the progress dialog, video, image,
   * analytics, save, server count, result.
   */
  public final void startFromDeepLink() {
    cancelled = false;
    ((ProgressBar) progressDialog.findViewById(ResourceIds.progressDownload)).setSecondaryProgress(0);
    parseDeepLink(
        new Function2() {
          public final void onUrlsReceived(String thumbnailUrl, String videoUrl) {
            Intrinsics.checkNotNullParameter(thumbnailUrl, "imageUrl");
            Intrinsics.checkNotNullParameter(videoUrl, "videoUrl");

            final VideoDownloader videoDownloader = VideoDownloader.this;
            checkAlreadySaved(
                (imageFileName, videoFileName) -> {
                  // The network is checked only after the names are chosen, so a user who
                  // confirmed a new copy can still get a no-internet error.
                  if (!AppUtils.INSTANCE.isNetworkAvailable(getContext(videoDownloader))) {
                    int errorCode = ErrorCode.APP_NO_INTERNET_ERROR.getCode();
                    String errorMessage =
                        videoDownloader.context.getString(R.string.cancel) + "(" + errorCode + ")";
                    videoDownloader.showDownloadError(errorCode, false, errorMessage);
                    return Unit.INSTANCE;
                  }

                  if (isCancelled(videoDownloader)) {
                    return Unit.INSTANCE;
                  }

                  // The progress dialog with its cancel button appears only now, after all checks
                  // have passed.
                  getProgressDialog(videoDownloader).show();

                  downloadVideo(
                      videoUrl,
                      videoFileName,
                      savedVideoPath -> {
                        // Checked again after each file arrives, since the user may have pressed
                        // cancel during the transfer.
                        if (isCancelled(videoDownloader)) {
                          return Unit.INSTANCE;
                        }

                        downloadImage(
                            thumbnailUrl,
                            imageFileName,
                            savedImagePath -> {
                              if (isCancelled(videoDownloader)) {
                                return Unit.INSTANCE;
                              }

                              // Analytics and the save call run in this try; an exception from
                              // either is shown as a download exception, in addition to the own
                              // catch inside saveToDatabase.
                              try {
                                Region2 region =
                                    WeldevikApplication.Companion.getPreferences().getRegion();
                                // Logged once both files are saved, before the record is written.
                                AnalyticsLogger.getInstance()
                                    .logWeldevikAirDownload(getVideoId(videoDownloader), region, 0);

                                saveToDatabase(
                                    savedImagePath,
                                    savedVideoPath,
                                    () -> {
                                      startDownload();
                                      return Unit.INSTANCE;
                                    });
                              } catch (Exception e) {
                                e.printStackTrace();
                                int errorCode = ErrorCode.VIDEO_DOWNLOAD_EXCEPTION.getCode();
                                String errorMessage =
                                    videoDownloader.context.getString(R.string.cancel)
                                        + "("
                                        + errorCode
                                        + ")";
                                videoDownloader.showDownloadError(errorCode, false, errorMessage);
                              }

                              return Unit.INSTANCE;
                            });

                        return Unit.INSTANCE;
                      });

                  return Unit.INSTANCE;
                });
          }

          @Override
          public Object invoke(Object o1, Object o2) {
            onUrlsReceived((String) o1, (String) o2);
            return Unit.INSTANCE;
          }
        });
  }

  /**
   * Marks the run cancelled before reporting, so showDownloadError takes its user-cancel branch
   * and shows the cancel text with the cancelled-by-user code as the title; its three-second timer
   * then reports failure to the callback.
   */
  public final void cancelDownload() {
    cancelled = true;
    int errorCode = ErrorCode.VIDEO_DOWNLOAD_CANCELLED_BY_USER.getCode();
    String errorMessage =
        context.getString(R.string.cancel) + "(" + ErrorCode.VIDEO_DOWNLOAD_CANCELLED_BY_USER.getCode() + ")";
    showDownloadError(errorCode, true, errorMessage);
  }

  /**
   * Static bridges that forward to private methods and fields, with no checks of their own; the
   * lambdas in this class reach instance state through them.
   */
  public static final void invokeCheckAlreadySaved(
      VideoDownloader videoDownloader, Function2 completion) {
    videoDownloader.checkAlreadySaved(completion);
  }

  public static final void invokeDownloadVideo(
      VideoDownloader videoDownloader, String videoUrl, String fileName, Function1 completion) {
    videoDownloader.downloadVideo(videoUrl, fileName, completion);
  }

  public static final void invokeDownloadImage(
      VideoDownloader videoDownloader, String imageUrl, String fileName, Function1 completion) {
    videoDownloader.downloadImage(imageUrl, fileName, completion);
  }

  public static final Context getContext(VideoDownloader videoDownloader) {
    return videoDownloader.context;
  }

  public static final Dialog getProgressDialog(VideoDownloader videoDownloader) {
    return videoDownloader.progressDialog;
  }

  public static final String getVideoId(VideoDownloader videoDownloader) {
    return videoDownloader.videoId;
  }

  public static final DownloadCallback getCallback(VideoDownloader videoDownloader) {
    return videoDownloader.callback;
  }

  public static final boolean isCancelled(VideoDownloader videoDownloader) {
    return videoDownloader.cancelled;
  }

  public static final void invokeSaveToDatabase(
      VideoDownloader videoDownloader,
      String imagePath,
      String videoPath,
      Function0 completion) {
    videoDownloader.saveToDatabase(imagePath, videoPath, completion);
  }

  public static final void setDownloadName(VideoDownloader videoDownloader, String newName) {
    videoDownloader.downloadName = newName;
  }

  public static final void invokeShowDownloadSuccess(VideoDownloader videoDownloader, String fileName) {
    videoDownloader.showDownloadSuccess(fileName);
  }

  public static final void invokeStartDownload(VideoDownloader videoDownloader) {
    videoDownloader.startDownload();
  }

  public static final void invokeUpdateProgress(VideoDownloader videoDownloader, int progress) {
    videoDownloader.updateProgress(progress);
  }

  /**
   * onDownloadSuccess comes three seconds after the success dialog; onDownloadFailed comes three
   * seconds after a failure dialog, or at once when the user declines saving another copy.
   */
  public interface DownloadCallback {
    void onDownloadSuccess();

    void onDownloadFailed();
  }

  /**
   * Collects the required context and deep link URL and the optional callback; build creates the
   * dialogs at once, and the context must be an Activity since the download callbacks cast it.
   */
  public static final class Builder {
    private Context context;

    private String deepLinkUrl;

    private DownloadCallback callback;

    public Builder(Context context, String deepLinkUrl) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(deepLinkUrl, "deepLinkUrl");
      this.context = context;
      this.deepLinkUrl = deepLinkUrl;
    }

    public final Builder setCallback(DownloadCallback videoDownloadCallBack) {
      Intrinsics.checkNotNullParameter(videoDownloadCallBack, "videoDownloadCallBack");
      this.callback = videoDownloadCallBack;
      return this;
    }

    public final VideoDownloader build() {
      return new VideoDownloader(this);
    }

    public final Context getContext() {
      return this.context;
    }

    public final String getDeepLinkUrl() {
      return this.deepLinkUrl;
    }

    public final DownloadCallback getCallback() {
      return this.callback;
    }
  }

  /**
   * Empty holder with no members beyond its constructors.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
