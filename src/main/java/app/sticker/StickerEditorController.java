/*
 * Drives the sticker editing panel. Taps on the confirm menu group are debounced and reported
 * through the callback as true or false. The controller moves between no edit mode and a
 * scale-and-rotate mode: entering shows the recycler, then 250 ms later reveals the seek-bar panel
 * and slides the options layout up. Leaving cancels that pending step and slides the layout down.
 * The inner SeekBarPanel ties two circular seek bars and two buttons to the current icon of the
 * StickerController, pushing user changes into the icon and syncing the bars from it.
 */
package app.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.instaxbod.components.CircularSeekBar;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import app.image.ViewExtensions;
import app.image.AppUtils;

public final class StickerEditorController {
	/**
	 * canClick drops any tap that arrives within this many milliseconds of the last accepted tap.
	 */
	private static final long MIN_CLICK_INTERVAL = 200L;
	private final Context context;
	@NotNull
	private StickerController stickerEditor;
	/**
	 * Its height sets how far the options layout slides, up in slideOptions and down in
	 * exitEditMode.
	 */
	private final ViewGroup bottomMenuLayout;
	private final ViewGroup stickerEditOptionsLayout;
	private final Function1 menuClickCallback;
	@NotNull
	private EditMode editMode;
	private final ImageView resetButton;
	private final ImageView rotateButton;
	private final RecyclerView editRecycler;
	private final ConstraintLayout seekBarLayout;
	@NotNull
	private final StickerEditorController.SeekBarPanel seekBarPanel;
	private long lastClickTime;
	/**
	 * Main-thread handler that receives only the delayed settle step, so exitEditMode can clear
	 * everything on it at once.
	 */
	private final Handler settleHandler = new Handler(Looper.getMainLooper());

	public StickerEditorController(@NotNull Context context,@NotNull StickerController stickerEditor, @NotNull ViewGroup bottomMenuLayout, @NotNull ViewGroup stickerEditOptionsLayout, @NotNull Function1 menuClickCallback) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(stickerEditor, "stickerEditor");
		Intrinsics.checkNotNullParameter(bottomMenuLayout, "bottomMenuLayout");
		Intrinsics.checkNotNullParameter(stickerEditOptionsLayout, "stickerEditOptionsLayout");
		Intrinsics.checkNotNullParameter(menuClickCallback, "menuClickCallback");
		this.context = context;
		this.stickerEditor = stickerEditor;
		this.bottomMenuLayout = bottomMenuLayout;
		this.stickerEditOptionsLayout = stickerEditOptionsLayout;
		this.menuClickCallback = menuClickCallback;
		this.editMode = EditMode.NONE;

