package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

// Stand-in for pdfium-android (its native renderer does not load on a JVM): an opened PDF, i.e.
// the sizes of its pages in page order.
public class PdfDocument {
    final List<Size> pageSizes;
    final ParcelFileDescriptor fd;

    PdfDocument(List<Size> pageSizes, ParcelFileDescriptor fd) {
        this.pageSizes = pageSizes;
        this.fd = fd;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private RectF bounds;
        private Integer destPageIdx;
        private String uri;

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
