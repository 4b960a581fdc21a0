/*
 * Offers one static setUpOverScroll per supported view type and returns the decorator, so callers
 * can keep a handle to it. RecyclerView, ListView and ScrollView go to the library helper, with
 * the RecyclerView fixed to vertical orientation. A NestedScrollView is wrapped in an adapter that
 * reports its ends and given to VerticalOverScrollBounceEffectDecorator.
 */
package com.normelia.module.common.widget.overscroll;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.normelia.module.common.widget.overscroll.adapters.IOverScrollDecoratorAdapter;

import me.everything.android.ui.overscroll.IOverScrollDecor;

/**
 * Gives scrolling views the vertical bounce at their ends. The views the overscroll-decor library
 * knows are handed on to it; NestedScrollView, which it does not know, gets the project's own
 * vertical decorator.
 */
public class OverScrollDecoratorHelper {

    /**
     * Only static methods; the private constructor prevents instances.
     */
    private OverScrollDecoratorHelper() {
    }

    /** A vertical list. */
    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView) {
        return me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(recyclerView,
                me.everything.android.ui.overscroll.OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    public static IOverScrollDecor setUpOverScroll(ListView listView) {
        return me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(listView);
    }

    public static IOverScrollDecor setUpOverScroll(ScrollView scrollView) {
        return me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    public static IOverScrollDecor setUpOverScroll(final NestedScrollView scrollView) {
        // No further call is needed: constructing the decorator wires it to scrollView.
        return new VerticalOverScrollBounceEffectDecorator(new IOverScrollDecoratorAdapter() {
            @Override
            public boolean isInAbsoluteStart() {
                // canScrollVertically(-1) is false at the top, so the start counts as reached
                // exactly when no upward scroll is left. The end check uses 1 for downward.
                return !scrollView.canScrollVertically(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return !scrollView.canScrollVertically(1);
            }

            @Override
            public View getView() {
                return scrollView;
            }
        });
    }
}
