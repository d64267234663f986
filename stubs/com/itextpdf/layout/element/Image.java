package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/** Stand-in for iText's Image (iText's licence bars it here): a picture, its scale and its place on the page in points. */
public class Image {
    private final ImageData data;
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Both stay zero until setFixedPosition is called, so Document draws an unplaced image at the
     * page's lower-left corner.
     */
    private float left;
    private float bottom;

    public Image(ImageData data) {
        this.data = data;
    }

    public ImageData getImageData() {
        return data;
    }

    public float getImageWidth() {
        return data.getPicture().getWidth();
    }

    public float getImageHeight() {
        return data.getPicture().getHeight();
    }

    public Image scale(float horizontal, float vertical) {
        scaleX = horizontal;
        scaleY = vertical;
        return this;
    }

    public float getImageScaledWidth() {
        return getImageWidth() * scaleX;
    }

    public float getImageScaledHeight() {
        return getImageHeight() * scaleY;
    }

    public Image setFixedPosition(float left, float bottom) {
        this.left = left;
        this.bottom = bottom;
        return this;
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }
}
