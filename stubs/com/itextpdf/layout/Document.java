package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.io.IOException;

/**
 * Stand-in for iText's layout Document (iText's licence bars it here): A4 pages written through
 * PDFBox. A page is opened by the first element added to the document or after an AreaBreak; as in
 * iText, a break before anything else ends the (blank) first page.
 */
public class Document {
    private final PdfDocument pdf;
    private float top = 36, right = 36, bottom = 36, left = 36;
    private PDPage page;
    private boolean breakPending;

    public Document(PdfDocument pdf) {
        this.pdf = pdf;
    }

    public void setMargins(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public float getTopMargin() {
        return top;
    }

    public float getRightMargin() {
        return right;
    }

    public float getBottomMargin() {
        return bottom;
    }

    public float getLeftMargin() {
        return left;
    }

    public Document add(AreaBreak areaBreak) {
        if (page == null) newPage();
        breakPending = true;
        return this;
    }

    /**
     * Unlike iText, which lays an image without a fixed position out inside the margins, this
     * draws at the image's given position whatever the margins are, and it declares IOException,
     * which iText's add does not.
     */
    public Document add(Image image) throws IOException {
        PDDocument document = pdf.getDocument();
        if (page == null || breakPending) {
            newPage();
            breakPending = false;
        }
        try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true)) {
            content.drawImage(LosslessFactory.createFromImage(document, image.getImageData().getPicture()),
                    image.getLeft(), image.getBottom(), image.getImageScaledWidth(), image.getImageScaledHeight());
        }
        return this;
    }

    private void newPage() {
        page = new PDPage(new PDRectangle(PageSize.A4.getWidth(), PageSize.A4.getHeight()));
        pdf.getDocument().addPage(page);
    }

    public void close() throws IOException {
        pdf.close();
    }
}
