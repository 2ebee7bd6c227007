/*
 * Tests the movie print flow under Robolectric: picking a video, previewing it, taking a frame and
 * reaching the print editor, plus the message for a video whose duration cannot be read and the
 * print and upload of an AR movie. Robolectric decodes no video, so a registered TextureView
 * shadow hands back a plain red frame, and video metadata is registered with the media metadata
 * retriever shadow for the exact copied file. Each test drives the main looper by hand, polling
 * with bounded loops until a view appears, an activity is started or an upload flag is set. The AR
 * test also runs a local cloud server and connects a printer, then checks the printed QR and the
 * uploaded bytes.
 */
package com.elsadex.instaxbod.ui.movieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import app.imagepicker.fragments.ImagePickerActivityConfiguration;
import app.imagepicker.fragments.MediaType;

import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxminiLink.R;

import jp.co.elsadex.imagepickerlibrary.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Movie print: a video picked, previewed, a frame taken and handed to the print editor. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(shadows = MoviePrintTest.ShadowVideoTexture.class)
public class MoviePrintTest {
   /**
    * The decoded picture a TextureView shows, at the view's size as on a device (64x36 before
    * layout); Robolectric draws no video, so it is a plain frame.
    */
   @Implements(TextureView.class)
   public static class ShadowVideoTexture extends org.robolectric.shadows.ShadowTextureView {
      @org.robolectric.annotation.RealObject
      private TextureView view;

      @Implementation
      protected Bitmap getBitmap() {
         // Uses the view's laid-out size when it has one, so a view 1080 wide gives a frame 1080
         // wide; before layout the size is 0 and 64 x 36 is used.
         Bitmap frame = Bitmap.createBitmap(view.getWidth() > 0 ? view.getWidth() : 64, view.getHeight() > 0 ? view.getHeight() : 36, Bitmap.Config.ARGB_8888);
         // This red is what the first test later finds, with red above 150 and green below 100, at
         // the centre of the saved frame.
         frame.eraseColor(Color.rgb(200, 40, 40));
         return frame;
      }
   }

