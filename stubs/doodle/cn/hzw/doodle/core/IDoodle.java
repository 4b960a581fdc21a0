// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
// Java on purpose: Kotlin callers write both `doodle.size = 10f` and (CanvasFragment) `doodle.setSize(10f)`,
// override `setSize`, and pass nullable pens/colours to `setPen`/`setColor`; only Java getters/setters allow all of it.
// For the same reason DoodleView's `isEditMode`/`redoItemCount`/`defaultTouchDetector` are declared here.
package cn.hzw.doodle.core;

import android.graphics.Bitmap;

public interface IDoodle {
    float getSize();
    void setSize(float paintSize);
    IDoodlePen getPen();
    void setPen(IDoodlePen pen);
    IDoodleShape getShape();
    void setShape(IDoodleShape shape);
    IDoodleColor getColor();
    void setColor(IDoodleColor color);
    /** false: strokes are only shown inside the picture. */
    void setIsDrawableOutside(boolean isDrawableOutside);
    boolean isDrawableOutside();
    /** Removes every stroke. */
    void clear();
    /** Renders the picture with its strokes and hands the bitmap to the listener's onSaved. */
    void save();

    /** The picture drawn on (the eraser paints it back). */
    Bitmap getBitmap();
    /** Picture pixels per dp on screen at the fitted zoom: sizes times this look the same on any picture. */
    float getUnitSize();
    /** Bounds of the zoom (1 = picture fitted in the view). */
    void setDoodleMinScale(float minScale);
    void setDoodleMaxScale(float maxScale);

    /** Adds an item on top; a new item drops what could be redone. */
    void addItem(IDoodleItem item);
    void removeItem(IDoodleItem item);
    /** Moves an item to the top / bottom of the drawing order. */
    void topItem(IDoodleItem item);
    void bottomItem(IDoodleItem item);
    /** Takes back the last item; false when there is none. */
    boolean undo();
    /** Puts back up to [step] undone items; false when there was none to put back. */
    boolean redo(int step);
    int getRedoItemCount();
    /** Redraws the view. */
    void refresh();

    /** Edit mode: taps select items (text) and drags move them or pan the picture; nothing is drawn. */
    boolean isEditMode();
    void setEditMode(boolean editMode);
    IDoodleTouchDetector getDefaultTouchDetector();
    void setDefaultTouchDetector(IDoodleTouchDetector touchDetector);
}
