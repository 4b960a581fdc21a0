// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
// Java on purpose: Kotlin callers write both `doodle.size = 10f` and (CanvasFragment) `doodle.setSize(10f)`,
// override `setSize`, and pass nullable pens/colours to `setPen`/`setColor`; only Java getters/setters allow all of it.
package cn.hzw.doodle.core;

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
    /** Removes every stroke. */
    void clear();
    /** Renders the picture with its strokes and hands the bitmap to the listener's onSaved. */
    void save();
}
