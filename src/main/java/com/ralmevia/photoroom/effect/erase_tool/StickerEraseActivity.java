/*
 * Runs a full-screen editor that cuts a sticker out of a bitmap handed over through the static
 * importedBitmap field. onCreate measures the screen and, one second later, loads a
 * checkerboard-style background and calls importImage. importImage pads and scales the picture on
 * a worker thread, then calls setupEditor, which builds the EditorView and OverlayView and picks
 * the erase tool. Each tool button in onClick sets an EditorView mode and a panel of seek bars;
 * undo and redo run behind a short progress dialog. Save undoes the padding and scaling and merges
 * the cut-out with the unpadded original. The result goes into the static erasedBitmap of the
 * effect activity named by the intent's effect type.
 */
package com.ralmevia.photoroom.effect.erase_tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevia.photoroom.R;
import com.ralmevia.photoroom.effect.activity.BaseEffectActivity;
import com.ralmevia.photoroom.effect.activity.DripEffectActivity;
import com.ralmevia.photoroom.effect.activity.FramesActivity;
import com.ralmevia.photoroom.effect.activity.NeonActivity;
import com.ralmevia.photoroom.effect.activity.WingsActivity;
import com.ralmevia.photoroom.effect.erase_tool.view.EditorView;
import com.ralmevia.photoroom.effect.erase_tool.view.OverlayView;
import com.ralmevia.photoroom.effect.erase_tool.view.ZoomTouchListener;
import com.ralmevia.photoroom.effect.motion_tool.MotionEffectActivity;
import com.ralmevia.photoroom.effect.utils.CrashHandler;
import com.ralmevia.photoroom.effect.utils.EffectConstants;
import com.ralmevia.photoroom.effect.utils.ScreenUtils;

/**
 * Several fields are static, so their values stay after the activity is destroyed and are shared
 * with any later instance.
 */
public class StickerEraseActivity extends BaseEffectActivity implements View.OnClickListener {
    /**
     * Input picture, read by importImage; when it is null the import fails and the activity
     * finishes. After import it is replaced by the padded and scaled copy that the editor shows.
     */
    public static Bitmap importedBitmap = null;
    /**
     * Result of the last successful save, after the padding is removed and the cut-out is merged
     * with originalBitmap at the original size.
     */
    public static Bitmap savedBitmap = null;
    /**
     * Built in createOutlinedBitmap from the padded, untinted original at screen scale, and tiled
     * with REPEAT on both axes.
     */
    public static BitmapShader patternShader = null;
    /**
     * Unpadded width and height of the imported picture, recorded in importImage and used on save
     * to undo the padding and scaling.
     */
    public static int imageWidth = 0;
    public static int imageHeight = 0;
    /**
     * Current background step in cycleBackground, from 1 to 6; onCreate resets it to 1 to match
     * the first background it loads.
     */
    public static int backgroundIndex = 1;
    /**
     * Full-size, unscaled copy of the background that tbgImage currently shows at screen scale.
     */
    public static Bitmap backgroundBitmap = null;

    public RelativeLayout offsetSeekLayout;
    public RelativeLayout mainLayout, colorLayout, lassoLayout, bwLayout;
    public RelativeLayout descLayout, lassoButtonLayout, restoreButtonLayout,
            eraseButtonLayout, seekContainer, insideCutLayout, outsideCutLayout;
    public ImageView undoButton, redoButton, saveButton;
    private SeekBar eraseOffsetSeekBar;
    private SeekBar autoOffsetSeekBar;
    private SeekBar lassoOffsetSeekBar;
    public ImageView autoButton;
    public ImageView eraseButton;
    public ImageView restoreButton;
    public ImageView zoomButton;
    public ImageView lassoButton;
    private LinearLayout offsetPanel;
    private LinearLayout lassoCutPanel;
    private LinearLayout thresholdPanel;
    public ImageView bgButton, brushButton, tbgImage, backButton, previewImage;
    public TextView bgExtractText, autoText, eraseText, restoreText, zoomText, lassoText, descText;

    public Animation scaleAnimation;
    /**
     * Size of the editing area: the display width, and the display height less 120 dp, both set in
     * onCreate.
     */
    public int screenWidth, canvasHeight;

    private SeekBar radiusSeekBar;
    private SeekBar thresholdSeekBar;
    /**
     * Tool rows in the order auto, erase, restore, lasso, zoom, filled in bindViews.
     */
    private View[] toolLayouts = new View[5];

    private OverlayView eraseOverlay;
    /**
     * When true, choosing a tool hides its hint layout and plays scaleAnimation on the description
     * box; onCreate sets it to false.
     */
    public boolean animateHints = true;

