/*
 * Describes a target for a loaded image: it supplies an id, scale type and size for decoding,
 * takes a drawable or bitmap, and reports whether it was collected.
 */
package app.image.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware {
    int getId();

    ViewScaleType getScaleType();

    int getWidth();

    int getHeight();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);

    boolean isCollected();

    View getWrappedView();
}
