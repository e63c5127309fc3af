// Part of the PDF viewer stand-in (see PDFView): how a page fits the view.
package c.b.a.a.n;

public enum a_2 {
    WIDTH
}
