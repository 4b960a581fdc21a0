package com.normelia.module.common.adapter;

import android.view.View;

/**
 * Item click and long click of a {@link CommAdapter} row.
 */
public interface OnItemClickListener {
    /**
     * Only called with a position the adapter holds at tap time, never NO_POSITION.
     */
    void onItemClick(View view, ViewHolder holder, int position);

    /**
     * @return true when the long click was consumed
     */
    boolean onItemLongClick(View view, ViewHolder holder, int position);
}