    private String effectType;
    public TextView headerText;

    public EditorView editorView;
    /**
     * Mutable, unpadded copy of the imported picture. It is the source for the tinted preview and
     * the base that saved edits are merged into.
     */
    public Bitmap originalBitmap;
    /**
     * Written by the import worker thread and read in the dialog's dismiss listener, where it
     * decides between finishing and setting up the editor.
     */
    public boolean importFailed = false;
    /**
     * Kept so onDestroy can remove the pending import callback from mainLayout.
     */
    private Runnable delayedImport;




    /**
     * Moves to the next of six backgrounds and wraps from 6 back to 1. State n shows the drawable
     * one step behind the index (state 2 shows tbg1, state 1 shows tbg), and the button icon
     * previews the next background. For example, a tap at index 3 shows tbg3 and sets the icon to
     * tbg4. Any index outside 1 to 6 matches no branch, so nothing changes.
     */
    private void cycleBackground() {
        if (backgroundIndex == 1) {
            backgroundIndex = 2;
            // The old image is cleared before the new scaled bitmap is set. The same pattern
            // repeats in each branch.
            tbgImage.setImageBitmap(null);
            tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg1, screenWidth, canvasHeight));
            bgButton.setImageResource(R.drawable.tbg2);
            backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg1);
        } else {
            if (backgroundIndex == 2) {
                backgroundIndex = 3;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg2, screenWidth, canvasHeight));
                bgButton.setImageResource(R.drawable.tbg3);
                backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg2);
            } else if (backgroundIndex == 3) {
                backgroundIndex = 4;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg3, screenWidth, canvasHeight));
                bgButton.setImageResource(R.drawable.tbg4);
                backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg3);
            } else if (backgroundIndex == 4) {
                backgroundIndex = 5;
                tbgImage.setImageBitmap(null);
                tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg4, screenWidth, canvasHeight));
                bgButton.setImageResource(R.drawable.tbg5);
                backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg4);
            } else {
                if (backgroundIndex == 5) {
                    backgroundIndex = 6;
                    tbgImage.setImageBitmap(null);
                    tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg5, screenWidth, canvasHeight));
                    bgButton.setImageResource(R.drawable.tbg);
                    backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg5);
                } else if (backgroundIndex == 6) {
                    backgroundIndex = 1;
                    tbgImage.setImageBitmap(null);
                    tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(this, R.drawable.tbg, screenWidth, canvasHeight));
                    bgButton.setImageResource(R.drawable.tbg1);
                    backgroundBitmap = BitmapUtils.loadBitmap(this, R.drawable.tbg);
                }
            }
        }
    }

    /**
     * Looks up the toolbar and panel views and registers this activity as the click handler. It
     * also attaches the seek bar listeners, which only act once editorView exists, so moving a bar
     * before import finishes does nothing.
     */
    private void bindViews() {

        RelativeLayout autoLayout = findViewById(R.id.rel_auto);
        RelativeLayout zoomLayout = findViewById(R.id.rel_zoom);
        this.headerText = findViewById(R.id.headertext);
        this.descText = findViewById(R.id.txt_desc);
        this.mainLayout = findViewById(R.id.main_rel);
        this.colorLayout = findViewById(R.id.rel_color);
        this.bwLayout = findViewById(R.id.rel_bw);
        this.lassoLayout = findViewById(R.id.rel_lasso);
        this.descLayout = findViewById(R.id.rel_desc);
        RelativeLayout autoButtonLayout = findViewById(R.id.rel_auto_btn);
        this.autoButton = findViewById(R.id.btn_auto);
        this.eraseButtonLayout = findViewById(R.id.rel_erase_btn);
        this.eraseButton = findViewById(R.id.btn_erase);
        this.restoreButtonLayout = findViewById(R.id.rel_restore_btn);
        this.restoreButton = findViewById(R.id.btn_restore);
        this.lassoButtonLayout = findViewById(R.id.rel_lasso_btn);
        this.lassoButton = findViewById(R.id.btn_lasso);
        RelativeLayout zoomButtonLayout = findViewById(R.id.rel_zoom_btn);
        this.zoomButton = findViewById(R.id.btn_zoom);
        this.offsetSeekLayout = findViewById(R.id.offset_seekbar_lay);
        this.backButton = findViewById(R.id.btn_back);
        this.bgButton = findViewById(R.id.btn_bg);
        this.tbgImage = findViewById(R.id.tbg_img);
        this.insideCutLayout = findViewById(R.id.inside_cut_lay);
        this.outsideCutLayout = findViewById(R.id.outside_cut_lay);
        this.undoButton = findViewById(R.id.btn_undo);
        this.redoButton = findViewById(R.id.btn_redo);
        this.saveButton = findViewById(R.id.save_image_btn);
        this.thresholdPanel = findViewById(R.id.lay_threshold_seek);
        this.offsetPanel = findViewById(R.id.lay_offset_seek);
        this.lassoCutPanel = findViewById(R.id.lay_lasso_cut);
        this.brushButton = findViewById(R.id.btn_brush);
        this.seekContainer = findViewById(R.id.rel_seek_container);
        this.brushButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // Undo and redo start disabled and are only turned on through the editor's
        // UndoRedoListener set in setupEditor.
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.saveButton.setOnClickListener(this);
        this.bgButton.setOnClickListener(this);
        this.eraseButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.lassoButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.insideCutLayout.setOnClickListener(this);
        this.outsideCutLayout.setOnClickListener(this);
        // The order here fixes the index of each tool row in toolLayouts.
        this.toolLayouts[0] = findViewById(R.id.lay_auto_btn);
        this.toolLayouts[1] = findViewById(R.id.lay_erase_btn);
        this.toolLayouts[2] = findViewById(R.id.lay_restore_btn);
        this.toolLayouts[3] = findViewById(R.id.lay_lasso_btn);
        this.toolLayouts[4] = findViewById(R.id.lay_zoom_btn);

        // Three bars, one per tool panel, all write the same editor offset, so moving any of them
        // changes the offset for every tool.
        this.eraseOffsetSeekBar = findViewById(R.id.offset_seekbar);
        this.autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        this.lassoOffsetSeekBar = findViewById(R.id.offset_seekbar2);
        // The offset bars are centred at 150
        this.eraseOffsetSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.editorView != null) {
                    // Progress maps to offset as progress minus 150. For example, the 225 set in
                    // setupEditor gives an offset of 75.
                    StickerEraseActivity.this.editorView.setOffset(progress - 150);
                    StickerEraseActivity.this.editorView.invalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.autoOffsetSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.editorView != null) {
                    StickerEraseActivity.this.editorView.setOffset(progress - 150);
                    StickerEraseActivity.this.editorView.invalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.lassoOffsetSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.editorView != null) {
                    StickerEraseActivity.this.editorView.setOffset(progress - 150);
                    StickerEraseActivity.this.editorView.invalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Radius is progress plus 2, so the smallest radius is 2. The default progress of 18 gives
        // a radius of 20.
        this.radiusSeekBar = findViewById(R.id.radius_seekbar);
        this.radiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.editorView != null) {
                    StickerEraseActivity.this.editorView.setRadius(progress + 2);
                    StickerEraseActivity.this.editorView.invalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Unlike the other bars, this one acts only when the user lifts the finger, so setProgress
        // calls from code never apply a threshold.
        this.thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        this.thresholdSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (StickerEraseActivity.this.editorView != null) {
                    // Threshold is progress plus 10. The default progress of 20 gives a threshold
                    // of 30, which applyThreshold then runs on the editor.
                    StickerEraseActivity.this.editorView.setThreshold(seekBar.getProgress() + 10);
                    StickerEraseActivity.this.editorView.applyThreshold();
                }
            }
        });
    }

    /**
     * Needs importImage to have run, because it reads originalBitmap, imageWidth and imageHeight.
     * It returns the original with a translucent green rectangle (alpha 80) over the unpadded
     * image area, at screen scale. As a side effect it rebuilds patternShader from an untinted
     * copy of the same padded layout.
     */
    public Bitmap createOutlinedBitmap(Bitmap sourceBitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        // The margin must match the 42 dp used in importImage and on save, or the tint and shader
        // would be shifted relative to the editor's image.
        int margin = BitmapUtils.dpToPx(this, 42.0F);
        // Like the imported image, the bitmap is padded by margin on each side. sourceBitmap gives
        // only the config; the pixels come from originalBitmap.
        Bitmap bitmap = Bitmap.createBitmap(imageWidth + margin + margin, imageHeight + margin + margin, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(this.originalBitmap, margin, margin, null);
        // The tint covers only the image rectangle between margin and margin plus the image size;
        // the padding stays transparent.
        canvas.drawRect(margin, margin, imageWidth + margin, imageHeight + margin, paint);
        Bitmap shaderBitmap = Bitmap.createBitmap(imageWidth + margin + margin, imageHeight + margin + margin, sourceBitmap.getConfig());
        Canvas shaderCanvas = new Canvas(shaderBitmap);
        shaderCanvas.drawColor(Color.TRANSPARENT);
        shaderCanvas.drawBitmap(this.originalBitmap, margin, margin, null);
        patternShader = new BitmapShader(BitmapUtils.scaleBitmap(shaderBitmap, this.screenWidth, this.canvasHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.scaleBitmap(bitmap, this.screenWidth, this.canvasHeight);
    }

    /**
     * Shows a non-cancelable dialog and prepares the bitmaps on a worker thread. When the worker
     * dismisses the dialog, the dismiss listener continues on the main thread, either failing with
     * a toast or calling setupEditor.
     */
    public void importImage() {
        this.importFailed = false;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.importing_image), true);
        progressDialog.setCancelable(false);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (StickerEraseActivity.importedBitmap == null) {
                        StickerEraseActivity.this.importFailed = true;
                    } else {
                        // A mutable copy of the unpadded input, kept as the base that the saved
                        // cut-out is merged into.
                        StickerEraseActivity.this.originalBitmap = StickerEraseActivity.importedBitmap.copy(StickerEraseActivity.importedBitmap.getConfig(), true);
                        // If dpToPx gives 84, a 1000x800 input becomes 1168x968 after padding.
                        int margin = BitmapUtils.dpToPx(StickerEraseActivity.this, 42.0F);
                        StickerEraseActivity.imageWidth = StickerEraseActivity.importedBitmap.getWidth();
                        StickerEraseActivity.imageHeight = StickerEraseActivity.importedBitmap.getHeight();
                        // Pad the image with a transparent margin on every side
                        Bitmap paddedBitmap = Bitmap.createBitmap((StickerEraseActivity.importedBitmap.getWidth() + margin) + margin, (StickerEraseActivity.importedBitmap.getHeight() + margin) + margin, StickerEraseActivity.importedBitmap.getConfig());
                        Canvas canvas = new Canvas(paddedBitmap);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(StickerEraseActivity.importedBitmap, margin, margin, null);
                        // The static field now holds the padded bitmap instead of the caller's
                        // input.
                        StickerEraseActivity.importedBitmap = paddedBitmap;
                        // The padded image is scaled when it is larger than the canvas on either
                        // axis, or smaller on both. For a 1080x1800 canvas, 1168x968 is scaled
                        // because its width is too large. An exact 1080x900 is left unscaled,
                        // because its width equals the canvas and is neither larger nor smaller on
                        // both axes.
                        if (StickerEraseActivity.importedBitmap.getWidth() > StickerEraseActivity.this.screenWidth || StickerEraseActivity.importedBitmap.getHeight() > StickerEraseActivity.this.canvasHeight || (StickerEraseActivity.importedBitmap.getWidth() < StickerEraseActivity.this.screenWidth && StickerEraseActivity.importedBitmap.getHeight() < StickerEraseActivity.this.canvasHeight)) {
                            StickerEraseActivity.importedBitmap = BitmapUtils.scaleBitmap(StickerEraseActivity.importedBitmap, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.canvasHeight);
                        }
                    }
                    // Keeps the progress dialog on screen for at least one second, even when the
                    // work is quick.
                    Thread.sleep(1000L);

                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    StickerEraseActivity.this.importFailed = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    StickerEraseActivity.this.importFailed = true;
                }
                // Called on the worker thread. Dialog.dismiss hands the work to the main thread,
                // so the dismiss listener below runs there.
                progressDialog.dismiss();
            }
        })).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onDismiss(DialogInterface dialogInterface) {
                if (StickerEraseActivity.this.importFailed) {
                    Toast.makeText(StickerEraseActivity.this, StickerEraseActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    StickerEraseActivity.this.finish();
                } else {
                    // Clears the EraseSession cache fields before a new editing session starts.
                    EraseSession.cachedPath = "";
                    EraseSession.cachedName = "";
                    EraseSession.cachedState = null;
                    StickerEraseActivity.this.setupEditor();
                }
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any thread; when already on the UI thread,
     * runOnUiThread runs the change at once.
     */
    public void setButtonImageAndEnabled(int count, final ImageView imageView, final int imageResId, final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(imageResId);
                imageView.setEnabled(enabled);
            }
        });
    }

    /**
     * Returns every toolbar icon and label to its default look; each tool branch in onClick calls
     * it when switching tools.
     */
    public void resetToolIcons() {
        this.bgButton.setImageResource(R.drawable.ic_bg);
        this.autoButton.setImageResource(R.drawable.ic_auto);
        this.lassoButton.setImageResource(R.drawable.ic_extract);
        this.eraseButton.setImageResource(R.drawable.ic_manual);
        this.restoreButton.setImageResource(R.drawable.ic_restore);
        this.zoomButton.setImageResource(R.drawable.ic_zoom_edit);
        this.bgExtractText.setTextColor(getResources().getColor(R.color.colorBlack));
        this.autoText.setTextColor(getResources().getColor(R.color.colorBlack));
        this.lassoText.setTextColor(getResources().getColor(R.color.colorBlack));
        this.eraseText.setTextColor(getResources().getColor(R.color.colorBlack));
        this.restoreText.setTextColor(getResources().getColor(R.color.colorBlack));
        this.zoomText.setTextColor(getResources().getColor(R.color.colorBlack));
    }

    @SuppressLint("WrongConstant")
    public void setupEditor() {
        this.editorView = new EditorView(this);
        this.previewImage = new ImageView(this);
        this.editorView.setImageBitmap(importedBitmap);
        // createOutlinedBitmap reads only the config of importedBitmap, so the call must come
        // before the recycle further down.
        this.previewImage.setImageBitmap(createOutlinedBitmap(importedBitmap));
        // Drawing stays off in mode 0 until a tool is picked by the performClick at the end.
        this.editorView.setDrawingEnabled(false);
        this.editorView.setMODE(0);
        this.editorView.invalidate();
        // Each setProgress call fires its listener at once, giving an offset of 75 and a radius of
        // 20. The threshold bar only stores 20, because its listener acts on stop tracking.
        this.eraseOffsetSeekBar.setProgress(225);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = findViewById(R.id.main_rel_parent);
        // The parent's layout params are read here and set back below after the overlay is added;
        // setLayoutParams requests a new layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        this.eraseOverlay = new OverlayView(this);
        this.eraseOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(this.eraseOverlay);
        this.editorView.setEraseSView(this.eraseOverlay);
        // Removes any earlier children and resets the scale to 1, so zoom state from an earlier
        // setup is not kept.
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0F);
        this.mainLayout.setScaleY(1.0F);
        // previewImage is added first, so editorView draws on top of it; the preview is hidden and
        // only shown for the restore tool.
        this.mainLayout.addView(this.previewImage);
        this.mainLayout.addView(this.editorView);
        relativeLayout.setLayoutParams(layoutParams);
        this.editorView.invalidate();
        this.previewImage.setVisibility(View.GONE);
        this.editorView.setUndoRedoListener(new EditorView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enabled, int count) {
                // The enabled flag picks between two icons and also enables or disables the
                // button, so undo is only clickable while the editor reports history.
                StickerEraseActivity.this.setButtonImageAndEnabled(count, StickerEraseActivity.this.undoButton, enabled ? R.drawable.ic_undo_new : R.drawable.ic_undo_new1, enabled);
            }

            @Override
            public void onRedoStateChanged(boolean enabled, int count) {
                StickerEraseActivity.this.setButtonImageAndEnabled(count, StickerEraseActivity.this.redoButton, enabled ? R.drawable.ic_redo_new : R.drawable.ic_redo_new1, enabled);
            }
        });
        // Both uses of importedBitmap in this method are done, so its pixel memory is released
        // here.
        importedBitmap.recycle();
        this.editorView.setActionListener(new EditorView.ToolActionListener() {
            @Override
            public void onAction(final int action) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void run() {

                        // Action 0 hides the seek bar container and action 1 shows it again; other
                        // values change nothing.
                        if (action == 0) {
                            StickerEraseActivity.this.seekContainer.setVisibility(View.GONE);
                        }
                        if (action == 1) {
                            StickerEraseActivity.this.seekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onActionDone(final int action) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void run() {

                        // Only action 5 has an effect here: it hides the offset seek layout.
                        if (action == 5) {
                          StickerEraseActivity.this.offsetSeekLayout.setVisibility(View.GONE);

                        }
                    }
                });
            }
        });
        // Goes through onClick as if the user had tapped erase, so the starting tool uses the same
        // code path as a real tap.
        this.eraseButton.performClick();
    }

    /**
     * Shows the seek panel and header for the given tool row id and syncs that tool's offset bar
     * to the editor's current offset. Erase and restore share offsetPanel, auto uses
     * thresholdPanel, lasso uses lassoCutPanel, and zoom shows none of them.
     */
    @SuppressLint("WrongConstant")
    public void showToolPanel(int layoutId) {
        if (layoutId == R.id.lay_erase_btn) {
            // Progress is offset plus 150, the reverse of the listener mapping. An offset of -30
            // gives a progress of 120, and the listener then sets the same offset again.
            this.eraseOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.VISIBLE);
            this.thresholdPanel.setVisibility(View.GONE);
            this.lassoCutPanel.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.erase));
        }
        if (layoutId == R.id.lay_auto_btn) {
            this.autoOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.GONE);
            this.thresholdPanel.setVisibility(View.VISIBLE);
            this.lassoCutPanel.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.auto));
        }
        if (layoutId == R.id.lay_lasso_btn) {
            this.lassoOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.GONE);
            this.thresholdPanel.setVisibility(View.GONE);
            this.lassoCutPanel.setVisibility(View.VISIBLE);
            this.headerText.setText(getResources().getString(R.string.lasso));
        }
        if (layoutId == R.id.lay_restore_btn) {
            this.eraseOffsetSeekBar.setProgress(this.editorView.getOffset() + 150);
            this.offsetPanel.setVisibility(View.VISIBLE);
            this.thresholdPanel.setVisibility(View.GONE);
            this.lassoCutPanel.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.restore));
        }
        if (layoutId == R.id.lay_zoom_btn) {
            this.offsetPanel.setVisibility(View.GONE);
            this.thresholdPanel.setVisibility(View.GONE);
            this.lassoCutPanel.setVisibility(View.GONE);
            this.headerText.setText(getResources().getString(R.string.zoom));
        }
        // The green-tinted original under the editor is shown only while restoring.
        if (layoutId == R.id.lay_restore_btn) {
            this.previewImage.setVisibility(View.VISIBLE);
        } else {
            this.previewImage.setVisibility(View.GONE);
        }

        // For every tool except zoom, the editor receives mainLayout's current scale; after a zoom
        // to 2.0, for example, it gets 2.0.
        if (layoutId != R.id.lay_zoom_btn)
            this.editorView.applyScale(this.mainLayout.getScaleX());
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_unsaved_work);
        dialog.setCancelable(false);
        // Integer division runs first, so the width is rounded down to a whole hundredth before
        // multiplying by 90. Widths of 1080 and 1099 both give 900.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this) / 100 * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StickerEraseActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Until the editor exists, every click except back only shows a warning toast. Otherwise the
     * nested ids pick the tool: auto sets mode 2, erase 1, lasso 3, restore 4, and zoom 0 with
     * ZoomTouchListener. Brush toggles circle and square, bg cycles the background, and the switch
     * also handles undo, redo, the cut options and save.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        if (this.editorView != null || view.getId() == R.id.btn_back) {
            int id = view.getId();
            if (id != R.id.btn_auto && id != R.id.rel_auto_btn) {
                if (id != R.id.btn_back) {
                    if (id != R.id.btn_bg) {
                        if (id != R.id.btn_brush) {
                            if (id != R.id.btn_erase && id != R.id.rel_erase_btn) {
                                if (id != R.id.btn_lasso && id != R.id.rel_lasso_btn) {
                                    switch (id) {
                                        case R.id.btn_redo:
                                            // Redo follows the same steps as undo below: a
                                            // blocking dialog, the edit posted to the main thread,
                                            // then a 500 ms pause before the dialog closes.
                                            final ProgressDialog redoDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                                            redoDialog.setCancelable(false);
                                            (new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The editor is a view, so redo is posted to the UI
                                                        // thread; the worker thread only holds the dialog
                                                        // open.
                                                        StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                StickerEraseActivity.this.editorView.redo();
                                                            }
                                                        });
                                                        Thread.sleep(500L);
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }
                                                    redoDialog.dismiss();
                                                }
                                            })).start();
                                            return;
                                        case R.id.btn_restore:
                                        case R.id.rel_restore_btn:
                                            showToolPanel(R.id.lay_restore_btn);
                                            resetToolIcons();
                                            // Tool branches clear mainLayout's touch listener so
                                            // touches reach the editor instead of the zoom
                                            // handler.
                                            editorView.setDrawingEnabled(true);
                                            mainLayout.setOnTouchListener(null);
                                            // Mode 4 is set only here, by the restore button or
                                            // its row.
                                            editorView.setMODE(4);
                                            editorView.invalidate();
                                            if (animateHints) {
                                                bwLayout.setVisibility(View.GONE);
                                                bwLayout.clearAnimation();
                                                descText.setText(getResources().getString(R.string.drag_bw));
                                                descLayout.setVisibility(View.VISIBLE);
                                                descLayout.startAnimation(scaleAnimation);
                                                restoreButtonLayout.clearAnimation();
                                            }
                                            return;
                                        case R.id.btn_undo:
                                            final ProgressDialog undoDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                                            undoDialog.setCancelable(false);
                                            (new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                StickerEraseActivity.this.editorView.undo();
                                                            }
                                                        });
                                                        Thread.sleep(500L);
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }
                                                    undoDialog.dismiss();
                                                }
                                            })).start();
                                            return;
                                        // Zoom turns drawing off and lets ZoomTouchListener on
                                        // mainLayout take the touches; it also resets the icons
                                        // and sets mode 0.
                                        case R.id.btn_zoom:
                                        case R.id.rel_zoom_btn:
                                            this.editorView.setDrawingEnabled(false);
                                            this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                                            showToolPanel(R.id.lay_zoom_btn);
                                            resetToolIcons();
                                            this.editorView.setMODE(0);
                                            this.editorView.invalidate();
                                            // falls through: zoom also shows the offset bar and selects the inside cut
                                        case R.id.inside_cut_lay:
                                            this.offsetSeekLayout.setVisibility(View.VISIBLE);
                                            // Inside and outside cut set the same editor flag to
                                            // opposite values and both show the offset bar.
                                            this.editorView.setInsideCut(true);
                                            this.insideCutLayout.clearAnimation();
                                            this.outsideCutLayout.clearAnimation();
                                            return;
                                        case R.id.outside_cut_lay:
                                            this.offsetSeekLayout.setVisibility(View.VISIBLE);
                                            this.editorView.setInsideCut(false);
                                            this.insideCutLayout.clearAnimation();
                                            this.outsideCutLayout.clearAnimation();
                                            return;
                                        case R.id.save_image_btn:
                                            // Reverses the import steps. If the editor returns
                                            // 1168x968 at m 84, it is scaled to that padded size,
                                            // cropped to 1000x800, scaled again to exactly
                                            // imageWidth by imageHeight, and then merged with
                                            // originalBitmap.
                                            savedBitmap = this.editorView.getFinalBitmap();
                                            try {
                                                if (savedBitmap != null) {
                                                    int margin = BitmapUtils.dpToPx(this, 42.0F);
                                                    savedBitmap = BitmapUtils.scaleBitmap(savedBitmap, imageWidth + margin + margin, imageHeight + margin + margin);
                                                    // Cut away the margin added on import
                                                    savedBitmap = Bitmap.createBitmap(savedBitmap, margin, margin, savedBitmap.getWidth() - (margin + margin), savedBitmap.getHeight() - (margin + margin));
                                                    savedBitmap = Bitmap.createScaledBitmap(savedBitmap, imageWidth, imageHeight, true);
                                                    savedBitmap = BitmapUtils.mergeBitmaps(this.originalBitmap, savedBitmap);
                                                    // The effect type is compared without regard to
                                                    // case. A type that matches none of the five
                                                    // constants still returns RESULT_OK, but no
                                                    // activity's erasedBitmap is set.
                                                    if (this.effectType.equalsIgnoreCase(EffectConstants.EFFECT_NEON)) {
                                                        NeonActivity.erasedBitmap = savedBitmap;
                                                    } else if (this.effectType.equalsIgnoreCase(EffectConstants.EFFECT_FRAMES)) {
                                                        FramesActivity.erasedBitmap = savedBitmap;
                                                    } else if (this.effectType.equalsIgnoreCase(EffectConstants.EFFECT_WINGS)) {
                                                        WingsActivity.erasedBitmap = savedBitmap;
                                                    } else if (this.effectType.equalsIgnoreCase(EffectConstants.EFFECT_DRIP)) {
                                                        DripEffectActivity.erasedBitmap = savedBitmap;
                                                    } else if (this.effectType.equalsIgnoreCase(EffectConstants.EFFECT_MOTION)) {
                                                        MotionEffectActivity.erasedBitmap = savedBitmap;
                                                    }
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    return;
                                                }
                                                // When the editor returns no bitmap, the activity
                                                // finishes without calling setResult, so the caller
                                                // gets the default canceled result.
                                                finish();
                                                return;
                                            } catch (OutOfMemoryError outOfMemoryError) {
                                                outOfMemoryError.printStackTrace();
                                                return;
                                            }
                                        default:
                                            return;
                                    }
                                }
                                showToolPanel(R.id.lay_lasso_btn);
                                resetToolIcons();
                                editorView.setDrawingEnabled(true);
                                mainLayout.setOnTouchListener(null);
                                editorView.setMODE(3);
                                editorView.invalidate();
                                if (animateHints) {
                                    lassoLayout.setVisibility(View.GONE);
                                    lassoLayout.clearAnimation();
                                    descText.setText(getResources().getString(R.string.msg_draw_lasso));
                                    descLayout.setVisibility(View.VISIBLE);
                                    descLayout.startAnimation(scaleAnimation);
                                    lassoButtonLayout.clearAnimation();
                                }
                                // Lasso also shows the offset seek layout, which onActionDone
                                // hides again when action 5 arrives.
                                offsetSeekLayout.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                showToolPanel(R.id.lay_erase_btn);
                                resetToolIcons();
                                editorView.setDrawingEnabled(true);
                                mainLayout.setOnTouchListener(null);
                                editorView.setMODE(1);
                                editorView.invalidate();
                                if (animateHints) {
                                    colorLayout.setVisibility(View.GONE);
                                    colorLayout.clearAnimation();
                                    descText.setText(getResources().getString(R.string.drag_color));
                                    descLayout.setVisibility(View.VISIBLE);
                                    descLayout.startAnimation(scaleAnimation);
                                    eraseButtonLayout.clearAnimation();
                                }
                            }
                        } else if (this.editorView != null) {
                            // Toggles the brush shape; the button icon switches to square when the
                            // circle is turned off and to circles when it is turned on.
                            if (this.editorView.isCircleBrush()) {
                                this.editorView.setCircleBrush(false);
                                this.editorView.invalidate();
                                this.brushButton.setImageResource(R.drawable.ic_square);
                            } else {
                                this.editorView.setCircleBrush(true);
                                this.brushButton.setImageResource(R.drawable.ic_circles);
                                this.editorView.invalidate();
                            }
                        }
                        return;
                    } else {
                        cycleBackground();
                        return;
                    }
                } else {
                    onBackPressed();
                    return;
                }
            } else {
                // Auto mode shows the threshold panel, not the offset panel. It plays no hint
                // animation, unlike erase, lasso and restore.
                showToolPanel(R.id.lay_auto_btn);
                resetToolIcons();
                editorView.setDrawingEnabled(true);
                mainLayout.setOnTouchListener(null);
                editorView.setMODE(2);
                editorView.invalidate();
                return;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser_option);
        // Sets a process-wide handler, so uncaught exceptions from any thread, including the
        // import worker, go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // The effect type decides, on save, which effect activity's static erasedBitmap receives
        // the result.
        effectType = getIntent().getStringExtra(EffectConstants.KEY_EFFECT_TYPE);
        this.scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_anim);
        bindViews();
        // These labels are bound after bindViews; resetToolIcons uses them, so they must be set
        // before any tool click.
        this.bgExtractText = findViewById(R.id.bg_extract_txt);
        this.autoText = findViewById(R.id.auto_txt);
        this.lassoText = findViewById(R.id.txt_lasso);
        this.eraseText = findViewById(R.id.erase_txt);
        this.restoreText = findViewById(R.id.restore_txt);
        this.zoomText = findViewById(R.id.zoom_txt);
        this.animateHints = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        // The canvas is the display height less 120 dp. For 1920 px at a dp-to-px factor of 3,
        // that is 1920 - 360 = 1560.
        this.canvasHeight = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 120.0F);
        backgroundIndex = 1;
        // Import is delayed by one second after layout. The screenWidth and canvasHeight computed
        // above are fixed by then. onDestroy cancels it if the user leaves before it runs.
        this.mainLayout.postDelayed(this.delayedImport = new Runnable() {
            @Override
            public void run() {
                // With animateHints false, as set above, the plain tbg drawable is loaded, which
                // matches backgroundIndex 1.
                if (StickerEraseActivity.this.animateHints) {
                    StickerEraseActivity.this.tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(StickerEraseActivity.this, R.drawable.tbg3, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.canvasHeight));
                    StickerEraseActivity.backgroundBitmap = BitmapUtils.loadBitmap(StickerEraseActivity.this, R.drawable.tbg3);
                } else {
                    StickerEraseActivity.this.tbgImage.setImageBitmap(BitmapUtils.loadScaledBitmap(StickerEraseActivity.this, R.drawable.tbg, StickerEraseActivity.this.screenWidth, StickerEraseActivity.this.canvasHeight));
                    StickerEraseActivity.backgroundBitmap = BitmapUtils.loadBitmap(StickerEraseActivity.this, R.drawable.tbg);
                }
                StickerEraseActivity.this.importImage();
            }
        }, 1000L);
    }

    @Override
    public void onDestroy() {
        if (importedBitmap != null) {
            importedBitmap.recycle();
            importedBitmap = null;
        }
        this.mainLayout.removeCallbacks(this.delayedImport);
        try {
            // If editorView was never created, for example because import had not finished, this
            // throws a NullPointerException, which the catch below reports.
            if (!isFinishing() && this.editorView.progressDialog != null && this.editorView.progressDialog.isShowing())
                this.editorView.progressDialog.dismiss();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }
}
