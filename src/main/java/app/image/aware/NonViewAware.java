/*
 * Implements ImageAware for a target with no view. Size and scale type come from the constructor,
 * both image setters accept and discard the image, and the target is never reported as collected.
 */
package app.image.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class NonViewAware implements ImageAware {
    protected final String uniqueKey;
    protected final ViewScaleType scaleType;
    protected final ImageSize imageSize;
    /**
     * A null size or scale type is rejected here, so those getters never return null; uniqueKey
     * may be null or empty.
     */
    public NonViewAware(String uniqueKey, ImageSize imageSize, ViewScaleType scaleType) {
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");
        this.uniqueKey = uniqueKey;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }
    /**
     * TextUtils.isEmpty covers null, so a null or empty key falls back to the object's identity
     * hash and each such instance gets its own id, while instances with equal non-empty keys share
     * one id.
     */
    @Override    public int getId() {
        return TextUtils.isEmpty(uniqueKey) ? super.hashCode() : uniqueKey.hashCode();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public View getWrappedView() {
        return null;
    }
}
