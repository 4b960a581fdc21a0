package com.normelia.module.common.widget.overscroll.adapters;

import android.view.View;

/**
 * Tells the decorator whether the view sits at its start or end edge. It is the overscroll-decor
 * library's adapter type too, so the library's decorators take these adapters.
 */
public interface IOverScrollDecoratorAdapter extends me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter {
    public boolean isInAbsoluteStart();

    public boolean isInAbsoluteEnd();

    public View getView();
}
