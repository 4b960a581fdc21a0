package com.normelia.module.common.widget.overscroll.adapters;

import android.view.View;

/**
 * Tells the decorator whether the view sits at its start or end edge.
 */
public interface IOverScrollDecoratorAdapter {
    public boolean isInAbsoluteStart();

    public boolean isInAbsoluteEnd();

    public View getView();
}
