package com.normelia.module.common.widget.overscroll;

import com.normelia.module.common.widget.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Base of the project's bounce decorators. The touch handling, the over-scroll drag and the
 * bounce-back animation are the overscroll-decor library's; subclasses supply the axis through
 * {@code createMotionAttributes()}, {@code createAnimationAttributes()}, {@code translateView()} and
 * {@code translateViewAndEvent()}, with the nested {@code MotionAttributes} and
 * {@code AnimationAttributes} inherited from the library base.
 *
 * The decorator attaches itself to the adapter's view as its touch listener on construction.
 */
public abstract class OverScrollBounceEffectDecoratorBase
        extends me.everything.android.ui.overscroll.OverScrollBounceEffectDecoratorBase {

    /**
     * The three factors reach the library base in its own order: the bounce-back deceleration
     * (negative, e.g. -2), then the drag ratios towards and away from the over-scroll (e.g. 3 and 1).
     */
    public OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter viewAdapter,
                                               float decelerateFactor,
                                               float touchDragRatioFwd,
                                               float touchDragRatioBck) {
        // The arguments pass on unchanged and in the library's order. All three are floats, so a
        // caller that swaps them still compiles.
        super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck);
    }
}
