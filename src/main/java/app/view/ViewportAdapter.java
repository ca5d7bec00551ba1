package app.view;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The face screen as the detector drives it: the head frame, the face box and the tip.
 */
public interface ViewportAdapter {
    // debug lines
    void setTitle(String text);

    /**
     * A second debug line beside setTitle's text.
     */
    void setLabel(String text);

    // maps a detector box into view coordinates
    RectF toViewport(Rect rect);

    // draws the face box
    void setViewport(RectF rect);

    // the fixed head frame the face must sit in
    RectF getViewport();

    // tip text colour
    void setTipTextColor(int color);

    // frame colour
    void setBorderColor(int color);

    // tip text, a string resource
    void setTipText(int stringRes);
}
