// Part of the PDF viewer stand-in (see PDFView): names the asset that holds the document.
package c.b.a.a.m;

public class a_2 {
    public final String assetName;

    public a_2(String assetName) {
        this.assetName = assetName;
    }
}
