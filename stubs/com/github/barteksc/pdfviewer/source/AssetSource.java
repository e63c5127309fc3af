// Part of the PDF viewer stand-in (see PDFView): names the asset that holds the document.
package com.github.barteksc.pdfviewer.source;

public class AssetSource {
    public final String assetName;

    public AssetSource(String assetName) {
        this.assetName = assetName;
    }
}
