// Stand-in for the PDF viewer, which renders through pdfium's native libraries, built for Android
// devices only. It reads the page count with PDFBox, keeps the current page and reports page
// changes; it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.source.AssetSource;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private int currentPage;
    private int pageCount;
    private OnPageChangeListener listener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int page, int pageCount);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Turns to the page, as a swipe does, and reports the change. */
    public void jumpTo(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChanged(page, pageCount);
            }
        }
    }

    /** The viewer's configurator: its public fields are the options; load() opens the document. */
    public class Configurator {
        public boolean c_4, h, d, n, p, i, l, nightMode;
        public int defaultPage, m;
        public OnPageChangeListener onPageChangeListener;
        public Object j, k;
        public FitPolicy pageFitPolicy;
        private final AssetSource source;

        public Configurator(AssetSource source, Object password) {
            this.source = source;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(source.assetName);
                 PDDocument document = PDDocument.load(in)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot open " + source.assetName, ex);
            }
            listener = onPageChangeListener;
            currentPage = -1;
            jumpTo(defaultPage);
        }
    }
}
