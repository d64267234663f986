package com.itextpdf.io.image;

import java.awt.image.BufferedImage;

/** Stand-in for iText's image data (iText's licence bars it here): the decoded picture that Image draws through PDFBox. */
public class ImageData {
    private final BufferedImage picture;

    ImageData(BufferedImage picture) {
        this.picture = picture;
    }

    public BufferedImage getPicture() {
        return picture;
    }
}
