package com.normelia.module.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for one row layout: subclasses fill a row in {@link #convert} and may react
 * to taps in {@link #onItemClick}; a listener set with {@link #setOnItemClickListener} hears the
 * taps too.
 *
 * No member is named context, list or layoutId: subclasses declare properties with those names.
 */
public class CommAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private final int mLayoutId;
    /**
     * This may be null when passed so to the three-argument constructor; getItemCount then reports
     * 0.
     */
    private final List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    /**
     * With an empty list of its own, filled through {@link #getDatas()}.
     */
    public CommAdapter(Context context, @LayoutRes int layoutId) {
        // The context argument is not kept by either constructor.
        this(context, layoutId, new ArrayList<T>());
    }

    /**
     * Rows are inflated with the RecyclerView's own context, so the theme of the screen applies even
     * when the context given here is the application.
     *
     * @param datas shown as it is, not copied: changes to it show after a notify call
     */
    public CommAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are set once per holder, not per bind, so the position is looked up at tap
        // time.
        final ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), parent, mLayoutId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the row is being removed or before a data
                // change is laid out. Such taps are dropped.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(v, holder, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getBindingAdapterPosition();
                // Returning false leaves the long press unconsumed when no listener is set.
                if (position == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                    return false;
                }
                return mOnItemClickListener.onItemLongClick(v, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is below getItemCount, so with a null list this is never reached.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Fills one row. Does nothing here; subclasses call it first.
     */
    public void convert(ViewHolder holder, T t, int position) {
    }

    /**
     * A tap on a row: hands it to the listener, if one is set.
     */
    public void onItemClick(View view, ViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, holder, position);
        }
    }
}
