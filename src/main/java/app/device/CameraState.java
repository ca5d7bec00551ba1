/*
 * Holds camera settings in one shared, mutable object reached through getInstance, and turns
 * facing, angle and rotationSide into an EXIF orientation constant. Callers set those three values
 * through the setters, or directly since the fields are public, before reading getOrientation,
 * whose result depends on nothing else. ready has no setter and changes only through a direct
 * field write, while finished is set through markFinished.
 */
package app.device;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

public class CameraState {
    /**
     * The holder idiom creates INSTANCE when Holder is first initialised, and JVM
     * class-initialisation locking makes that creation happen once. The public constructor still
     * allows separate instances that getInstance callers never see.
     */
    public static class Holder {
        public static final CameraState INSTANCE = new CameraState();
        public static CameraState getInstance(){
            return INSTANCE;
        }
    }

    public static CameraState getInstance() {
        return Holder.getInstance();
    }

    public boolean fastSupported = false;
    public int facing;
    public int angle;
    public boolean ready = false;
    public boolean finished = false;
    public boolean mirrored = false;
    public int rotationSide;//angle角度的x、y轴的朝向
    public boolean autoFocus = true;
    public boolean uploadVideo;

    /**
     * fastSupported is decided once here: true on API level 16 (JELLY_BEAN) and above, false
     * below.
     */
    public CameraState(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fastSupported = true;
        }
    }

    public boolean isReady(){
        if (ready)return true;
        return false;
    }

    public void markFinished(){
        finished = true;
    }

    public void setUploadVideo(boolean uploadVideo) {
        this.uploadVideo = uploadVideo;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    /**
     * Only the front camera can yield a non-normal value. rotationSide 1 with angle 90 gives
     * TRANSPOSE and with 270 gives TRANSVERSE, and rotationSide 0 with angle 90 gives ROTATE_90.
     * Any other mix falls through to ORIENTATION_NORMAL, e.g. the back camera at 90, or the front
     * camera with rotationSide 0 and angle 270.
     */
    public int getOrientation() {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (rotationSide == 1) {
                if (angle == 90) {
                    return ExifInterface.ORIENTATION_TRANSPOSE;
                } else if (angle == 270) {
                    return ExifInterface.ORIENTATION_TRANSVERSE;
                }
            } else if (rotationSide == 0) {
                if (angle == 90) {
                    return ExifInterface.ORIENTATION_ROTATE_90;
                }
            }
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    public boolean isFinished(){
        if (finished)return true;
        return false;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setRotationSide(int rotationSide) {
        this.rotationSide = rotationSide;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public boolean isFastSupported() {
        return fastSupported;
    }
}
