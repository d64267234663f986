package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for pdfium's document handle (its native code runs on Android only): a PDFBox document and its opened pages. */
public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    final Map<Integer, PDPage> openedPages = new HashMap<>();

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }
}
