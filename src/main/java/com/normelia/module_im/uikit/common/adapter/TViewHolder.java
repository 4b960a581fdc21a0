package com.normelia.module_im.uikit.common.adapter;

import android.content.Context;
import android.view.View;

/**
 * One cell of a {@link TAdapter}. Subclasses need a public no-argument constructor: the adapter
 * creates them from the class its delegate names, then sets the fields before {@link #inflate()}.
 */
public abstract class TViewHolder {

    /** The cell's view, inflated from {@link #getResId()}. */
    protected View view;

    protected Context context;

    private TAdapter<?> adapter;

    protected TAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Package-private, so only TAdapter sets these, once and before inflate().
     */
    void attach(TAdapter<?> adapter, Context context, View view) {
        this.adapter = adapter;
        this.context = context;
        this.view = view;
    }

    /**
     * The layout is inflated against its parent without being attached to it.
     */
    protected abstract int getResId();

    /** Looks up the child views, once per cell view. */
    protected abstract void inflate();

    /** Shows the item of its position. */
    protected abstract void refresh(Object item);
}
