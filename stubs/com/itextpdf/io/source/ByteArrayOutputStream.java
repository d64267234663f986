package com.itextpdf.io.source;

/** Stand-in for iText's byte buffer (iText's licence bars it here); the JDK's holds the bytes. */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
