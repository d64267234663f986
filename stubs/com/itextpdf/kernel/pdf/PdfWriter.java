package com.itextpdf.kernel.pdf;

import java.io.File;

/** Stand-in for iText's PdfWriter (iText's licence bars it here): the file that PdfDocument saves into. */
public class PdfWriter {
    final File file;

    public PdfWriter(File file) {
        this.file = file;
    }
}
