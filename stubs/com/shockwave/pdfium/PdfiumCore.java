package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for pdfium's PdfiumCore, whose native code runs on Android only: reads and renders
 * through PDFBox. Page sizes are in pixels at the screen's density, as pdfium gives them.
 */
public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the whole file behind the descriptor; the caller keeps and closes the descriptor. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(Loader.loadPDF(new FileInputStream(fd.getFileDescriptor()).readAllBytes()));
    }

    /** Page count. */
    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Opens a page, which its size and rendering need first. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.openedPages.put(pageIndex, doc.document.getPage(pageIndex));
        return pageIndex;
    }

    /** Width of an opened page in pixels, 0 for a page not opened. */
    public int getPageWidth(PdfDocument doc, int pageIndex) {
        return pixels(doc, pageIndex, false);
    }

    /** Height of an opened page in pixels, 0 for a page not opened. */
    public int getPageHeight(PdfDocument doc, int pageIndex) {
        return pixels(doc, pageIndex, true);
    }

    private int pixels(PdfDocument doc, int pageIndex, boolean height) {
        PDPage page = doc.openedPages.get(pageIndex);
        return page == null ? 0 : (int) (points(page, height) * dpi / 72);
    }

    private static float points(PDPage page, boolean height) {
        PDRectangle box = page.getCropBox();
        return height != (page.getRotation() % 180 != 0) ? box.getHeight() : box.getWidth();
    }

    /** Draws an opened page, scaled to the given area, on white into that area of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) throws IOException {
        PDPage page = doc.openedPages.get(pageIndex);
        BufferedImage picture = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, drawSizeX, drawSizeY);
        doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / points(page, false), drawSizeY / points(page, true));
        graphics.dispose();
        bitmap.setPixels(picture.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX), 0, drawSizeX, startX, startY, drawSizeX, drawSizeY);
    }

    /** Closes the document. */
    public void closeDocument(PdfDocument doc) throws IOException {
        doc.document.close();
    }
}