		// These views are looked up in the options layout. The null checks below throw if any of
		// the three passed to SeekBarPanel is missing.
		View found = this.stickerEditOptionsLayout.findViewById(R.id.btnStickerResetEdits);
		this.resetButton = (ImageView) found;
		found = this.stickerEditOptionsLayout.findViewById(R.id.btnRotateSticker90);
		this.rotateButton = (ImageView) found;
		found = this.stickerEditOptionsLayout.findViewById(R.id.stickerEditRecycleView);
		this.editRecycler = (RecyclerView) found;
		found = this.stickerEditOptionsLayout.findViewById(R.id.stickerSeekBarsLayout);
		this.seekBarLayout = (ConstraintLayout) found;
		ConstraintLayout layout = this.seekBarLayout;
		Intrinsics.checkNotNullExpressionValue(layout, "stickerSeekBarsLayout");
		ImageView reset = this.resetButton;
		Intrinsics.checkNotNullExpressionValue(reset, "btnStickerResetEdits");
		ImageView rotate = this.rotateButton;
		Intrinsics.checkNotNullExpressionValue(rotate, "btnRotateSticker90Degree");
		// The panel is built last because it needs the buttons and layout above. It reaches
		// stickerEditor through this controller on each use, so a later setStickerEditor also
		// takes effect in the panel.
		this.seekBarPanel = new StickerEditorController.SeekBarPanel(layout, reset, rotate);
		// Only the confirm menu group gets a listener, and every click on it passes through the
		// debounce before handleMenuClick.
		found = this.findMenuGroup(R.id.btnStickerEditConfirm);
		View.OnClickListener listener = new android.view.View.OnClickListener() {
			public final void onClick(View view) {
				onStickerClick( StickerEditorController.this,view);
			}
		};
		found.setOnClickListener(listener);
	}

	private static final void onStickerClick(StickerEditorController this$0,View view){
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		if (this$0.canClick()) {
			Intrinsics.checkNotNullExpressionValue(view, "it");
			this$0.handleMenuClick(view);
		}
	}

	/**
	 * Accepts a tap only if at least 200 ms have passed since the last accepted tap, and only
	 * accepted taps update lastClickTime. Example: taps at 1000, 1150 and 1300 ms return true,
	 * false, true, because 1300 is 300 ms after 1000. lastClickTime starts at 0, so the first tap
	 * passes once the clock has run 200 ms.
	 */
	public final boolean canClick() {
		boolean allowed = true;
		if (SystemClock.elapsedRealtime() - this.lastClickTime < MIN_CLICK_INTERVAL) {
			allowed = false;
		} else {
			this.lastClickTime = SystemClock.elapsedRealtime();
		}

		return allowed;
	}

	/**
	 * Runs 250 ms after enterEditMode. It shows the seek bars, which also syncs them from the
	 * current icon, slides the options up with animation and clears the menu tints.
	 */
	private static final void onEditModeSettled(StickerEditorController this$0){
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		this$0.seekBarPanel.show();
		this$0.slideOptions(true);
		this$0.resetMenuTints();
	}

	/**
	 * Choosing the mode that is already active, other than NONE, toggles it off through
	 * exitEditMode. Otherwise the mode is stored at once and the recycler is shown, while the seek
	 * bars and the slide wait for the delayed settle step.
	 */
	public final void enterEditMode(@NotNull EditMode newEditMode) {
		Intrinsics.checkNotNullParameter(newEditMode, "newEditMode");
		if (this.editMode != EditMode.NONE && newEditMode == this.editMode) {
			this.exitEditMode();
		} else {
			this.editMode = newEditMode;
			ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
			RecyclerView recycler = this.editRecycler;
			Intrinsics.checkNotNullExpressionValue(recycler, "stickerEditRecycleView");
			viewExtensions.show(recycler);
			Handler handler = this.settleHandler;
			Runnable settle = new Runnable() {
				public final void run() {
					onEditModeSettled(StickerEditorController.this);
				}
			};
			// exitEditMode cancels this post if the mode is left within the 250 ms.
			handler.postDelayed(settle, 250L);
		}
	}

	public final void setStickerEditor(@NotNull StickerController stickerEditor){
		Intrinsics.checkNotNullParameter(stickerEditor, "stickerEditor");
		this.stickerEditor= stickerEditor;
	}

	/**
	 * Captures the mode before acting. A confirm tap first leaves any active mode, then reports
	 * true. Any other id reports false and re-enters the captured mode: by enterEditMode's rule
	 * this turns an active mode off, and from NONE it runs the show-and-settle path with NONE.
	 */
	private final void handleMenuClick(View view) {
		EditMode lastEditMode = this.editMode;
		if (view.getId() == R.id.btnStickerEditConfirm) {
			if (this.editMode != EditMode.NONE) {
				this.exitEditMode();
			}
			Function1 callback = this.menuClickCallback;
			Boolean confirmed = true;
			callback.invoke(confirmed);
		} else {
			Function1 callback = this.menuClickCallback;
			Boolean confirmed = false;
			callback.invoke(confirmed);
			this.enterEditMode(lastEditMode);
		}
	}

	private final void tintIcon(ImageView view, boolean highlighted) {
		// -1 is opaque white as an ARGB int, and multiplying by white leaves the icon's colors
		// unchanged, so false clears the tint.
		view.setColorFilter(highlighted ? ContextCompat.getColor(this.context, R.color.pinkTint) : -1, PorterDuff.Mode.MULTIPLY);
	}

	private final void tintLabel(TextView label, boolean highlighted) {
		// Labels that are not highlighted get opaque white text (-1).
		label.setTextColor(highlighted ? ContextCompat.getColor(this.context, R.color.pinkTint) : -1);
	}

	public final void exitEditMode() {
		this.settleHandler.removeCallbacksAndMessages(null);
		// Sets a positive offset of the menu height plus 20 dp, the mirror of the negative offset
		// in slideOptions, so the layout moves down below its resting position.
		this.stickerEditOptionsLayout.animate().translationY((float) this.bottomMenuLayout.getHeight() + AppUtils.instance.dpToPx(20.0F));
		this.editMode = EditMode.NONE;
		this.resetMenuTints();
	}

	/**
	 * Sets the mode without touching any view or pending step, unlike enterEditMode and
	 * exitEditMode.
	 */
	public final void setEditMode(@NotNull EditMode stickerEditMode) {
		Intrinsics.checkNotNullParameter(stickerEditMode, "stickerEditMode");
		this.editMode = stickerEditMode;
	}

	/**
	 * Resyncs the bars from the current icon, but only while the scale-and-rotate mode is active.
	 */
	public final void refreshSeekBars() {
		if (this.editMode == EditMode.CHANGE_SCALE_POS_MODE) {
			this.seekBarPanel.syncRotation();
			this.seekBarPanel.syncScale();
		}
	}

	/**
	 * Lifts the options layout by the bottom menu height plus 20 dp. When animated is true a view
	 * animation runs; otherwise the layout jumps at once. Example: a 150 px menu with 20 dp equal
	 * to 60 px gives a translation of -210.
	 */
	private final void slideOptions(boolean animated) {
		int offset = AppUtils.instance.dpToPx(20.0F);
		if (animated) {
			this.stickerEditOptionsLayout.animate().translationY(-(float) this.bottomMenuLayout.getHeight() - (float)offset);
		} else {
			this.stickerEditOptionsLayout.setTranslationY(-(float) this.bottomMenuLayout.getHeight() - (float)offset);
		}

	}

	/**
	 * Clears highlights on the direct children of the confirm group: image children get a neutral
	 * filter, text children get white text, and other views are left alone.
	 */
	private final void resetMenuTints() {
		ViewGroup group = this.findMenuGroup(R.id.btnStickerEditConfirm);
		group.getId();
		int i = 0;

		for(int childCount = group.getChildCount(); i < childCount; ++i) {
			View child = group.getChildAt(i);
			if (child instanceof ImageView) {
				this.tintIcon((ImageView)child, false);
			} else if (child instanceof TextView) {
				this.tintLabel((TextView)child, false);
			}
		}

	}

	/**
	 * Static accessors that SeekBarPanel uses to read the current mode and the current sticker
	 * controller.
	 */
	public static final EditMode getEditMode(StickerEditorController cont){ return  cont.editMode;}
	/**
	 * Gets sticker editor.
	 *
	 */
	public static final StickerController getStickerEditor(StickerEditorController cont){ return  cont.stickerEditor;}

	/**
	 * Looks the id up in the bottom menu and casts the result to ViewGroup. A missing id throws on
	 * the null check, and a view that is not a group fails the cast.
	 */
	private final ViewGroup findMenuGroup(int menuId) {
		View found = this.bottomMenuLayout.findViewById(menuId);
		Intrinsics.checkNotNullExpressionValue(found, "bottomMenuLayout.findViewById(this)");
		return (ViewGroup) found;
	}

	/**
	 * Owns the scale and rotation seek bars and the reset and rotate buttons. It never caches the
	 * icon: each icon update asks the controller's current StickerController for getCurrentIcon
	 * and skips the icon when that is null.
	 */
	public final class SeekBarPanel {
		@NotNull
		private final ConstraintLayout seekBarLayout;
		@NotNull
		private final ImageView resetButton;
		@NotNull
		private final ImageView rotateButton;
		private CircularSeekBar scaleSeekBar;
		private CircularSeekBar rotationSeekBar;

		public SeekBarPanel(@NotNull ConstraintLayout seekBarLayout, @NotNull ImageView btnResetEdits, @NotNull ImageView btnRotateSticker90Degree) {
			Intrinsics.checkNotNullParameter(seekBarLayout, "seekBarLayout");
			Intrinsics.checkNotNullParameter(btnResetEdits, "btnResetEdits");
			Intrinsics.checkNotNullParameter(btnRotateSticker90Degree, "btnRotateSticker90Degree");
			this.seekBarLayout = seekBarLayout;
			this.resetButton = btnResetEdits;
			this.rotateButton = btnRotateSticker90Degree;
			// Labels are positioned one second later, because getMeasuredWidth reads 0 until the
			// layout has been measured. The reset and rotate buttons stay invisible until show is
			// called.
			this.scheduleLabelUpdate();
			this.initSeekBars();
			this.bindClickListeners();
			ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
			viewExtensions.makeInvisible(btnResetEdits);
			viewExtensions.makeInvisible(btnRotateSticker90Degree);
		}

		private final void bindClickListeners() {
			ImageView button = this.resetButton;
			StickerEditorController cont = StickerEditorController.this;
			View.OnClickListener listener = new android.view.View.OnClickListener() {
				public final void onClick(View view) {
					SeekBarPanel.onResetClick(cont, SeekBarPanel.this, view);
				}
			};
			button.setOnClickListener(listener);
			button = this.rotateButton;
			listener = new android.view.View.OnClickListener() {
				public final void onClick(View view) {
					onRotateClick(SeekBarPanel.this, view);
				}
			};
			button.setOnClickListener(listener);
		}

		private static final void onResetClick(StickerEditorController cont, SeekBarPanel panel, View view){
			Intrinsics.checkNotNullParameter(cont, "this$0");
			Intrinsics.checkNotNullParameter(panel, "this$1");
			// Reset acts only in the scale-and-rotate mode; the rotate button has no such check.
			if (StickerEditorController.getEditMode(cont) == EditMode.CHANGE_SCALE_POS_MODE) {
				panel.resetToDefaults();
			}
		}

		private static final void onRotateClick(SeekBarPanel panel,View view){
			Intrinsics.checkNotNullParameter(panel, "this$0");
			panel.cycleRotation();
		}
		private final void initSeekBars() {
			View found = this.seekBarLayout.findViewById(R.id.stickerScaleSeekBar);
			Intrinsics.checkNotNullExpressionValue(found, "seekBarLayout.findViewBy\u2026R.id.stickerScaleSeekBar)");
			this.scaleSeekBar = (CircularSeekBar) found;
			found = this.seekBarLayout.findViewById(R.id.stickerRotationSeekBar);
			Intrinsics.checkNotNullExpressionValue(found, "seekBarLayout.findViewBy\u2026d.stickerRotationSeekBar)");
			this.rotationSeekBar = (CircularSeekBar) found;

			CircularSeekBar scaleBar = this.scaleSeekBar;
			if (this.scaleSeekBar == null) {
				Intrinsics.throwUninitializedPropertyAccessException("scaleSeekBar");
				scaleBar = null;
			}

			CircularSeekBar.OnSeekBarChangeListener scaleListener = new CircularSeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(@NotNull CircularSeekBar bar) {
					CircularSeekBar.OnSeekBarChangeListener.DefaultImpls.onStartTrackingTouch(this, bar);
				}

				@Override
				public void onProgressChanged(@NotNull CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
					Intrinsics.checkNotNullParameter(circularSeekBar, "circularSeekBar");
					// Only changes flagged as coming from the user reach the icon here;
					// setRotationPreset and resetToDefaults update the bar and the icon
					// themselves.
					if (fromUser) {
						onScaleChanged(SeekBarPanel.this, progress);
					}

				}

				@Override
				public void onStopTrackingTouch(@NotNull CircularSeekBar bar) {
					CircularSeekBar.OnSeekBarChangeListener.DefaultImpls.onStopTrackingTouch(this, bar);
				}
			};
			scaleBar.setOnSeekBarChangeListener(scaleListener);
			CircularSeekBar rotationBar = this.rotationSeekBar;
			if (this.rotationSeekBar == null) {
				Intrinsics.throwUninitializedPropertyAccessException("rotationSeekBar");
				rotationBar = null;
			}

			CircularSeekBar.OnSeekBarChangeListener rotationListener = new CircularSeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(@NotNull CircularSeekBar bar) {
					CircularSeekBar.OnSeekBarChangeListener.DefaultImpls.onStartTrackingTouch(this, bar);
				}

				@Override
				public void onProgressChanged(@NotNull CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
					Intrinsics.checkNotNullParameter(circularSeekBar, "circularSeekBar");
					if (fromUser) {
						onRotationChanged(SeekBarPanel.this, progress);
					}

				}

				@Override
				public void onStopTrackingTouch(@NotNull CircularSeekBar bar) {
					CircularSeekBar.OnSeekBarChangeListener.DefaultImpls.onStopTrackingTouch(this, bar);
				}
			};
			rotationBar.setOnSeekBarChangeListener(rotationListener);
		}

		private final void scheduleLabelUpdate() {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable update = new Runnable(){
				public void run(){
					updateLabels(SeekBarPanel.this);
				}
			};
			handler.postDelayed(update, 1000L);
		}
		/**
		 * Positions the scale and rotation labels relative to the screen center.
		 */
		private static final void updateLabels(SeekBarPanel this$0){
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			TextView label1 = (TextView) this$0.seekBarLayout.findViewById(R.id.seek_bar_label_sticker_scale);
			TextView label2 = (TextView) this$0.seekBarLayout.findViewById(R.id.seek_bar_label_sticker_rotation);
			DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
			// Example: a 1080 px wide screen and a scaled dimension of 500 give centerX 540 and
			// targetX 540 - 100 = 440. Each label is then shifted by 440 minus its measured width
			// minus 13 dp.
			int centerX = displayMetrics.widthPixels / 2;
			AppUtils appUtil = AppUtils.instance;
			float scaledDimension = appUtil.getScaledDimension();
			float targetX = (float)((double)centerX - (double)scaledDimension * 0.2);
			label1.setTranslationX(targetX - (float)(label1.getMeasuredWidth() + appUtil.dpToPx(13.0F)));
			label2.setTranslationX(targetX - (float)(label2.getMeasuredWidth() + appUtil.dpToPx(13.0F)));
			// Both labels move down by scaledDimension times (1 - 0.98162717), about 1.84% of it;
			// for 500 that is about 9.2 px.
			float v = scaledDimension - 0.98162717F * scaledDimension;
			label1.setTranslationY(v);
			label2.setTranslationY(v);
		}

		/**
		 * Reveals the layout with 14 dp of top padding, then the scale-rotate group and both
		 * buttons, and then pulls the icon's current values into the bars.
		 */
		public final void show() {
			Group scaleRotateGroup = (Group) this.seekBarLayout.findViewById(R.id.stickerScaleRotateGroup);
			ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
			ConstraintLayout layout = this.seekBarLayout;
			viewExtensions.show(layout);
			int paddingTop = AppUtils.instance.dpToPx(14.0F);
			this.seekBarLayout.setPadding(0, paddingTop, 0, 0);
			Intrinsics.checkNotNullExpressionValue(scaleRotateGroup, "scaleRotateGroup");
			viewExtensions.show(scaleRotateGroup);
			viewExtensions.show(this.resetButton);
			viewExtensions.show(this.rotateButton);
			this.syncRotation();
			this.syncScale();
		}

		private final void applyScale(int value) {
			StickerIcon icon = StickerEditorController.getStickerEditor(StickerEditorController.this).getCurrentIcon();
			if (icon != null) {
				icon.setScale(value);
			}

		}

		private final void applyRotation(int value) {
			StickerIcon icon = StickerEditorController.getStickerEditor(StickerEditorController.this).getCurrentIcon();
			if (icon != null) {
				icon.setRotation(value);
			}

		}

		/**
		 * Does nothing without a current icon. Otherwise the rotation bar and the icon go to 50,
		 * the middle of the 0 to 100 range that syncRotation accepts, and the scale bar takes the
		 * icon's current getScale value.
		 */
		private final void resetToDefaults() {
			StickerIcon icon = StickerEditorController.getStickerEditor(StickerEditorController.this).getCurrentIcon();
			if (icon != null) {
				CircularSeekBar bar = this.rotationSeekBar;
				if (this.rotationSeekBar == null) {
					Intrinsics.throwUninitializedPropertyAccessException("rotationSeekBar");
					bar = null;
				}

				bar.setProgress(50);
				bar = this.scaleSeekBar;
				if (this.scaleSeekBar == null) {
					Intrinsics.throwUninitializedPropertyAccessException("scaleSeekBar");
					bar = null;
				}

				int scale = icon.getScale();
				bar.setProgress(scale);
				icon.setRotation(50);
				icon.setScale(icon.getScale());
			}

		}

		/**
		 * Steps the rotation bar to the next preset: 25-49 go to 50, 50-74 to 75, 75-99 to 100,
		 * and everything else, including 0-24 and 100, wraps to 25. Example: 60 becomes 75 and 100
		 * becomes 25. The bar moves even without an icon; only applyRotation checks for one.
		 */
		private final void cycleRotation() {
			CircularSeekBar bar = this.rotationSeekBar;
			if (this.rotationSeekBar == null) {
				Intrinsics.throwUninitializedPropertyAccessException("rotationSeekBar");
				bar = null;
			}

			int value = bar.getProgress();
			boolean inRange = 25 <= value && value < 50;
			if (inRange) {
				setRotationPreset(this, 50);
			} else {
				inRange = 50 <= value && value < 75;
				if (inRange) {
					setRotationPreset( this, 75);
				} else {
					inRange = 75 <= value && value < 100;
					if (inRange) {
						setRotationPreset( this, 100);
					} else {
						setRotationPreset( this, 25);
					}
				}
			}
		}

		/**
		 * Sets the bar first and then the icon, so both end up with the same preset.
		 */
		private static final void setRotationPreset(SeekBarPanel this$0,int value){
			CircularSeekBar bar = this$0.rotationSeekBar;
			if (this$0.rotationSeekBar == null) {
				Intrinsics.throwUninitializedPropertyAccessException("rotationSeekBar");
				bar = null;
			}
			bar.setProgress(value);
			this$0.applyRotation(value);
		}

		/**
		 * Copies the icon's rotation onto the bar only when it lies between 0 and 100. Values
		 * outside that range leave the bar where it is, and any exception from the icon or the bar
		 * is printed and swallowed.
		 */
		public final void syncRotation() {
			StickerController controller = StickerEditorController.getStickerEditor(StickerEditorController.this);

			try {
				StickerIcon icon = controller.getCurrentIcon();
				if (icon != null) {
					int rot = icon.getRotation();
					final  boolean  inRange = rot <= 100 & rot >= 0 ;
					if (inRange) {
						CircularSeekBar bar = this.rotationSeekBar;
						if (this.rotationSeekBar == null) {
							Intrinsics.throwUninitializedPropertyAccessException("rotationSeekBar");
							bar = null;
						}

						bar.setProgress(rot);
					}
				}

				Unit unit = Unit.INSTANCE;
			} catch (Exception e) {
				e.printStackTrace();
				Unit unit = Unit.INSTANCE;
			}

		}

		/**
		 * Copies getScaleProgress onto the bar only when it lies between 1 and the bar's max,
		 * inclusive. With a max of 100, for example, 0 and 101 are skipped while 1 and 100 are
		 * applied. Exceptions are printed and swallowed, but the getCurrentIcon call itself sits
		 * outside the try.
		 */
		public final void syncScale() {
			StickerIcon icon = StickerEditorController.getStickerEditor(StickerEditorController.this).getCurrentIcon();
			if (icon != null) {
				try {
					int scaleValue = icon.getScaleProgress();
					boolean inRange = 1 <= scaleValue;
					if (inRange) {
						CircularSeekBar bar = this.scaleSeekBar;
						if (this.scaleSeekBar == null) {
							Intrinsics.throwUninitializedPropertyAccessException("scaleSeekBar");
							bar = null;
						}

						int max = bar.getMax();
						inRange = scaleValue <= max;
					}

					if (inRange) {
						CircularSeekBar bar = this.scaleSeekBar;
						if (this.scaleSeekBar == null) {
							Intrinsics.throwUninitializedPropertyAccessException("scaleSeekBar");
							bar = null;
						}

						bar.setProgress(scaleValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		/**
		 * Entry points for the seek-bar listeners; they push the progress straight to the current
		 * icon.
		 */
		public static final void onScaleChanged(SeekBarPanel this$0,int value){
			this$0.applyScale(value);
		}

		public static final void onRotationChanged(SeekBarPanel this$0,int angle){
			this$0.applyRotation(angle);
		}

	}
	/**
	 * NONE is the resting state set by the constructor and by exitEditMode, and enterEditMode
	 * never toggles it off.
	 */
	public enum EditMode {
		NONE,
		CHANGE_SCALE_POS_MODE
	}
}
