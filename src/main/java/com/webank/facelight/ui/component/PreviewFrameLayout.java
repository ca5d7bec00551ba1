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
        // Added in drawing order: preview, blur, head frame, then the wave on top.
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
        // A new rect on each call, so callers may change it.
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
     * The frame size in the order the screen hands frames to the detector.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Maps a box in preview-frame pixels to this view: a landscape frame on a portrait view is
     * turned a quarter first (x and y swap), then the frame is scaled to cover the view, centred.
     */
    public RectF toViewport(Rect source) {
        // Until both the preview size and a layout are known, the box is returned unmapped.
        if (previewWidth == 0 || getWidth() == 0) {
            return new RectF(source);
        }
        RectF box = new RectF(source);
        float frameWidth = previewWidth;
        float frameHeight = previewHeight;
        // If frame and view orientations differ, the frame is treated as turned a quarter.
        if ((previewWidth > previewHeight) != (getWidth() > getHeight())) {
            box = new RectF(source.top, source.left, source.bottom, source.right);
            frameWidth = previewHeight;
            frameHeight = previewWidth;
        }
        // The larger scale covers the view, and the overflow is cropped equally on both sides, so
        // dx and dy are zero or negative. For a 480x640 frame on a 1080x1920 view: scale 3, dx
        // -180, dy 0.
        float scale = Math.max(getWidth() / frameWidth, getHeight() / frameHeight);
        float dx = (getWidth() - frameWidth * scale) / 2;
        float dy = (getHeight() - frameHeight * scale) / 2;
        return new RectF(box.left * scale + dx, box.top * scale + dy, box.right * scale + dx, box.bottom * scale + dy);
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
        // A zero or negative ratio keeps the parent's height spec. At width 1080 and ratio 4/3 the
        // height becomes 1440.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
