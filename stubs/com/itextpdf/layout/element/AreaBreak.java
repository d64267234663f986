package com.itextpdf.layout.element;

import com.itextpdf.layout.property.AreaBreakType;

/** Stand-in for iText's AreaBreak (iText's licence bars it here): what is added after it starts a new page. */
public class AreaBreak {
    public AreaBreak(AreaBreakType type) {
    }
}
