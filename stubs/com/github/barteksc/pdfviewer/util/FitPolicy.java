// Part of the PDF viewer stand-in (see PDFView): how a page fits the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
