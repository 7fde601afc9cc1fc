/*
 * Computes decode and display sizes for images. A static initializer reads the OpenGL maximum
 * texture size once and uses it, but no less than 2048, as the largest allowed bitmap side. The
 * sample-size methods grow an integer subsampling factor until the decoded image fits the target
 * and that cap, and computeImageScale returns a float ratio for fitting or cropping a source into
 * a target.
 */
package app.image.utils;

import android.opengl.GLES10;

import app.image.aware.ImageAware;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public final class ImageSizeUtils {

    private static ImageSize maxBitmapSize;
    
    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // A reported size below 2048, including a 0 left in the array, is raised to 2048, so the
        // cap is at least 2048 on each side.
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
    }

    /**
     * Each dimension falls back on its own: a target of 0x300 with a default of 480x800 gives
     * 480x300.
     */
    public static ImageSize defineTargetSize(ImageAware imageAware, ImageSize defaultPhotoSize) {
        int width = imageAware.getWidth();
        if (width <= 0) width = defaultPhotoSize.getWidth();
        int height = imageAware.getHeight();
        if (height <= 0) height = defaultPhotoSize.getHeight();
        return new ImageSize(width, height);
    }

    /**
     * Example with a 4000x3000 source and a 500x500 target: without power-of-two scaling,
     * FIT_INSIDE gives max(8,6)=8 and CROP gives min(8,6)=6; with it, both double 1, 2, 4 and
     * stop, because the halves over 4 give 500, which is not above 500. Other scale types leave
     * the factor at 1.
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType,
            boolean powerOf2Scale) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        int scale = 1;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // FIT_INSIDE keeps doubling while either half-side still exceeds the target,
                    // but CROP needs both half-sides to exceed it.
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    // Integer division, so a zero target width or height throws
                    // ArithmeticException here and in the CROP branch.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
        }
        // A source smaller than the target gives 0 in the divisions, for example 300/500, and this
        // raises it back to 1.
        if (scale < 1) {
            scale = 1;
        }
        // The bitmap-size cap is applied on top of the fit factor, so the result is never below
        // the fit factor.
        scale = computeFitSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
        return scale;
    }

    /**
     * Each source side is divided by the cap and rounded up, and the larger result wins: 5000x3000
     * against a 4096 cap gives max(2,1)=2. A 0x0 source gives 0.
     */
    public static int computeSampleSizeForMax(ImageSize srcSize) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int maxWidth  = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();

        return Math.max((int) Math.ceil(srcWidth / (float) maxWidth),
                (int) Math.ceil(srcHeight / (float) maxHeight));
    }

    /**
     * fitScale comes in at 1 or more and is doubled or raised by one until both decoded sides are
     * within the cap.
     */
    private static int computeFitSampleSize(final int width, final int height, int fitScale, boolean powerOf2Scale) {

        final int maxWidth  = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();

        while ((width / fitScale) > maxWidth || (height / fitScale) > maxHeight) {
            if (powerOf2Scale) {
                fitScale *= 2;
            } else {
                fitScale++;
            }
        }
        return fitScale;
    }

    /**
     * Example with a 1000x500 source and a 200x200 target: the width ratio is 5 and the height
     * ratio 2.5. FIT_INSIDE sizes the image to 200x100 and CROP to 400x200, so without stretch the
     * scale is 0.2 or 0.4.
     */
    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
            boolean stretch) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int destWidth = targetSize.getWidth();
        final int destHeight = targetSize.getHeight();

        final float widthScale = (float) srcWidth / destWidth;
        final float heightScale = (float) srcHeight / destHeight;

        int finalWidth = destWidth;
        int finalHeight = destHeight;
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
                || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            finalHeight = (int) (srcHeight / widthScale);
        } else {
            finalWidth = (int) (srcWidth / heightScale);
        }
        float scale = 1;
        // Without stretch, only shrinking is returned and an image already within the target gives
        // 1. With stretch, any change to both sides, enlarging included, gives the ratio.
        if ((!stretch && finalWidth < srcWidth && finalHeight < srcHeight)
                || (stretch && finalWidth != srcWidth && finalHeight != srcHeight)) {
            scale = finalWidth / (float) srcWidth;
        }
        return scale;
    }
}
