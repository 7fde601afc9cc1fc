package com.norveno.tefmo.amps.Utlity;

import android.graphics.Bitmap;

/**
 * Holds the fallback bitmap that ImageLoader shows while an image loads or when it fails. The
 * screens set it before each load.
 */
public enum PlaceholderImageHolder {
    INSTANCE;

    /**
     * Null until set. ImageLoader then shows and returns null for a failed load.
     */
    private Bitmap placeholder;

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public Bitmap getPlaceholder() {
        return placeholder;
    }
}
