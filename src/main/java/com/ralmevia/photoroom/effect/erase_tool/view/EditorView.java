package com.ralmevia.photoroom.effect.erase_tool.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralmevia.photoroom.effect.erase_tool.StickerEraseActivity;

import java.util.ArrayList;

/**
 * The editor: shows the working image and edits it under the finger. Mode 0 is zoom (no drawing),
 * 1 erase, 2 auto erase by colour, 3 lasso cut, 4 restore. Every edit is one undo step; a step
 * keeps the image as it was before it.
 */
public class EditorView extends ImageView {
    /**
     * Called after every change to the step lists, with the new sizes.
     */
    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int count);

        void onRedoStateChanged(boolean enabled, int count);
    }

    /**
     * Action 0 is sent on touch down and 1 on up or cancel; 5 is sent only after a lasso cut.
     */
    public interface ToolActionListener {
        void onAction(int action);

        void onActionDone(int action);
    }

    /**
     * This is the dialog of the latest auto erase. It is replaced on each run, so waiting on it
     * waits for that run only.
     */
    public ProgressDialog progressDialog;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * Each step is a full ARGB copy: a 320x320 image costs 409,600 bytes per step, and nothing
     * here caps the count.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    /**
     * Holds the images that undo replaced; any new step empties it.
     */
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private UndoRedoListener undoRedoListener;
    private ToolActionListener actionListener;
    private OverlayView overlayView;

    private int mode = 0;
    private boolean drawingEnabled = false;
    /**
     * Given in screen pixels. In image space it is offset / scale: 75 at scale 2 moves the brush
     * 37.5px above the finger.
     */
    private int offset = 0;
    /**
     * Given in screen pixels, so it is divided by scale when drawing.
     */
    private int radius = 20;
    /**
     * This is the largest difference allowed on each of red, green and blue, from 0 to 255.
     */
    private int threshold = 30;
    private boolean circleBrush = true;
    private boolean insideCut = true;
    private float scale = 1.0F;

    private final Path path = new Path();
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True only between a down and an up in mode 3; while it is true, onDraw shows the dashed
     * outline.
     */
    private boolean lassoDrawing = false;
    // The point of the last auto erase, or null when the last edit was something else.
    private int[] lastAutoPoint = null;

    public EditorView(Context context) {
        super(context);
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeWidth(3.0F);
        lassoPaint.setColor(Color.BLUE);
        lassoPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 6.0F}, 0.0F));
    }

    /** Shows a mutable copy of the bitmap, so the caller may recycle its own. */
    @Override
    public void setImageBitmap(Bitmap source) {
        // The copy is mutable, which bitmapCanvas needs in order to draw into it; an immutable
        // source could not be edited.
        showBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * bitmap and bitmapCanvas must always be replaced together, or strokes land on an image that
     * is no longer shown.
     */
    private void showBitmap(Bitmap b) {
        this.bitmap = b;
        this.bitmapCanvas = new Canvas(b);
        super.setImageBitmap(b);
    }

    /**
     * Returns a copy, so later strokes, undo or redo leave it unchanged. It is null before any
     * image is set.
     */
    public Bitmap getFinalBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isCircleBrush() {
        return circleBrush;
    }

    public void setCircleBrush(boolean circleBrush) {
        this.circleBrush = circleBrush;
    }

    public void setInsideCut(boolean insideCut) {
        this.insideCut = insideCut;
    }

    /** The zoom scale of the parent; brush radius and offset are divided by it. */
    public void applyScale(float scale) {
        this.scale = scale;
    }

    public void setEraseSView(OverlayView overlayView) {
        this.overlayView = overlayView;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ToolActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on down means no later event of this gesture reaches this view.
        if (!drawingEnabled || mode == 0 || bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reportAction(0);
                path.reset();
                path.moveTo(x, y);
                // For erase and restore, the step is kept on down, so the whole stroke undoes at
                // once. The lineTo to the same point makes a tap still mark a dot.
                if (mode == 1 || mode == 4) {
                    startStep();
                    path.lineTo(x, y);
                    drawStroke();
                }
                lassoDrawing = mode == 3;
                showBrush(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Redrawing the whole path on each move is harmless, because clearing or painting
                // the same pixels again gives the same result.
                path.lineTo(x, y);
                if (mode == 1 || mode == 4) {
                    drawStroke();
                }
                showBrush(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overlayView != null) {
                    overlayView.hideBrush();
                }
                path.lineTo(x, y);
                if (mode == 1 || mode == 4) {
                    drawStroke();
                    // The step was added on down; listeners hear of it only once the stroke ends.
                    notifyUndoRedo();
                } else if (mode == 2) {
                    // Auto erase acts on the point where the finger lifts, with the offset
                    // applied.
                    autoErase((int) x, (int) y, false);
                } else if (mode == 3 && lassoDrawing) {
                    lassoDrawing = false;
                    cutLasso();
                }
                reportAction(1);
                break;
            default:
                break;
        }
        // This also clears the lasso outline once lassoDrawing is false.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lassoDrawing) {
            canvas.drawPath(path, lassoPaint);
        }
    }

    private void reportAction(int action) {
        if (actionListener != null) {
            actionListener.onAction(action);
        }
    }

    /** Shows the brush on the overlay where it acts, as the user sees it. */
    private void showBrush(float x, float y) {
        // Auto erase and lasso do not use the radius, so they show no brush.
        if (overlayView == null || mode == 2 || mode == 3) {
            return;
        }
        int[] editorLocation = new int[2];
        int[] overlayLocation = new int[2];
        getLocationOnScreen(editorLocation);
        overlayView.getLocationOnScreen(overlayLocation);
        // The overlay point is the gap between the two views on screen, plus the touch point
        // scaled back to screen size: x 100 at scale 2 lies 200px right of the editor's left edge.
        overlayView.showBrush(editorLocation[0] - overlayLocation[0] + x * scale,
                editorLocation[1] - overlayLocation[1] + y * scale, radius, circleBrush);
    }

    /** Erase clears the pixels under the brush; restore paints the original back. */
    private void drawStroke() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The brush keeps the same seen size at any zoom: radius 20 at scale 2 is a 20px wide
        // stroke in image pixels, which shows as 40px.
        paint.setStrokeWidth(2 * radius / scale);
        // Square ends and mitred corners match the square that the overlay shows.
        paint.setStrokeCap(circleBrush ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
        paint.setStrokeJoin(circleBrush ? Paint.Join.ROUND : Paint.Join.MITER);
        if (mode == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(StickerEraseActivity.patternShader);
            // SRC writes the shader's pixels, alpha included, over what is there, so erased pixels
            // come back.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        bitmapCanvas.drawPath(path, paint);
    }

    /** The path is closed and the pixels inside it, or with the outside cut those outside, cleared. */
    private void cutLasso() {
        // The image is kept before the cut, so a single undo takes the cut back.
        startStep();
        path.close();
        // INVERSE_WINDING fills everything outside the closed path, so an outside cut clears the
        // rest of the image.
        path.setFillType(insideCut ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bitmapCanvas.drawPath(path, paint);
        // Resetting the path keeps the next gesture's outline from starting with this one.
        path.reset();
        notifyUndoRedo();
        if (actionListener != null) {
            actionListener.onActionDone(5);
        }
    }

    /**
     * Clears, off the UI thread, the connected pixels whose red, green and blue each differ by at
     * most the threshold from those of the pixel at (x, y). With again set, it takes the place of
     * the last auto erase's result instead of being a new step.
     */
    private void autoErase(final int x, final int y, final boolean again) {
        // A repeat starts from the last step, which is the image from before the previous auto
        // erase. The new result therefore replaces that erase instead of adding to it. The step
        // exists because lastAutoPoint is set only after startStep.
        final Bitmap base = again ? undoSteps.get(undoSteps.size() - 1) : bitmap;
        // A point off the image, which the offset can cause, does nothing and adds no step.
        if (x < 0 || y < 0 || x >= base.getWidth() || y >= base.getHeight()) {
            return;
        }
        final int width = base.getWidth();
        final int height = base.getHeight();
        // The pixels are read on the UI thread before the worker starts, so the worker never
        // touches the bitmap.
        final int[] pixels = new int[width * height];
        base.getPixels(pixels, 0, width, 0, 0, width, height);
        // The threshold is read now, so a change during the fill does not affect this run.
        final int limit = threshold;
        // Keeping the dialog in a local makes this run dismiss its own dialog, even if a later run
        // replaces the field.
        final ProgressDialog dialog = progressDialog = ProgressDialog.show(getContext(), "", "", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fillRegion(pixels, width, height, x, y, limit);
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A repeat adds no step; the earlier step still holds the image from
                        // before the first erase.
                        if (!again) {
                            startStep();
                        }
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        // This is set after startStep, which clears it, so the point survives for
                        // applyThreshold.
                        lastAutoPoint = new int[]{x, y};
                        notifyUndoRedo();
                        invalidate();
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private static void fillRegion(int[] pixels, int width, int height, int x, int y, int limit) {
        int seed = pixels[y * width + x];
        // Tapping a transparent pixel clears nothing.
        if (Color.alpha(seed) == 0) {
            return;
        }
        // The stack never overflows: a pixel is cleared when it is pushed, and cleared pixels
        // never match again, so each index is pushed at most once.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = y * width + x;
        // The seed's colour was kept in seed, so clearing the pixel itself does not change what
        // the others are compared against.
        pixels[y * width + x] = Color.TRANSPARENT;
        while (size > 0) {
            int index = stack[--size];
            int px = index % width;
            int py = index / width;
            // A value of -1 marks a neighbour beyond the edge. Only four neighbours count, so
            // pixels touching only at a corner are not joined.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                if (next >= 0 && isClose(pixels[next], seed, limit)) {
                    pixels[next] = Color.TRANSPARENT;
                    stack[size++] = next;
                }
            }
        }
    }

    private static boolean isClose(int color, int seed, int limit) {
        // Transparent pixels never match, which also stops them being visited again. For example,
        // with seed (200, 0, 0) and limit 30, a pixel of (240, 0, 0) differs by 40 and is kept;
        // with limit 40 it is cleared.
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= limit
                && Math.abs(Color.green(color) - Color.green(seed)) <= limit
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= limit;
    }

    /** Redoes the last auto erase from the same point with the current threshold. */
    public void applyThreshold() {
        // Does nothing after any other edit, undo or redo, since each of those clears the point.
        if (lastAutoPoint != null) {
            autoErase(lastAutoPoint[0], lastAutoPoint[1], true);
        }
    }

    /** Keeps the image as it is now as an undo step; a new edit drops what could be redone. */
    private void startStep() {
        undoSteps.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
        lastAutoPoint = null;
    }

    public void undo() {
        moveStep(undoSteps, redoSteps);
    }

    public void redo() {
        moveStep(redoSteps, undoSteps);
    }

    /** Shows the last image of one list and keeps the current one on the other. */
    private void moveStep(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (!from.isEmpty()) {
            // The current image moves to the other list uncopied, and the popped one becomes the
            // image being edited.
            to.add(bitmap);
            showBitmap(from.remove(from.size() - 1));
            // After undo or redo, a threshold change can no longer redo the auto erase.
            lastAutoPoint = null;
            notifyUndoRedo();
        }
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
            undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
        }
    }
}
