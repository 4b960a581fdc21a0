/*
 * Keeps the HUD's settings in fields and copies them into a dialog's views through apply(), which
 * every setter and show() call. The dialog is built on the first show() by createDialog(), which
 * also caches the box, container and label views that apply() writes to; until then setters only
 * store values. setProgress() keeps one horizontal ProgressBar and swaps it in as the custom view.
 * dismiss() keeps the dialog, so a later show() reuses it with the current settings.
 */
package com.normelia.module.common.widget.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normelia.module.common.R;
import com.normelia.module.common.utils.ScreenUtil;

/**
 * A heads-up display: a small rounded box in the middle of the screen holding a custom view and an
 * optional label, shown in a dialog. The setters return this HUD and may be called while it shows.
 */
public class KProgressHUD {

    private static final int DEFAULT_BACKGROUND = 0xB3000000;

    private final Context mContext;
    private Dialog mDialog;
    private View mBox;
    private FrameLayout mCustomContainer;
    private TextView mLabelView;

    private View mCustomView;
    private ProgressBar mProgressBar;
    private String mLabel;
    private int mBackgroundColor = DEFAULT_BACKGROUND;
    private boolean mCancellable;
    private DialogInterface.OnCancelListener mCancelListener;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Whether the back key closes the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        // A boolean-only call clears any listener set earlier, so that listener no longer runs on
        // cancel.
        mCancelListener = null;
        apply();
        return this;
    }

    /** The back key closes the HUD and then runs the listener; null makes it not cancellable. */
    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        mCancellable = listener != null;
        mCancelListener = listener;
        apply();
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        mCustomView = view;
        apply();
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        mBackgroundColor = color;
        apply();
        return this;
    }

    /** Null or empty hides the label. */
    public KProgressHUD setLabel(String label) {
        mLabel = label;
        apply();
        return this;
    }

    /**
     * Shows a progress bar (0-100) in place of the custom view.
     */
    public KProgressHUD setProgress(int progress) {
        // The bar is created once and kept, so repeated calls update the same view; its width is
        // 80dp and its height wraps.
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(100);
            mProgressBar.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.dp2px(80f),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // With max 100, e.g. 45 fills 45 of 100 steps; ProgressBar clamps values outside 0..100.
        mProgressBar.setProgress(progress);
        // setCustomView runs only on the first call, or after another custom view replaced the
        // bar. Later calls just move the bar already in the container.
        if (mCustomView != mProgressBar) {
            setCustomView(mProgressBar);
        }
        return this;
    }

    public KProgressHUD show() {
        // A second show() while visible does nothing; setters have already applied their changes.
        if (isShowing()) {
            return this;
        }
        // For a finishing Activity the call returns without creating or showing the dialog.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return this;
        }
        // Created once and reused across show/dismiss cycles; apply() then pushes every setting
        // made before the dialog existed.
        if (mDialog == null) {
            mDialog = createDialog();
        }
        apply();
        mDialog.show();
        return this;
    }

    public void dismiss() {
        // This makes dismiss() a no-op before the first show() and after an earlier dismiss.
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views found here are cached for apply(), so the layout must contain hudBox,
        // hudCustom and hudLabel.
        View root = LayoutInflater.from(mContext).inflate(R.layout.comm_kprogresshud, null);
        mBox = root.findViewById(R.id.hudBox);
        mCustomContainer = root.findViewById(R.id.hudCustom);
        mLabelView = root.findViewById(R.id.hudLabel);
        dialog.setContentView(root);
        // A touch outside never closes the HUD; only the back key can, and only when apply() set
        // it cancellable.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and zero dim leave only the rounded box drawn over
            // the screen beneath.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        return dialog;
    }

    /** Copies the settings into the dialog's views, once it exists. */
    private void apply() {
        // Before the first show() there are no views; the fields keep the values and show() calls
        // apply() again.
        if (mDialog == null) {
            return;
        }
        // A fresh drawable on every call means a colour change replaces the box background; the
        // corners stay 10dp.
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        background.setCornerRadius(ScreenUtil.dp2px(10f));
        mBox.setBackground(background);

        // The container is rebuilt only when its sole child is not already the current view, so
        // setProgress() updates don't re-add the bar. A null custom view leaves it empty.
        if (mCustomContainer.getChildCount() != 1 || mCustomContainer.getChildAt(0) != mCustomView) {
            mCustomContainer.removeAllViews();
            if (mCustomView != null) {
                // A view can have only one parent, so it is detached from any earlier one before
                // being added.
                if (mCustomView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
                }
                mCustomContainer.addView(mCustomView);
            }
        }

        // The label is GONE for null or "" so it takes no space.
        boolean hasLabel = mLabel != null && !mLabel.isEmpty();
        mLabelView.setText(mLabel);
        mLabelView.setVisibility(hasLabel ? View.VISIBLE : View.GONE);

        // Reapplied on every call, so setCancellable while showing takes effect at once.
        mDialog.setCancelable(mCancellable);
        mDialog.setOnCancelListener(mCancelListener);
    }
}
