/*
 * Supplies the vertical axis to the base bounce decorator. The two factory methods return
 * attribute objects that read translationY, and the animation attributes also read height. The
 * translate methods move the view, and optionally the touch event, along Y.
 */
package com.normelia.module.common.widget.overscroll;

import android.view.MotionEvent;
import android.view.View;

import com.normelia.module.common.widget.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

    /**
     * Defaults: touchDragRatioFwd 3, touchDragRatioBck 1, decelerateFactor -2.
     */
    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        this(viewAdapter, 3.0F, 1.0F, -2.0F);
    }

    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd, float touchDragRatioBck, float decelerateFactor) {
        // The base takes decelerateFactor first, so the order differs from this constructor's.
        super(viewAdapter, decelerateFactor, touchDragRatioFwd, touchDragRatioBck);
    }

    @Override
    protected MotionAttributes createMotionAttributes() {
        return new MotionAttributesVertical();
    }

    @Override
    protected AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesVertical();
    }

    @Override
    protected void translateView(View view, float amount) {
        view.setTranslationY(amount);
    }

    @Override
    protected void translateViewAndEvent(View view, float amount, MotionEvent curEvent) {
        view.setTranslationY(amount);
        // The event is shifted so that pointer 0's y equals amount. For example, with amount 30
        // and getY(0) 100, dt is -70 and the event's y becomes 30.
        float dt = amount - curEvent.getY(0);
        curEvent.offsetLocation( 0, dt );
    }

    protected static class MotionAttributesVertical extends MotionAttributes {

        @Override
        public boolean init(View view, MotionEvent firstEvent) {
            // With no historical sample there is no earlier position to subtract, so no delta
            // exists and the gesture is rejected.
            if (firstEvent.getHistorySize() == 0) return false;

            float deltaY = firstEvent.getY(0) - firstEvent.getHistoricalY(0, 0);
            // A gesture that moves further sideways than vertically is not taken. With dx 10 and
            // dy 4 it returns false; equal distances still pass.
            if (Math.abs(firstEvent.getX(0) - firstEvent.getHistoricalX(0, 0)) > Math.abs(deltaY))
                return false;

            mAbsOffset = view.getTranslationY();
            mDeltaOffset = deltaY;
            // True when the finger moves toward larger Y, that is, down the screen.
            mDir = mDeltaOffset > 0;
            return true;
        }
    }

    protected static class AnimationAttributesVertical extends AnimationAttributes {

        public AnimationAttributesVertical() {
            // The animator drives this view property.
            mProperty = View.TRANSLATION_Y;
        }

        @Override
        protected void init(View view) {
            mAbsOffset = view.getTranslationY();
            // The view's height serves as the largest offset.
            mMaxOffset = view.getHeight();
        }
    }
}
