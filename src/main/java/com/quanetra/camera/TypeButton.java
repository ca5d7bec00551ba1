/*
 * Draws a fixed-size round button whose icon depends on an integer type. Type 1 paints a
 * translucent grey disc with a black curved back arrow. Type 2 paints a white disc with a green
 * check mark. Any other type draws nothing. The constructor derives all geometry from size once,
 * and onDraw reuses it with one shared Paint and Path.
 */
package com.quanetra.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class TypeButton extends View {
    public Paint paint;
    public Path path;

    public int size;
    public int type;
    public float strokeWidth;
    public float iconSize;
    public float radius;
    public float centerX;
    public float centerY;
    public RectF arcBounds;

    public TypeButton(Context context, int type, int size) {
        super(context);
        // 按钮类型
        this.type = type;
        // 按钮的大小
        this.size = size;
        radius = size / 2F;
        centerX = radius;
        centerY = radius;
        paint = new Paint();
        path = new Path();
        // 绘制图标时所有线条的宽度
        strokeWidth = size / 50F;
        // 图标的大小
        iconSize = this.size / 12F;
        // Oval for the arrow's curved body: for size 120, iconSize is 10 and the centre is 60,
        // giving bounds 60, 50, 80, 70, a 20-pixel circle centred at (70, 60).
        arcBounds = new RectF(centerX, centerY - iconSize, centerX + iconSize * 2F, centerY + iconSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is a reused field, so clearing it stops shapes from earlier draws from piling
        // up.
        path.reset();
        if (type == 1) {
            // 绘制半透明灰色圆形底纹
            paint.setAntiAlias(true);
            paint.setColor(0xEEDCDCDC);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
            // 在底纹上绘制黑色返回箭头
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // 绘制箭头的弧形线身
            path.moveTo(centerX - iconSize / 7F, centerY + iconSize);
            path.lineTo(centerX + iconSize, centerY + iconSize);
            // Sweeps -180 degrees from the oval's bottom to its top; for size 120 it runs from
            // (70, 70), where the straight line ended, round the right side to (70, 50).
            path.arcTo(arcBounds, 90, -180);
            path.lineTo(centerX - iconSize, centerY - iconSize);
            canvas.drawPath(path, paint);
            // 填充箭头的三角形头部
            paint.setStyle(Paint.Style.FILL);
            path.reset();
            // Left-pointing head whose right edge sits where the shaft ends; size 120 gives (50,
            // 45), (50, about 55.7) and (44, 50).
            path.moveTo(centerX - iconSize, (float) (centerY - iconSize * 1.5));
            path.lineTo(centerX - iconSize, (float) (centerY - iconSize / 2.3));
            path.lineTo((float) (centerX - iconSize * 1.6), centerY - iconSize);
            path.close();
            canvas.drawPath(path, paint);
        }
        if (type == 2) {
            // 绘制白色圆形底纹
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
            // 在底纹上绘制绿色对钩图标
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF00CC00);
            paint.setStrokeWidth(strokeWidth);
            // Four points closed back to the start stroke a narrow check outline; size 120 gives
            // (40, 60), (about 54.3, 75.6), (90, about 45.9) and (about 54.3, 72.8).
            path.moveTo(centerX - size / 6F, centerY);
            path.lineTo(centerX - size / 21.2F, centerY + size / 7.7F);
            path.lineTo(centerX + size / 4F, centerY - size / 8.5F);
            path.lineTo(centerX - size / 21.2F, centerY + size / 9.4F);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured, so the parent's specs never change the size-by-size
        // result.
        setMeasuredDimension(size, size);
    }
}
