package com.normelia.module.common.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of a {@link TAdapter}. Subclasses need a public no-argument constructor: the adapter
 * creates them from the class its delegate names. The fields are set by the adapter before
 * {@link #inflate()} and {@link #refresh(Object)} run.
 */
public abstract class TViewHolder {

    /** The row's view, inflated from {@link #getResId()}. */
    protected View view;

    /**
     * This is the adapter's context when it was given one, else the list's.
     */
    protected Context context;

    protected TAdapter<?> adapter;

    /** The position this row shows now. */
    protected int position;

    /**
     * TAdapter calls this by reflection, so it must stay public and take no arguments.
     */
    public TViewHolder() {
    }

    /**
     * The layout is inflated once per holder, not attached to the list.
     */
    protected abstract int getResId();

    /** Looks up the child views, once per row view. */
    protected abstract void inflate();

    /** Shows the item of {@link #position}. */
    protected abstract void refresh(Object item);
}
