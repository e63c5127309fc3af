// Stand-in for the PDF viewer, which renders through pdfium's native libraries, built for Android
// devices only. It reads the page count with PDFBox, keeps the current page and reports page
// changes; it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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

    /** The viewer's configurator: its public fields are the options; a() loads the document. */
    public class b_2 {
        public boolean c_4, h, d, n, p, i, l, r;
        public int g, m;
        public OnPageChangeListener e;
        public Object j, k;
        public c.b.a.a.n.a_2 o;
        private final c.b.a.a.m.a_2 source;

        public b_2(c.b.a.a.m.a_2 source, Object password) {
            this.source = source;
        }

        public void a() {
            try (InputStream in = getContext().getAssets().open(source.assetName);
                 PDDocument document = PDDocument.load(in)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot open " + source.assetName, ex);
            }
            listener = e;
            currentPage = -1;
            jumpTo(g);
        }
    }
}
