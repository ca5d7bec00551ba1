/*
 * Paints the overlay above the camera preview. A half-dark fill has an oval hole cut through it,
 * the oval is outlined in two colours, and the detected face box can be drawn on top. The oval
 * comes from getBorderRect, which uses the display size alone, so other code can know the frame
 * before layout. Each setter stores its value and triggers a redraw.
 */
package com.webank.facelight.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Draws the head frame: a mask around an oval hole, the oval's border and the detected face box.
 */
public class HeadBorderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.WHITE;
    private int borderOuterColor = Color.WHITE;
    /**
     * Alpha 0x80 on black gives a mask that dims the preview to about half.
     */
    private int borderStrokeColor = 0x80000000;
    private boolean enableBorder;
    private RectF borderRect;

    public HeadBorderView(Context context) {
        super(context);
    }

    /**
     * The frame on screen, worked out from the display size alone so that it is known before
     * layout: 75% of the width, centred, its top at 10% of the height, 5:4 high.
     */
    public static Rect getBorderRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.75f);
        int left = (dm.widthPixels - width) / 2;
        int top = (int) (dm.heightPixels * 0.1f);
        // On a 1080x1920 display: width 810, left 135, top 192, and a height of 810*5/4 = 1012
        // after integer division, so the rect runs from (135,192) to (945,1204).
        return new Rect(left, top, left + width, top + width * 5 / 4);
    }

    public void setEnableBorder(boolean enableBorder) {
        this.enableBorder = enableBorder;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderOuterColor(int color) {
        borderOuterColor = color;
        invalidate();
    }

    public void setBorderStrokeColor(int color) {
        borderStrokeColor = color;
        invalidate();
    }

    public void setBorderRect(RectF rect) {
        borderRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is rebuilt from display metrics on every draw. It lines up with the view's own
        // coordinates only when the view starts at the screen's top-left corner.
        RectF oval = new RectF(getBorderRect(getContext()));
        Path mask = new Path();
        // Under even-odd filling, points inside both the full rect and the oval are left
        // unpainted, which cuts the oval hole out of the mask.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addOval(oval, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(borderStrokeColor);
        canvas.drawPath(mask, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Both strokes are centred on the same oval. The 8px outer stroke therefore shows as a 2px
        // rim on each side of the 4px inner stroke.
        paint.setStrokeWidth(8);
        paint.setColor(borderOuterColor);
        canvas.drawOval(oval, paint);
        paint.setStrokeWidth(4);
        paint.setColor(borderColor);
        canvas.drawOval(oval, paint);
        // The face box inherits the current paint: a 4px stroke in borderColor. It is drawn only
        // when it has been enabled and a rect has been set.
        if (enableBorder && borderRect != null) {
            canvas.drawRect(borderRect, paint);
        }
    }
}
