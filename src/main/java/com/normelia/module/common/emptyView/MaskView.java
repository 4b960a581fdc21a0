package com.normelia.module.common.emptyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normelia.module.common.R;

/**
 * Covers a list with its loading, empty, failure, no-network, signed-out or no-search-result
 * state. Each show method makes the view visible; {@link #close()} hides it.
 */
public class MaskView extends FrameLayout implements IDisplayMask {

    private final ProgressBar mProgress;
    private final ImageView mImage;
    private final TextView mText;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view. It must hold the ids maskProgress, maskImage and
        // maskText, which the show methods use.
        LayoutInflater.from(context).inflate(R.layout.comm_view_mask, this, true);
        mProgress = findViewById(R.id.maskProgress);
        mImage = findViewById(R.id.maskImage);
        mText = findViewById(R.id.maskText);
    }

    @Override
    public void close() {
        // Dropping the listener keeps a hidden mask from holding the reload callback. With
        // clickable false, taps reach the list again.
        setOnClickListener(null);
        setClickable(false);
        setVisibility(View.GONE);
    }

    @Override
    public void showLoadingMask() {
        // Only the loading state shows the progress bar; every other state shows the image
        // instead.
        show(true, "加载中...");
    }

    @Override
    public void showEmptyDateView() {
        show(false, "暂无数据");
    }

    @Override
    public void showEmptyDateView(String text) {
        show(false, text);
    }

    @Override
    public void showPoolNetMask() {
        show(false, "网络不给力，请检查网络设置");
    }

    /**
     * The failure view is tappable: a tap runs the callback, which reloads.
     */
    @Override
    public void showLoadFailMask(final ICallback callback) {
        show(false, "加载失败，点击重试");
        // With a null callback the failure view still swallows taps but does nothing.
        if (callback != null) {
            // This is set after show, since show clears the listener first.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCallback();
                }
            });
        }
    }

    @Override
    public void showUnLoginMask(CharSequence text) {
        show(false, text);
    }

    public void showSearchEmpty(String keyword) {
        // A null keyword shows empty quotes.
        show(false, "没有找到与“" + (keyword == null ? "" : keyword) + "”相关的结果");
    }

    private void show(boolean loading, CharSequence text) {
        // Cleared first so only the failure state answers taps; clickable also keeps taps from
        // reaching the list below.
        setOnClickListener(null);
        setClickable(true);
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mImage.setVisibility(loading ? View.GONE : View.VISIBLE);
        mText.setText(text);
        setVisibility(View.VISIBLE);
    }
}
