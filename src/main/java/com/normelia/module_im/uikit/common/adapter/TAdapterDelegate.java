package com.normelia.module_im.uikit.common.adapter;

/**
 * Tells a {@link TAdapter} which holder class shows each position.
 */
public interface TAdapterDelegate {
    int getViewTypeCount();

    /**
     * Must return at most getViewTypeCount() distinct classes.
     */
    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
