package com.webank.facelight.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.webank.mbank.wecamera.view.WeCameraView;

/**
 * The camera preview with the blurred last frame, the head frame and the upload wave over it.
 */
public class PreviewFrameLayout extends FrameLayout {
    private final WeCameraView cameraView;
    private final ImageView blurView;
    private final HeadBorderView headBorderView;
    private final DynamicWave dynamicWave;
    private double aspectRatio;
    private int previewWidth;
    private int previewHeight;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new WeCameraView(context);
        blurView = new ImageView(context);
        blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurView.setVisibility(View.GONE);
        headBorderView = new HeadBorderView(context);
        dynamicWave = new DynamicWave(context);
        dynamicWave.setVisibility(View.INVISIBLE);
        addView(cameraView);
        addView(blurView);
        addView(headBorderView);
        addView(dynamicWave);
    }

    public WeCameraView getCameraView() {
        return cameraView;
    }

    public HeadBorderView getHeadBorderView() {
        return headBorderView;
    }

    public DynamicWave getDynamicWave() {
        return dynamicWave;
    }

    public RectF getHeadBorderRect() {
        return new RectF(HeadBorderView.getBorderRect(getContext()));
    }

    /**
     * Height over width; the layout keeps its width and takes that height.
     */
    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    /**
     * The preview's size in either order; portrait frames stand on their long side.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = Math.min(width, height);
        previewHeight = Math.max(width, height);
    }

    /**
     * Maps a box in preview-frame pixels to this view, the frame scaled to cover it and centred.
     */
    public RectF toViewport(Rect source) {
        if (previewWidth == 0 || getWidth() == 0) {
            return new RectF(source);
        }
        float scale = Math.max((float) getWidth() / previewWidth, (float) getHeight() / previewHeight);
        float dx = (getWidth() - previewWidth * scale) / 2;
        float dy = (getHeight() - previewHeight * scale) / 2;
        return new RectF(source.left * scale + dx, source.top * scale + dy, source.right * scale + dx, source.bottom * scale + dy);
    }

    public void setBlurImageView(Bitmap bitmap) {
        blurView.setImageBitmap(bitmap);
    }

    public void showBlur() {
        blurView.setVisibility(View.VISIBLE);
    }

    public void hideBlur() {
        blurView.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
