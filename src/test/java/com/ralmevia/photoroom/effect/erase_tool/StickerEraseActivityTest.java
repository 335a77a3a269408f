/*
 * Drives the sticker erase screen under Robolectric with native graphics and checks its tools by
 * reading pixels back from the editor's bitmap. Each test builds an 80x80 striped picture,
 * launches the screen with it, then sends touches or clicks and compares pixels at points that
 * at() maps from picture coordinates into the editor. Touches meant to edit add OFFSET to y,
 * because the editor subtracts its offset, divided by the zoom scale, from the finger's y. Work
 * that ends off the main thread is awaited with waitUntil, which alternates sleeping and idling
 * the main looper. Tests reset the static fields the screen shares, such as importedBitmap and the
 * effect screens' erasedBitmap.
 */
package com.ralmevia.photoroom.effect.erase_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ralmevia.photoroom.R;
import com.ralmevia.photoroom.effect.activity.NeonActivity;
import com.ralmevia.photoroom.effect.erase_tool.view.EditorView;
import com.ralmevia.photoroom.effect.erase_tool.view.ZoomTouchListener;
import com.ralmevia.photoroom.effect.motion_tool.MotionEffectActivity;
import com.ralmevia.photoroom.effect.utils.CrashHandler;
import com.ralmevia.photoroom.effect.utils.EffectConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the screen as an effect screen does: the picture in importedBitmap, the effect named by
 * the intent extra, then the 1 s delay and the import thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEraseActivityTest {
    /**
     * NEAR_RED differs from RED only in red, by 40, so auto erase joins them only at a threshold
     * of 40 or more; BLUE is far from both.
     */
    private static final int RED = Color.rgb(200, 0, 0);
    private static final int NEAR_RED = Color.rgb(240, 0, 0);
    private static final int BLUE = Color.rgb(0, 0, 255);
    // The erase offset after import: the brush acts 75px above the finger.
    private static final float OFFSET = 75;

    /** 80x80, four stripes 20px wide: red, a close red, blue, red. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        int[] stripes = {RED, NEAR_RED, BLUE, RED};
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                // x / 20 picks the stripe: columns 0-19 red, 20-39 near red, 40-59 blue, 60-79
                // red, so the two red stripes never touch.
                bitmap.setPixel(x, y, stripes[x / 20]);
            }
        }
        return bitmap;
    }

    private static StickerEraseActivity launch(Bitmap picture, String effectType) {
        // The picture reaches the screen through a static field, so each launch overwrites it
        // before building the activity.
        StickerEraseActivity.importedBitmap = picture;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerEraseActivity.class)
                .putExtra(EffectConstants.KEY_EFFECT_TYPE, effectType);
        StickerEraseActivity activity = Robolectric.buildActivity(StickerEraseActivity.class, intent).setup().get();
        // Runs the screen's one-second delayed task on the paused main looper, which starts the
        // import.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ends either when the import has built the editor or, with no picture, when the screen
        // finishes.
        waitUntil(() -> activity.editorView != null || activity.isFinishing());
        return activity;
    }

    private static void waitUntil(BooleanSupplier done) {
        // At most 400 rounds of 10 ms, about four seconds; each round idles the main looper so
        // results posted from other threads get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The editor's point for the picture's pixel (x, y): padded by 42px, then fitted to 320x320. */
    private static float at(float pictureCoordinate) {
        // Worked example: picture x 40 gives (40 + 42) * 320 / 164 = 160, and x 0 gives about 82,
        // so editor pixels 0 to 81 are padding.
        return (pictureCoordinate + 42) * 320 / 164;
    }

    private static int editorPixel(StickerEraseActivity activity, float x, float y) {
        // getFinalBitmap copies the editor's bitmap on each call; the casts truncate fractional
        // points.
        return activity.editorView.getFinalBitmap().getPixel((int) x, (int) y);
    }

    /** Touches the view at the given x, y pairs: down at the first, up at the last. */
    private static void drag(View view, float... xy) {
        // With two pairs this sends only down and then up; the loop index doubles as the event
        // time.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void touch(View view, int action, float... xy) {
        // Pointer ids run from 0, one per x, y pair, so a pinch sends pointers 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int iconPixel(ImageView imageView, int x, int y) {
        // Reads a pixel of the bitmap the ImageView shows as a BitmapDrawable.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(x, y);
    }

    private static void clickAndWait(StickerEraseActivity activity, View button, BooleanSupplier done) {
        button.performClick();
        // Waits both for the condition and for the latest dialog to have closed.
        waitUntil(() -> done.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void opensOnPictureWithEraseActive() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);

        assertEquals("Erase", activity.headerText.getText().toString());
        // 75 is the offset the import sets, the value OFFSET mirrors.
        assertEquals(75, activity.editorView.getOffset());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
        Bitmap shown = activity.editorView.getFinalBitmap();
        // The picture is padded and fitted to 320x320, with the stripes where at() maps them and
        // transparency in the padding at (20, 20).
        assertEquals(320, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertEquals(RED, shown.getPixel((int) at(10), (int) at(40)));
        assertEquals(BLUE, shown.getPixel((int) at(50), (int) at(40)));
        assertEquals(Color.TRANSPARENT, shown.getPixel(20, 20));
        assertEquals(320, ((BitmapDrawable) activity.tbgImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutPictureShowsImportErrorAndFinishes() {
        // With a null picture the screen must show the import error and finish instead of building
        // the editor.
        StickerEraseActivity activity = launch(null, EffectConstants.EFFECT_NEON);

        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolTapBeforeEditorWarnsAndBackStillWorks() {
        StickerEraseActivity.importedBitmap = picture();
        ActivityController<StickerEraseActivity> controller = Robolectric.buildActivity(StickerEraseActivity.class,
                new Intent().putExtra(EffectConstants.KEY_EFFECT_TYPE, EffectConstants.EFFECT_NEON)).setup();
        StickerEraseActivity activity = controller.get();

        // Without idling, the delayed import has not run, so a tool tap only warns.
        activity.eraseButton.performClick();
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());

        activity.backButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());

        // Leaving within the first second cancels the delayed import: no dialog on the closed screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backgroundButtonStepsThroughSixAndBack() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        int[] order = {R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg};

        // Six clicks go through tbg1 to tbg5 and then tbg, comparing pixel (0, 0) of the shown
        // background, the static backgroundBitmap and the button's icon, which shows the next one.
        for (int step = 0; step < 6; step++) {
            activity.bgButton.performClick();
            int shown = BitmapUtils.loadBitmap(activity, order[step]).getPixel(0, 0);
            int next = BitmapUtils.loadBitmap(activity, order[(step + 1) % 6]).getPixel(0, 0);
            assertEquals(shown, StickerEraseActivity.backgroundBitmap.getPixel(0, 0));
            assertEquals(shown, ((BitmapDrawable) activity.tbgImage.getDrawable()).getBitmap().getPixel(0, 0));
            assertEquals("icon after step " + (step + 1), next, iconPixel(activity.bgButton, 0, 0));
        }
        // After a full round the static index is back at 1.
        assertEquals(1, StickerEraseActivity.backgroundIndex);
    }

    @Test
    public void saveHandsErasedPictureToTheNamedEffectScreen() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        // A stroke across the full width at picture row 40, with the finger OFFSET below where the
        // brush acts.
        drag(activity.editorView, at(0), at(40) + OFFSET, at(80), at(40) + OFFSET);
        NeonActivity.erasedBitmap = null;

        activity.saveButton.performClick();

        Bitmap saved = NeonActivity.erasedBitmap;
        // The saved bitmap has the picture's 80x80 size, not the editor's 320x320, so the erase is
        // carried back to the original.
        assertEquals(80, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, Color.alpha(saved.getPixel(40, 40)));
        // x 10, 30, 50 and 70 are the middles of the four stripes; rows 5 and 75 lie far enough
        // from row 40 to keep their colour.
        for (int x = 10; x < 80; x += 20) {
            assertEquals(picture().getPixel(x, 5), saved.getPixel(x, 5));
            assertEquals(picture().getPixel(x, 75), saved.getPixel(x, 75));
        }

        MotionEffectActivity.erasedBitmap = null;
        // The motion effect hands its result to a screen in another package, checked the same way.
        StickerEraseActivity motion = launch(picture(), EffectConstants.EFFECT_MOTION);
        motion.saveButton.performClick();
        assertEquals(80, MotionEffectActivity.erasedBitmap.getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(motion).getResultCode());
    }

    @Test
    public void backAsksAndOnlyYesCloses() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);

        activity.backButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only closes the dialog; the screen stays open until yes is pressed.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.backButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashHandlerReportsAndHandsOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // This recording handler, set before launch, becomes the previous handler that the
        // CrashHandler forwards to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            launch(picture(), EffectConstants.EFFECT_NEON);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            // Restores the JVM-wide default so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void eraseDragClearsItsPathAtTheOffsetAndHidesTheBarsMeanwhile() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        EditorView editor = activity.editorView;

        // The finger sits OFFSET below picture row 40, so the stroke runs along row 40 from x 10
        // to 70.
        touch(editor, MotionEvent.ACTION_DOWN, at(10), at(40) + OFFSET);
        // The bars hide while the finger is down and come back once it lifts.
        assertEquals(View.GONE, activity.seekContainer.getVisibility());
        touch(editor, MotionEvent.ACTION_MOVE, at(70), at(40) + OFFSET);
        touch(editor, MotionEvent.ACTION_UP, at(70), at(40) + OFFSET);
        assertEquals(View.VISIBLE, activity.seekContainer.getVisibility());

        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(50), at(40)));
        // 19px off the line is cleared and 22px is not, so the stroke reaches about 20 editor
        // pixels to each side; the finger's own row, OFFSET lower, stays blue.
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(50), at(40) + 19));
        assertEquals(BLUE, editorPixel(activity, at(50), at(40) + 22));
        assertEquals(BLUE, editorPixel(activity, at(50), at(40) + OFFSET));
    }

    @Test
    public void restoreDragPaintsTheOriginalBack() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        // First erases row 40 from x 10 to 70.
        drag(activity.editorView, at(10), at(40) + OFFSET, at(70), at(40) + OFFSET);

        activity.restoreButton.performClick();
        assertEquals(View.VISIBLE, activity.previewImage.getVisibility());
        // Restore mode shows the preview; this pass over x 10 to 30 brings back red and near red
        // there, while x 60 stays erased.
        drag(activity.editorView, at(10), at(40) + OFFSET, at(30), at(40) + OFFSET);

        assertEquals(RED, editorPixel(activity, at(10), at(40)));
        assertEquals(NEAR_RED, editorPixel(activity, at(25), at(40)));
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(60), at(40)));
    }

    @Test
    public void brushButtonTogglesSquareAndCircleEnds() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        // A stroke's end at (at(40), at(20)); the corner point lies 17px right and above it.
        float cornerX = at(40) + 17;
        // 17 * sqrt(2) is about 24, beyond a 20px round end but inside a square end reaching 20px
        // in x and y; cornerX falls at picture x 48.7, in the blue stripe.
        float cornerY = at(20) - 17;

        activity.brushButton.performClick();
        // The first click gives the square brush, with pixel (7, 7) of its icon opaque; the second
        // gives the round brush again, with that pixel transparent.
        assertEquals(Color.alpha(iconPixel(activity.brushButton, 7, 7)), 255);
        drag(activity.editorView, at(20), at(20) + OFFSET, at(40), at(20) + OFFSET);
        assertEquals(Color.TRANSPARENT, editorPixel(activity, cornerX, cornerY));

        activity.brushButton.performClick();
        assertEquals(Color.alpha(iconPixel(activity.brushButton, 7, 7)), 0);
        drag(activity.editorView, at(20), at(60) + OFFSET, at(40), at(60) + OFFSET);
        // With round ends the corner point keeps its blue.
        assertEquals(BLUE, editorPixel(activity, cornerX, at(60) - 17));
    }

    @Test
    public void undoAndRedoTakeBackAndPutAgainAStroke() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        // Undo starts disabled, with no steps kept.
        assertFalse(activity.undoButton.isEnabled());
        drag(activity.editorView, at(10), at(40) + OFFSET, at(70), at(40) + OFFSET);
        assertTrue(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());

        // Undo takes the one stroke back and disables itself; redo then puts it back and enables
        // undo again.
        clickAndWait(activity, activity.undoButton, () -> activity.redoButton.isEnabled());
        assertEquals(BLUE, editorPixel(activity, at(50), at(40)));
        assertFalse(activity.undoButton.isEnabled());

        clickAndWait(activity, activity.redoButton, () -> !activity.redoButton.isEnabled());
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(50), at(40)));
        assertTrue(activity.undoButton.isEnabled());
    }

    @Test
    public void autoClearsTheTappedAreaAndTheThresholdBarRedoesIt() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        activity.autoButton.performClick();
        assertEquals("Auto", activity.headerText.getText().toString());

        // A tap in the first red stripe: the fill spreads through 4-connected pixels within the
        // threshold of that red and stops at the near red, the blue and the transparent padding.
        drag(activity.editorView, at(10), at(40) + OFFSET, at(10), at(40) + OFFSET);
        waitUntil(() -> !activity.editorView.progressDialog.isShowing());
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(10), at(40)));
        // Near red surviving means the starting threshold is below 40.
        assertEquals(NEAR_RED, editorPixel(activity, at(30), at(40)));
        assertEquals(BLUE, editorPixel(activity, at(50), at(40)));
        assertEquals(RED, editorPixel(activity, at(70), at(40)));

        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(40);
        // Stopping the bar reruns the fill from the same tap at 40, which now takes in near red,
        // whose red differs by exactly 40.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        waitUntil(() -> !activity.editorView.progressDialog.isShowing());
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(30), at(40)));
        assertEquals(BLUE, editorPixel(activity, at(50), at(40)));
        // The last red stripe stays because the blue stripe separates it from the tapped one.
        assertEquals(RED, editorPixel(activity, at(70), at(40)));

        // The rerun replaced the first fill's result instead of adding a step, so one undo
        // restores the original and leaves nothing to undo.
        clickAndWait(activity, activity.undoButton, () -> activity.redoButton.isEnabled());
        assertEquals(RED, editorPixel(activity, at(10), at(40)));
        assertEquals(NEAR_RED, editorPixel(activity, at(30), at(40)));
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void lassoCutsInsideThenOutside() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        activity.lassoButton.performClick();
        // Lasso mode shows the offset bar until a cut is done.
        assertEquals(View.VISIBLE, activity.offsetSeekLayout.getVisibility());
        // The square from picture (40, 30) to (60, 50), all in the blue stripe, drawn OFFSET
        // below.
        float[] square = {at(40), at(30) + OFFSET, at(60), at(30) + OFFSET, at(60), at(50) + OFFSET, at(40), at(50) + OFFSET};

        drag(activity.editorView, square);
        // The inside cut clears the closed path and leaves (70, 70) red.
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(50), at(40)));
        assertEquals(RED, editorPixel(activity, at(70), at(70)));
        assertEquals(View.GONE, activity.offsetSeekLayout.getVisibility());

        clickAndWait(activity, activity.undoButton, () -> activity.redoButton.isEnabled());
        assertEquals(BLUE, editorPixel(activity, at(50), at(40)));

        // The outside cut clears everything outside the same path and keeps the square.
        activity.outsideCutLayout.performClick();
        drag(activity.editorView, square);
        assertEquals(BLUE, editorPixel(activity, at(50), at(40)));
        assertEquals(Color.TRANSPARENT, editorPixel(activity, at(70), at(70)));
    }

    @Test
    public void zoomPinchesAndMovesThenTheBrushKeepsItsSeenSize() {
        StickerEraseActivity activity = launch(picture(), EffectConstants.EFFECT_NEON);
        drag(activity.editorView, at(10), at(20) + OFFSET, at(70), at(20) + OFFSET);
        Bitmap before = activity.editorView.getFinalBitmap();

        activity.zoomButton.performClick();
        assertTrue(shadowOf(activity.mainLayout).getOnTouchListener() instanceof ZoomTouchListener);
        // Pinch: the fingers start 40px apart and end 80px apart, so scale = 1 * 80 / 40 = 2.
        touch(activity.mainLayout, MotionEvent.ACTION_DOWN, 140, 150);
        touch(activity.mainLayout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 150, 180, 150);
        touch(activity.mainLayout, MotionEvent.ACTION_MOVE, 120, 150, 200, 150);
        // Lifting pointer 1 lets pointer 0 carry on the drag.
        touch(activity.mainLayout, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 150, 200, 150);
        touch(activity.mainLayout, MotionEvent.ACTION_UP, 120, 150);
        assertEquals(2.0F, activity.mainLayout.getScaleX(), 0.001F);
        // A one-finger drag of 30 by 10 moves the layout, and none of the zoom gestures changed
        // the bitmap.
        drag(activity.mainLayout, 100, 100, 130, 110, 130, 110);
        assertNotEquals(0.0F, activity.mainLayout.getTranslationX(), 0.001F);
        assertTrue(before.sameAs(activity.editorView.getFinalBitmap()));

        activity.eraseButton.performClick();
        // At scale 2 the editor subtracts 75 / 2 from y, so OFFSET / 2 puts the stroke at picture
        // row 60, and its width 2 * radius / scale halves in bitmap pixels.
        drag(activity.editorView, at(10), at(60) + OFFSET / 2, at(70), at(60) + OFFSET / 2);
        int unzoomed = 0;
        int zoomed = 0;
        // Counts cleared pixels down column at(50): the unzoomed stroke at row 20 lies above
        // at(40) = 160 and the zoomed one at row 60 lies below it.
        for (int y = (int) at(0); y < at(80); y++) {
            if (editorPixel(activity, at(50), y) == Color.TRANSPARENT) {
                if (y < at(40)) {
                    unzoomed++;
                } else {
                    zoomed++;
                }
            }
        }
        assertEquals(40, unzoomed, 2);
        // About 40 against 20: the zoomed stroke is half as wide in the bitmap, so at 2x it looks
        // the same size on screen.
        assertEquals(20, zoomed, 2);
    }
}
