package com.elsadex.instaxbod.ui.compatibility;

import static com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.model.TriviaResult;
import com.elsadex.instaxbod.model.TriviaUserAnswer;
import com.elsadex.instaxbod.ui.EditScreenTest;
import com.elsadex.instaxminiLink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.image.DiagnosisMode;
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import trivia.TriviaResultCalculator;

/** The match test: diagnosis choice, pictures of two people, questions, colours, and the print. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MatchTestTest {
    /**
     * Set fresh in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The rows list is reached through the class, so it is shared between tests; clearing it
        // keeps pictures inserted by an earlier test out of this test's picker.
        PickerTest.MediaLibrary.rows.clear();
        // Registers the picker's test library under the MediaStore authority, so the picker's
        // MediaStore queries reach the rows inserted with insertPicture.
        Robolectric.setupContentProvider(PickerTest.MediaLibrary.class, MediaStore.AUTHORITY);
        // The screens under test check these permissions; granting them up front lets each screen
        // go straight on instead of stopping at a request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Resolves the activity class from the intent's component name, so a test can start whatever
     * screen the previous one asked for; the cast is unchecked, so a caller whose T does not match
     * fails when the result is assigned.
     */
    private static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, so isShown() and touch dispatch work on the screen's
        // views, which findList and touchRing depend on.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle(100);
        return activity;
    }

    /**
     * Polls at most 600 times, each round sleeping 10 ms of real time for the printer's own thread
     * and then idling the app; that is at least 6 s before giving up.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(100);
        }
        // Checked once more after the loop, so a timeout fails the test rather than passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null when no dialog was shown or the latest one was dismissed; callers that chain
     * findViewById onto it then fail with a NullPointerException.
     */
    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The picker as the user uses it: it opens, the picture is tapped, it answers the screen. */
    private void pickFromLibrary(Activity screen) throws Exception {
        // The screen must already have started the picker for a result; this call takes that
        // request off the recorded queue.
        Intent pickerIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = start(pickerIntent);
        // Opens the album that insertPicture filled, so the first row of the list below is the
        // inserted picture.
        PickerTest.tapRowShowing(picker.getWindow().getDecorView(), "Friends");
        androidx.recyclerview.widget.RecyclerView list = findList(picker.getWindow().getDecorView());
        // Tapping the first picture is what gives the picker the result code and intent read two
        // lines down.
        list.getChildAt(0).performClick();
        idle(100);
        // Delivers the picker's answer to the screen as the system would, matched to the request
        // intent.
        shadowOf(screen).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(800);
    }

    /**
     * Depth-first, checking a view before its children in index order; lists that are not shown
     * are skipped, so the first visible list wins.
     */
    private static androidx.recyclerview.widget.RecyclerView findList(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView hit = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The phone's camera app answering with the picture it took. */
    private void takePhoto(Activity screen, int color) throws Exception {
        // The assertion checks that the screen asked for a camera capture rather than some other
        // activity.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A plain 480 x 640 picture of one colour, saved as a quality-100 JPEG and returned as a
        // file URI in the result's data.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), "taken.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(800);
    }

    /**
     * Each entry of answers is a 1-based button number from 1 to 5; a 0 or a 6 indexes outside
     * buttons and throws.
     */
    private static void answerAll(CompQuestionsActivity questions, int[] answers) throws InterruptedException {
        ViewPager pager = questions.findViewById(R.id.questionPager);
        int[] buttons = {R.id.ans_btn_1, R.id.ans_btn_2, R.id.ans_btn_3, R.id.ans_btn_4, R.id.ans_btn_5};
        for (int q = 0; q < answers.length; q++) {
            final int page = q;
            // Waits until the pager reaches question q before looking for its page.
            waitFor(() -> pager.getCurrentItem() == page);
            idle(1100);
            View current = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The pager holds neighbouring pages as children too, so the shown page is found
                // by its counter text, for example "2/5" for the second question; if several
                // matched, the last one would be kept.
                if (EditScreenTest.texts(child).startsWith((q + 1) + "/5")) current = child;
            }
            assertNotNull("question " + (q + 1) + " is shown", current);
            current.findViewById(buttons[answers[q] - 1]).performClick();
            idle(600);
        }
    }

    @Test
    public void theDiagnosisChoiceOpensThePictureScreenOfThatDiagnosis() throws Exception {
        CompatibilityIntroActivity intro = start(new Intent(app, CompatibilityIntroActivity.class));
        ((ViewPager) intro.findViewById(R.id.intro_view_pager)).setCurrentItem(1, false);
        idle(1100);
        intro.findViewById(R.id.btnUnderstood).performClick();
        // The intro's button started the choice screen; the intent it recorded starts it here.
        CompDiagnoseSelectActivity choice = start(shadowOf(intro).getNextStartedActivity());
        idle(1100);
        choice.findViewById(R.id.quickDiagnosisLayout).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(CompImageSelectMethodActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails this comparison as well.
        assertEquals(DiagnosisMode.QUICK_DIAGNOSIS.getValue(), next.getIntExtra("diagnos_type", 0));
    }

    @Test
    public void twoPeopleAnswerTheQuestionsAndTheirResultIsPrinted() throws Exception {
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        // The app's link chain marks the printer usable once it is connected.
        WeldevikApplication.Companion.setPowerOffEnabled(true);
        // Inserted into the "Friends" album, the one pickFromLibrary opens.
        PickerTest.insertPicture(app, "Friends", "first", Color.rgb(200, 40, 40), 480, 640);
        Intent intent = new Intent(app, CompImageSelectMethodActivity.class)
                .putExtra("diagnos_type", DiagnosisMode.PRECISION_DIAGNOSIS.getValue());
        CompImageSelectMethodActivity pictures = start(intent);

        // One picture each: the first from the phone's pictures, the second taken with the camera.
        pictures.findViewById(R.id.llTwoShotFrame).performClick();
        // The first person's picture comes from the phone's pictures through the picker.
        pictures.findViewById(R.id.select_from_camera_roll).performClick();
        pickFromLibrary(pictures);
        idle(1100);
        pictures.findViewById(R.id.next_button).performClick();
        // The second person's picture comes from the camera; takePhoto answers the capture request
        // with a blue picture.
        pictures.findViewById(R.id.take_photo_button).performClick();
        takePhoto(pictures, Color.rgb(40, 40, 200));
        idle(1100);
        pictures.findViewById(R.id.next_button).performClick();
        idle(500);
        // The dialog shown once both pictures are in; its start button opens the questions.
        dialogView().findViewById(R.id.start_first_diagnosis).performClick();
        CompQuestionsActivity questions = start(shadowOf(pictures).getNextStartedActivity());

        answerAll(questions, new int[]{1, 2, 3, 4, 5});
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.next_diagnosis) != null);
        dialogView().findViewById(R.id.next_diagnosis).performClick();
        // The second person answers on the same pager; answerAll waits for page 0 again, so the
        // test needs the pager back at the first question. Only the last answer differs: 1 against
        // 5.
        answerAll(questions, new int[]{1, 2, 3, 4, 1});
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.print_diagnosis) != null);
        dialogView().findViewById(R.id.print_diagnosis).performClick();

        // Same answers but the last (1 against 5): 4 x 20 + 4.
        waitFor(() -> printer.getPrintCount() == 1);
        assertNotNull(printer.getLastImage());
        // The score shown on screen as text, compared after the print has gone through.
        assertEquals("84", ((android.widget.TextView) questions.findViewById(R.id.totalPercent)).getText().toString());
        waitFor(() -> EditScreenTest.texts(dialogView()).contains(app.getString(R.string.dialog_printed)));
    }

    @Test
    public void aPrintThatFailsForLackOfFilmOffersARetryThatPrints() throws Exception {
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        WeldevikApplication.Companion.setPowerOffEnabled(true);
        // With no film the first print is refused, which is what brings up the retry offer.
        printer.setFilmCount(0);
        PickerTest.insertPicture(app, "Friends", "both", Color.rgb(40, 160, 40), 480, 640);
        CompImageSelectMethodActivity pictures = start(new Intent(app, CompImageSelectMethodActivity.class)
                .putExtra("diagnos_type", DiagnosisMode.QUICK_DIAGNOSIS.getValue()));
        // This frame takes a single picture, so one pick is enough before the confirm dialog.
        pictures.findViewById(R.id.llWeldevikShooterFrame).performClick();
        pictures.findViewById(R.id.select_from_camera_roll).performClick();
        pickFromLibrary(pictures);
        idle(1100);
        pictures.findViewById(R.id.next_button).performClick();
        idle(500);
        // The confirm buttons show their words on a button's box.
        assertEquals(app.getString(R.string.quick_diagnosis_print_confirmation_ok), EditScreenTest.texts(dialogView().findViewById(R.id.llRGB)).trim());
        assertNotNull(dialogView().findViewById(R.id.llRGB).getBackground());
        // Confirming starts the print.
        dialogView().findViewById(R.id.llRGB).performClick();

        String retry = app.getString(R.string.dialog_retry);
        // The retry text shows up only after the refused print has been reported back.
        waitFor(() -> EditScreenTest.texts(dialogView()).contains(retry));
        assertEquals(0, printer.getPrintCount());
        // Film is restored before the retry, so the positive button's second attempt can print.
        printer.setFilmCount(10);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one picture reaches the printer across both attempts.
        waitFor(() -> printer.getPrintCount() == 1);
        waitFor(() -> EditScreenTest.texts(dialogView()).contains(app.getString(R.string.dialog_printed)));
    }

    @Test
    public void backClosesThePictureSourceChoiceBeforeItLeavesTheScreen() throws Exception {
        CompImageSelectMethodActivity pictures = start(new Intent(app, CompImageSelectMethodActivity.class)
                .putExtra("diagnos_type", DiagnosisMode.QUICK_DIAGNOSIS.getValue()));
        pictures.findViewById(R.id.llWeldevikShooterFrame).performClick();
        // Tapping the frame opens the picture-source panel in place, not as a dialog.
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.llAdditionalSourceDialog).getVisibility());

        // The first back press only hides the panel; the screen must stay open.
        pictures.onBackPressed();
        assertEquals(View.GONE, pictures.findViewById(R.id.llAdditionalSourceDialog).getVisibility());
        assertTrue("the screen stays", !pictures.isFinishing());
    }

    @Test
    public void theScoreRewardsCloseAnswers() {
        List<TriviaUserAnswer> answers = new ArrayList<>();
        // Pairs of answers with gaps 0, 1, 4, 2 and 0; the points asserted below are 20, 16, 4, 12
        // and 20, that is 20 minus 4 for each step of gap, 72 in all.
        int[][] options = {{1, 1}, {2, 3}, {5, 1}, {3, 5}, {4, 4}};
        for (int i = 0; i < options.length; i++) {
            TriviaUserAnswer answer = new TriviaUserAnswer();
            // Question ids 4, 8, 12, 16 and 20, one per pair.
            answer.setQuestionId(4 * (i + 1));
            answer.setTrait("trait" + i);
            answer.setUserOneOption(options[i][0]);
            answer.setUserTwoOption(options[i][1]);
            answers.add(answer);
        }
        TriviaResult result = TriviaResultCalculator.calculate(app, answers);
        assertEquals(20, result.getTraitOnePoint());
        assertEquals(16, result.getTraitTwoPoint());
        assertEquals(4, result.getTraitThreePoint());
        assertEquals(12, result.getTraitFourPoint());
        assertEquals(20 + 16 + 4 + 12 + 20, result.getTotalPoints());
        // The second person has not answered the last question yet: no result.
        answers.get(4).setUserTwoOption(0);
        assertNull(TriviaResultCalculator.calculate(app, answers));
    }

    @Test
    public void aTraitShownAgainWithFewerPointsEmptiesTheSlotsAboveThem() {
        com.elsadex.instaxbod.components.TraitPointIndication trait =
                new com.elsadex.instaxbod.components.TraitPointIndication(app, Robolectric.buildAttributeSet().build());
        // Shown first with 20 points, then again with 8; the checks below show that slot 2 stays
        // filled while slots 3 and 5, filled before, are emptied.
        trait.setTrait(17, "trait", 20);
        trait.setTrait(5, "trait", 8);
        assertNotNull(((android.widget.ImageView) trait.findViewById(R.id.imgPoint2)).getDrawable());
        assertNull(((android.widget.ImageView) trait.findViewById(R.id.imgPoint3)).getDrawable());
        assertNull(((android.widget.ImageView) trait.findViewById(R.id.imgPoint5)).getDrawable());
    }

    /** A finger put down on the colour ring, a third of its width right of its centre. */
    private static void touchRing(View selector) {
        // 0.83 of the width is 0.33 right of the centre at 0.5; y is the vertical middle. Only a
        // down event is sent.
        float x = selector.getWidth() * 0.83f, y = selector.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        selector.dispatchTouchEvent(down);
        idle(400);
    }

    @Test
    public void eachPersonPicksAColourAndTheirMatchIsPrinted() throws Exception {
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        WeldevikApplication.Companion.setPowerOffEnabled(true);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888);
        // One flat colour, saved as a JPEG and handed to the launcher as a file URI.
        picture.eraseColor(Color.rgb(220, 180, 60));
        File file = new File(app.getFilesDir(), "pair.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher records its intent on the plain activity, and start() below opens the
        // colour screen from it.
        ColorCompatabilityActivity.Launcher.start(from, Uri.fromFile(file).toString(), analytics3.PrintQuality.COLOR,
                analytics3.StepOption.ONE, analytics3.ImageSourceType.PHOTO, null);
        ColorCompatabilityActivity colours = start(shadowOf(from).getNextStartedActivity());
        View next = colours.findViewById(R.id.nextButton);
        View selector = colours.findViewById(R.id.colorSelector);

        // Next stays disabled until a colour has been touched on the ring.
        assertTrue(!next.isEnabled());
        touchRing(selector);
        assertTrue(next.isEnabled());
        next.performClick();
        idle(2000);
        // After the first person's choice the title changes to the second person's title.
        assertEquals(app.getString(R.string.compat_color_picker_title_right),
                ((android.widget.TextView) colours.findViewById(R.id.titleTextView)).getText().toString());
        touchRing(selector);
        next.performClick();
        idle(2000);
        // The quick diagnosis's confirm buttons, in the same layout, are not shown here.
        assertEquals(View.GONE, dialogView().findViewById(R.id.llRGB).getVisibility());
        // Prints from the result dialog.
        dialogView().findViewById(R.id.print_dialog_button).performClick();

        waitFor(() -> printer.getPrintCount() == 1);
        // The shown total must equal the activity's own score for the two colours just touched.
        assertEquals(String.valueOf(colours.calculateScore()),
                ((android.widget.TextView) colours.findViewById(R.id.totalPercent)).getText().toString());
        waitFor(() -> EditScreenTest.texts(dialogView()).contains(app.getString(R.string.dialog_printed)));
    }

    /** The colour rule: hues alike (or opposite) score high, a brightness gap costs 40 % of it. */
    @Test
    public void theColourScoreFollowsHueAndBrightness() throws Exception {
        // Same hue and brightness give 100; a brightness gap of 50 on equal hues gives 80; hues 90
        // apart give 50, 135 apart 75, and opposite hues 180 apart give 100 again.
        assertEquals(100, colourScore(10, 10, 50, 50));
        assertEquals(80, colourScore(0, 0, 0, 50));
        assertEquals(50, colourScore(0, 90, 50, 50));
        assertEquals(75, colourScore(0, 135, 50, 50));
        assertEquals(100, colourScore(0, 180, 50, 50));
    }

    private static int colourScore(int hue1, int hue2, int brightness1, int brightness2) throws Exception {
        // Made with new, outside Robolectric's lifecycle, so only the four fields set below are
        // prepared before calculateScore is called.
        ColorCompatabilityActivity activity = new ColorCompatabilityActivity();
        String[] names = {"firstHue", "secondHue", "firstBrightness", "secondBrightness"};
        int[] values = {hue1, hue2, brightness1, brightness2};
        for (int i = 0; i < names.length; i++) {
            // getDeclaredField throws NoSuchFieldException if a field is renamed, so this helper
            // fails loudly rather than scoring stale values.
            java.lang.reflect.Field field = ColorCompatabilityActivity.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.setInt(activity, values[i]);
        }
        return activity.calculateScore();
    }
}
