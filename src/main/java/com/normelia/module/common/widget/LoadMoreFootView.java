package com.normelia.module.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normelia.module.common.R;
import com.normelia.module.common.utils.ScreenUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Footer of a SwipeMenuRecyclerView list that shows the load-more state: loading, tap to load,
 * load failed (tap to retry) or no more data. Hidden while more data is waiting and when the list is
 * empty.
 */
public class LoadMoreFootView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView {

    private final ProgressBar mProgress;
    private final TextView mText;
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    public LoadMoreFootView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(ScreenUtil.dp2px(48f));
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.comm_view_load_more, this, true);
        mProgress = findViewById(R.id.loadMoreProgress);
        mText = findViewById(R.id.loadMoreText);
        setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        setOnClickListener(null);
        mProgress.setVisibility(VISIBLE);
        mText.setText("正在加载...");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        setOnClickListener(null);
        mProgress.setVisibility(GONE);
        if (hasMore) {
            // The next scroll to the end loads again
            setVisibility(INVISIBLE);
        } else if (dataEmpty) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mText.setText("没有更多数据了");
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mText.setText("点击加载更多");
        setOnClickListener(mRetry);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mText.setText(errorMessage == null || errorMessage.isEmpty() ? "加载失败，点击重试" : errorMessage);
        setOnClickListener(mRetry);
    }

    private final OnClickListener mRetry = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLoadMoreListener != null) {
                onLoading();
                mLoadMoreListener.onLoadMore();
            }
        }
    };
}
