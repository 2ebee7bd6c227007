/*
 * Tests the cloud API client singleton against an in-process replacement server, which is started
 * on a free port before each test and stopped after it. Most tests send calls through await, which
 * captures the callback's reply in an AtomicReference and pumps the Robolectric main looper until
 * the reply lands or 20 seconds pass. The tests then check both the reply and the state the server
 * recorded. The upload helper replays the request sequence for a stored video (upload URLs, video
 * file, video status, image file, image status), so the download-count, delete and deep-link tests
 * start from a video the server already holds. Two tests drive the app's own print-history upload
 * and deep-link download, and watch dialogs, the Room database and the server together.
 */
package app.cydaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import app.callback.ResponseCallback;
import app.callback.ResponseErrorCallback;
import app.image.ApiResultCode;
import app.image.AppPreferences;
import app.image.ChecksumUtils;

import cloudserver.CloudReplacementServer;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirImageUploadRequestModel;
import com.elsadex.instaxbod.api.requestmodel.WeldevikAirVideoUploadRequestModel;
import com.elsadex.instaxbod.api.responsemodel.GetUploadUrlsResponseModel;
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** The cloud client against the replacement server (stubs/cloudserver). */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
   /**
    * Reassigned in startServer before every test and stopped in stopServer after it; tests read
    * its recorded tokens, printers, videos and counts directly.
    */
   private CloudReplacementServer server;
   private Context context;
   /**
    * The client is a process-wide singleton shared by every test; its session id lives in the app
    * preferences, which tests read and overwrite.
    */
   private final CloudApiClient client = CloudApiClient.getInstance();

   @Before
   public void startServer() throws IOException {
      // Port 0 lets the server pick any free port, so every URL the tests build comes from
      // server.getUrl() rather than a fixed address.
      server = CloudReplacementServer.start(0);
      context = RuntimeEnvironment.getApplication();
   }

   @After
   public void stopServer() {
      server.stop();
   }

   @Test
   public void authorisesThenRegistersPrinter() {
      // One call is expected to both authorise and register: the checks require exactly one issued
      // token, a stored session id, and the colour saved on the printer record.
      ServerResponseModel reply = await(callback -> client.registerPrinter(context, "77001234", "0104", "white", callback));

      assertEquals(ApiResultCode.OK.getCode(), reply.getStatus());
      assertEquals(1, server.getTokenCount());
      assertNotNull(WeldevikApplication.Companion.getPreferences().getSessionId());
      assertEquals("white", server.getPrinter("77001234").optString("cameraColor"));
   }

   @Test
   public void unknownTokenIsAnswered401AndTheClientAuthorisesAgain() {
      AppPreferences preferences = WeldevikApplication.Companion.getPreferences();
      // Seeds preferences with a session id the server never issued; an OK reply plus a changed
      // session id afterwards show that the client obtained a new token and retried the call.
      preferences.setSessionId("a-token-this-server-never-issued");

      ServerResponseModel reply = await(callback -> client.updateAnalyticsStatus(context, true, callback));

      assertEquals(ApiResultCode.OK.getCode(), reply.getStatus());
      assertNotEquals("a-token-this-server-never-issued", preferences.getSessionId());
      // The client sends its session id as smartphoneId.
      assertEquals(true, server.getAnalyticsStatus(preferences.getSessionId()).optBoolean("analyticsStatus"));
   }

   @Test
   public void uploadsVideoAndImageThenServerKeepsStatusAndServesThemBack() throws Exception {
      String uid = "0123456789abcdef";
      File video = file("clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
      File image = file("frame.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
      upload(uid, video, image);

      CloudReplacementServer.Video stored = server.getVideo(uid);
      // The server keeps each uploaded file's bytes under the keys "video" and "image"; both must
      // match the files on disk byte for byte.
      assertArrayEquals(java.nio.file.Files.readAllBytes(video.toPath()), stored.files.get("video"));
      assertArrayEquals(java.nio.file.Files.readAllBytes(image.toPath()), stored.files.get("image"));
      assertNotNull(stored.videoStatus);
      assertNotNull(stored.imageStatus);
      // Only requires that the stored expiry date parses as a UTC date, whatever its value.
      assertNotNull(app.image.DateUtils2.getInstance().parseUtcDate(stored.expiryDate));
      // The upload URL serves the file back (as the deep-link download reads it).
      try (java.io.InputStream in = new java.net.URL(server.getUrl() + "files/" + uid + "/video").openStream()) {
         assertArrayEquals(stored.files.get("video"), in.readAllBytes());
      }
   }

   @Test
   public void countsDownloads() throws Exception {
      String uid = "counted-video";
      upload(uid, file("c.mp4", new byte[] {1, 2, 3}), file("c.jpg", new byte[] {4, 5}));

      // Two calls in a row for the same uid; each reply's response data carries the new count as a
      // string.
      ServerResponseModel first = await(callback -> client.updateDownloadCount(context, uid, callback));
      ServerResponseModel second = await(callback -> client.updateDownloadCount(context, uid, callback));

      // Counts start at zero after upload, so the two calls answer "1" then "2", and the server's
      // own counter ends at 2.
      assertEquals("1", first.getResponseData());
      assertEquals("2", second.getResponseData());
      assertEquals(2, server.getVideo(uid).downloadCount);
   }

   @Test
   public void deletesVideoAndASecondDeleteFindsNothing() throws Exception {
      String uid = "deleted-video";
      upload(uid, file("d.mp4", new byte[] {1, 2, 3}), file("d.jpg", new byte[] {4, 5}));

      ServerResponseModel deleted = await(callback -> client.deleteDownloadedVideo(context, uid, callback));
      // Deleting again after the record is gone is not answered OK but with
      // SERVER_NO_DATA_FOUND_ERROR.
      ServerResponseModel again = await(callback -> client.deleteDownloadedVideo(context, uid, callback));

      assertEquals(ApiResultCode.OK.getCode(), deleted.getStatus());
      assertNull(server.getVideo(uid));
      assertEquals(ApiResultCode.SERVER_NO_DATA_FOUND_ERROR.getCode(), again.getStatus());
   }

   @Test
   public void printedMovieIsUploadedFromHistoryAndTheServerHoldsIt() throws Exception {
      // A movie print with a QR leaves a history row and its video row (PrintHistoryRepository);
      // print history then uploads it through ImageUploader.
      android.app.Activity history = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
      File video = file("videotoedit.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7});
      File frame = file("video_image.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
      // The uid comes from the app's own share-link generator rather than a literal.
      String uid = app.share.ShareLinks.instance.generateUid();
      com.elsadex.instaxbod.db.AppDatabase database = WeldevikApplication.Companion.getDatabaseObject();
      // The print history row is inserted first because its generated id is stored as photoId on
      // the video row; Room returns it as a long, cast to int here.
      int photoId = (int) database.printHistoryDao().insertPrint(new app.history.entity.PrintHistory(0, frame.getPath(), new java.util.Date(), 0, 0));
      // The video row points at the two temp files; the test later requires that both of its
      // uploaded flags turn true and that its expiry date matches the server's.
      int id = (int) database.iconDao().insertVideo(new app.history.entity.WeldevikAirVideoEntity(0, uid, null, null, true, false, false, "1234",
            video.getPath(), frame.getPath(), "77001234", "0104", "white", 0, 0f, 0f, photoId, "print-1"));
      AtomicReference<Boolean> done = new AtomicReference<>();

      // The completion block is a Kotlin function type, so the lambda must return Unit.INSTANCE;
      // done is set only when it runs.
      app.upload.ImageUploader.instance.uploadPrintHistory(history, id, app.image.VideoStatus.WELDEVIK_AIR_VIDEO, false, true, 0, uid, () -> {
         done.set(true);
         return Unit.INSTANCE;
      });
      AtomicReference<android.app.AlertDialog> alert = new AtomicReference<>();
      // Polls for up to 20 seconds, advancing the main looper clock by 100 ms per pass, until an
      // AlertDialog is showing; if none ever appears alert stays null and the next assertion
      // fails.
      long end = System.currentTimeMillis() + 20_000;
      while (alert.get() == null && System.currentTimeMillis() < end) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
         android.app.AlertDialog latest = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
         if (latest != null && latest.isShowing()) alert.set(latest);
      }
      assertEquals(history.getString(com.elsadex.instaxminiLink.R.string.upload_success),
            Shadows.shadowOf(alert.get()).getMessage().toString());
      // The completion block is only awaited after the positive button of the success dialog has
      // been pressed.
      alert.get().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
      idleUntil(done);

      CloudReplacementServer.Video stored = server.getVideo(uid);
      assertArrayEquals(java.nio.file.Files.readAllBytes(video.toPath()), stored.files.get("video"));
      assertArrayEquals(java.nio.file.Files.readAllBytes(frame.toPath()), stored.files.get("image"));
      // The stored video status carries the camera id that was put on the history row.
      assertEquals("77001234", stored.videoStatus.optString("cameraId"));
      app.history.entity.WeldevikAirVideoEntity row = database.iconDao().findById(id);
      assertEquals(true, row.isVideoUploaded() && row.isImageUploaded());
      assertEquals(stored.expiryDate, row.getExpiryDate());
   }

   @Test
   public void deepLinkDownloadsTheSharedVideoBackAndCountsIt() throws Exception {
      String uid = "shared-video";
      File video = file("s.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 9, 9});
      upload(uid, video, file("s.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
      android.app.Activity home = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();

      // Up to 400 passes, each advancing the looper 50 ms (20 seconds of looper time) and sleeping
      // 5 ms of real time so other threads progress, stopping as soon as the server counts a
      // download.
      new app.upload.VideoDownloader.Builder(home, deepLink(uid, false)).build().startFromDeepLink();
      for (int i = 0; i < 400 && server.getVideo(uid).downloadCount == 0; i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
         Thread.sleep(5);
      }

      assertEquals(1, server.getVideo(uid).downloadCount);
      app.history.dao.VideoDao videos = WeldevikApplication.Companion.getDatabaseObject().iconDao();
      // The downloaded copy is saved as a new row whose uid is the shared uid plus "_dl", and its
      // saved file must hold the same bytes as the uploaded video.
      app.history.entity.WeldevikAirVideoEntity saved = videos.findById(videos.findIdByVideoUid(uid + "_dl"));
      assertArrayEquals(java.nio.file.Files.readAllBytes(video.toPath()), java.nio.file.Files.readAllBytes(new File(saved.getSavedVideoPath()).toPath()));
   }

   @Test
   public void deepLinkOfAnotherRegionIsRefusedBeforeAnythingIsFetched() throws Exception {
      String uid = "other-region";
      upload(uid, file("r.mp4", new byte[] {1, 2, 3}), file("r.jpg", new byte[] {4, 5}));
      // The app region is set to CN while the link is built with isChina=false, so the link's
      // region and the app's differ.
      WeldevikApplication.Companion.getPreferences().setRegion(app.image.Region2.CN);
      android.app.Activity home = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();

      new app.upload.VideoDownloader.Builder(home, deepLink(uid, false)).build().startFromDeepLink();
      // Two seconds of looper time give the downloader every chance to fetch; the checks below
      // require that it fetched nothing.
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

      // No download was counted, and findIdByVideoUid answers 0 because no "_dl" row was created.
      assertEquals(0, server.getVideo(uid).downloadCount);
      assertEquals(0, WeldevikApplication.Companion.getDatabaseObject().iconDao().findIdByVideoUid(uid + "_dl"));
      // The refusal dialog shows the region message followed by the error code in parentheses.
      android.widget.TextView refused = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.elsadex.instaxminiLink.R.id.textDownloadContent);
      assertEquals(home.getString(com.elsadex.instaxminiLink.R.string.video_region_not_matching) + "(" + app.image.ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.getCode() + ")",
            refused.getText().toString());
   }

   /** The link a shared video's page opens the app with: its uid and Base64 file URLs. */
   private String deepLink(String uid, boolean china) {
      String files = server.getUrl() + "files/" + uid;
      // URL-safe Base64 with NO_WRAP keeps each encoded file URL free of '+', '/' and line breaks,
      // so it sits directly in the query string; the boolean is appended as "true" or "false".
      return "com.elsadex.instaxbod://video?uid=" + uid
            + "&videoUrl=" + android.util.Base64.encodeToString((files + "/video").getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP)
            + "&imageUrl=" + android.util.Base64.encodeToString((files + "/image").getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP)
            + "&isChina=" + china;
   }

   /** The steps AirUploader takes: upload URLs, video file and status, image file and status. */
   private void upload(String uid, File video, File image) {
      AtomicReference<GetUploadUrlsResponseModel> urls = new AtomicReference<>();
      // This call takes a Kotlin lambda instead of a ResponseCallback, so await cannot wrap it;
      // the reply is cast and waited for with idleUntil directly.
      client.getWeldevikAirVideoUploadUrls(context, uid, video.getName(), model -> {
         urls.set((GetUploadUrlsResponseModel) model);
         return Unit.INSTANCE;
      });
      idleUntil(urls);
      assertEquals(ApiResultCode.OK.getCode(), urls.get().getStatus());
      // uploadFile reports through a ResponseErrorCallback, which progress adapts to the
      // ResponseCallback await expects; each file upload is followed by its status update, video
      // before image.
      assertEquals(ApiResultCode.OK.getCode(), await(callback -> client.uploadFile(urls.get().getWeldevikAirUploadUrlModel().getVideoUrl(), video, progress(callback))).getStatus());
      String videoChecksum = ChecksumUtils.INSTANCE.calculateChecksum(video, true);
      WeldevikAirVideoUploadRequestModel videoStatus = new WeldevikAirVideoUploadRequestModel("Android_5.8.1", "white", "77001234", videoChecksum, "0104", "hash", 2, uid, 1);
      assertEquals(ApiResultCode.OK.getCode(), await(callback -> client.updateWeldevikAirVideoUploadStatus(context, videoStatus, callback)).getStatus());
      assertEquals(ApiResultCode.OK.getCode(), await(callback -> client.uploadFile(urls.get().getWeldevikAirUploadUrlModel().getImageUrl(), image, progress(callback))).getStatus());
      WeldevikAirImageUploadRequestModel imageStatus = new WeldevikAirImageUploadRequestModel(ChecksumUtils.INSTANCE.calculateChecksum(image, true), uid);
      assertEquals(ApiResultCode.OK.getCode(), await(callback -> client.updateWeldevikAirImageUploadStatus(context, imageStatus, callback)).getStatus());
   }

   /**
    * Adapts an upload callback: onError receives progress percentages here and is ignored, and
    * only onCompleted is forwarded to the waiting callback.
    */
   private static ResponseErrorCallback progress(ResponseCallback done) {
      return new ResponseErrorCallback() {
         @Override
         public void onError(int percent) {
         }

         @Override
         public void onCompleted(int code, ServerResponseModel response) {
            done.onCompleted(code, response);
         }
      };
   }

   private File file(String name, byte[] bytes) throws IOException {
      // Files go in the app cache dir and overwrite any earlier file of the same name, so each
      // test uses its own names.
      File file = new File(context.getCacheDir(), name);
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(bytes);
      }
      return file;
   }

   /**
    * Lets each test pass a lambda that starts a client call with the callback await supplies.
    */
   private interface Call {
      void send(ResponseCallback callback);
   }

   /** Sends a call and lets the main looper run until its reply arrives; a null reply keeps its code. */
   private static ServerResponseModel await(Call call) {
      AtomicReference<ServerResponseModel> reply = new AtomicReference<>();
      // Substituting a model for a null response makes the reference non-null even on failure, so
      // idleUntil stops waiting and the status can be asserted.
      call.send((code, response) -> reply.set(response != null ? response : new ServerResponseModel("", code, null)));
      idleUntil(reply);
      return reply.get();
   }

   /**
    * Waits up to 20 seconds of real time for the reference to be set, then fails with a message if
    * it never was.
    */
   private static void idleUntil(AtomicReference<?> result) {
      long end = System.currentTimeMillis() + 20_000;
      while (result.get() == null && System.currentTimeMillis() < end) {
         // idle() runs the tasks already queued on the main looper without advancing its clock,
         // and the 10 ms sleep lets work on other threads finish and post its results.
         Shadows.shadowOf(Looper.getMainLooper()).idle();
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
      assertNotNull("no reply from the cloud client", result.get());
   }
}
