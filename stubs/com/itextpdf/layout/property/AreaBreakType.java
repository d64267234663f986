package com.itextpdf.layout.property;

/** Stand-in for iText's area break kinds (iText's licence bars it here). */
public enum AreaBreakType {
    NEXT_PAGE
}
