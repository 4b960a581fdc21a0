/*
 * Holds one CommAdapter row and caches the child views it finds by id; setText and setVisibility
 * use that lookup and return the holder so that calls can be chained.
 */
package com.normelia.module.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of {@link CommAdapter}; looked-up child views are cached by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The child with this id, or null when the row has none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // Only found views are cached, so a missing id is searched again on each call and yields
        // null.
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The cast is unchecked: a wrong T fails where the caller uses the result.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        // The id must name a TextView in the row; otherwise the cast or setText throws.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
