package com.itextpdf.io.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/** Stand-in for iText's ImageDataFactory (iText's licence bars it here): decodes PNG or JPEG bytes with the JDK. */
public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
        if (picture == null) throw new IOException("不支持的图片格式");
        return new ImageData(picture);
    }
}