   @Test
   public void pickedVideosFrameGoesToTheEditorAsAMoviePrint() throws Exception {
      android.content.Context context = RuntimeEnvironment.getApplication();
      File clip = new File(context.getCacheDir(), "clip.mp4");
      try (FileOutputStream out = new FileOutputStream(clip)) {
         // Only a few fixed bytes are written; what the screens learn of the video comes from the
         // metadata registered on the retriever shadow below.
         out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
      }
      ImagePickerActivityConfiguration configuration = new ImagePickerActivityConfiguration();
      // Limits the picker to videos; the start intent is built from this configuration.
      configuration.setMediaType(MediaType.VIDEO_ONLY);
      MovieSelectionActivity selection = Robolectric.buildActivity(MovieSelectionActivity.class,
            MovieSelectionActivity.companion.start(context, configuration)).setup().get();

      Photo photo = new Photo(clip.getPath(), "video/mp4");
      photo.setUri(Uri.fromFile(clip));
      // Selecting the clip starts the preview screen with the URI of a copy of the video in its
      // "param1" extra.
      selection.onPhotoSelected(photo);
      Intent preview = Shadows.shadowOf(selection).getNextStartedActivity();
      assertEquals(MoviePreviewActivity.class.getName(), preview.getComponent().getClassName());

      // What the platform's retriever reads from the copied video: 5 s, 640x360.
      DataSource copied = DataSource.toDataSource(context, Uri.parse(preview.getStringExtra("param1")));
      // The metadata is keyed to that copy and is registered before the preview screen is built,
      // because the screen reads it while starting.
      ShadowMediaMetadataRetriever.addMetadata(copied, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
      ShadowMediaMetadataRetriever.addMetadata(copied, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
      ShadowMediaMetadataRetriever.addMetadata(copied, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
      MoviePreviewActivity movie = Robolectric.buildActivity(MoviePreviewActivity.class, preview).setup().get();
      View takeFrame = movie.findViewById(R.id.take_frame_print);
      // Idles in 100 ms steps, at most 100 of them, about 10 s of looper time, until the
      // take-frame button shows.
      for (int i = 0; i < 100 && takeFrame.getVisibility() != View.VISIBLE; i++) {
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
      // The user watches a moment before taking the frame (the screen ignores taps within 1 s).
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertEquals("the frame strip did not load", View.VISIBLE, takeFrame.getVisibility());
      takeFrame.performClick();
      Intent editor = null;
      // Sleeps 20 ms of real time between idles and stops at the first started activity, giving up
      // after 100 tries.
      for (int i = 0; i < 100 && editor == null; i++) {
         Thread.sleep(20);
         Shadows.shadowOf(Looper.getMainLooper()).idle();
         editor = Shadows.shadowOf(movie).getNextStartedActivity();
      }

      assertNotNull("the editor was not started", editor);
      assertEquals(EditScreenActivity.class.getName(), editor.getComponent().getClassName());
      // The editor's title extra names a movie print.
      assertEquals(context.getString(R.string.movie_print), editor.getStringExtra("title"));
      // The frame shown when Take frame was pressed, saved for the editor.
      Bitmap printed = BitmapFactory.decodeFile(Uri.parse(editor.getStringExtra("uri")).getPath());
      int pixel = printed.getPixel(printed.getWidth() / 2, printed.getHeight() / 2);
      org.junit.Assert.assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100);
   }

   @Test
   public void aVideoWithNoDurationGetsTheUnsupportedVideoMessage() throws Exception {
      android.content.Context context = RuntimeEnvironment.getApplication();
      // No metadata is registered for this file, so no duration can be read from it.
      File clip = new File(context.getCacheDir(), "noduration.mp4");
      try (FileOutputStream out = new FileOutputStream(clip)) {
         out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
      }
      android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      MoviePreviewActivity.Companion.startMovie(from, clip.getPath(), null, true);
      // Building and setting up the preview from the started intent is enough for the dialog to
      // appear.
      Robolectric.buildActivity(MoviePreviewActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();

      android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(context.getString(R.string.video_does_not_support), Shadows.shadowOf(shown).getMessage().toString());
   }

   @Test
   public void anArMoviesFramePrintsWithTheQrOfItsShareLinkAndTheCloudHoldsTheVideo() throws Exception {
      android.app.Application application = RuntimeEnvironment.getApplication();
      // The server is stopped in the finally block, so it does not outlive a failed test.
      cloudserver.CloudReplacementServer cloud = cloudserver.CloudReplacementServer.start(0);
      try {
         standin.StandInPrinter printer = standin.StandInPrinterInRange.bond(application);
         standin.StandInPrinterInRange.connect(application);
         // What the AR camera hands the movie preview after recording: the movie and its share link.
         File movie = new File(application.getExternalCacheDir(), "video_1.mp4");
         try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 5, 5});
         }
         File frame = new File(application.getCacheDir(), "frame.jpg");
         Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
         // The frame printed is a plain yellow 600 x 800 JPEG.
         picture.eraseColor(Color.rgb(240, 200, 40));
         try (FileOutputStream out = new FileOutputStream(frame)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
         }
         printing.PrintSettings settings = new printing.PrintSettings();
         // The share URL's last path segment later serves as the video's uid.
         settings.setShareUrl(app.share.ShareLinks.instance.generateShareUrl());
         // The image path points at the movie, and the frame is passed separately as the picture
         // to edit.
         settings.setImagePath(movie.getPath());
         settings.setStampMode(app.share.VideoMode.WELDEVIK_AIR_VIDEO);
         settings.setQrColor(app.share.ShareLinks.instance.getQrColor(application));
         android.app.Activity preview = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
         EditScreenActivity.launchWeldevikAir(preview, Uri.fromFile(frame).toString(), "Movie print", settings, false, null, 0, 0,
               new java.util.ArrayList<>(), new java.util.ArrayList<>());
         // Opens the editor from the intent that launchWeldevikAir started.
         EditScreenActivity editor = com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest.open(Shadows.shadowOf(preview).getNextStartedActivity());
         Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

         editor.findViewById(R.id.btnEditPrint).performClick();
         // The uid comes from the share URL, so it matches the row the print creates.
         String uid = Uri.parse(settings.getShareUrl()).getLastPathSegment();
         app.history.dao.VideoDao videos = com.elsadex.instaxbod.WeldevikApplication.Companion.getDatabaseObject().iconDao();
         // The row's upload flags are set once the server has taken the image's status.
         for (int i = 0; i < 1500 && (videos.findIdByVideoUid(uid) == 0 || !videos.findById(videos.findIdByVideoUid(uid)).isImageUploaded()); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         }

         Bitmap received = BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
         // The QR read from the printed image must carry the share URL.
         assertEquals(settings.getShareUrl(), com.elsadex.instaxbod.AppStart.qrText(received));
         // The server must hold exactly the movie's bytes under the "video" part.
         org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(movie.toPath()), cloud.getVideo(uid).files.get("video"));
         app.history.entity.WeldevikAirVideoEntity row = videos.findById(videos.findIdByVideoUid(uid));
         // Both upload flags are checked on the row as it stands after the wait.
         org.junit.Assert.assertTrue(row.isVideoUploaded() && row.isImageUploaded());
      } finally {
         cloud.stop();
      }
   }
}
