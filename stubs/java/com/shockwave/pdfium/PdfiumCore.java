package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for pdfium-android's PdfiumCore, whose native renderer does not load on a JVM. It reads
 * the page tree of a plain (uncompressed) PDF: pages are counted and sized from their MediaBox, and
 * drawn as blank white pages. Links, outline and metadata are empty.
 */
public class PdfiumCore {
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[([^\\]]*)\\]");

    /**
     * The context is ignored here, while pdfium-android reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    /**
     * The password is ignored here, while pdfium-android uses it to open encrypted documents; a
     * file whose page objects sit in compressed object streams ends in an IOException from
     * readPages here.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The descriptor stays open until closeDocument, as the viewer expects.
        return new PdfDocument(readPages(readAll(new FileInputStream(fd.getFileDescriptor()))), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(readPages(data), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /**
     * Nothing is loaded and the page index itself comes back, while pdfium-android loads the page
     * natively and returns a pointer to it.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // The page is placed at (startX, startY) in drawSize; only its part inside the bitmap is drawn.
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width > 0 && height > 0) {
            int[] white = new int[width * height];
            Arrays.fill(white, Color.WHITE);
            bitmap.setPixels(white, 0, width, left, top, width, height);
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /**
     * Maps a rectangle in page points (origin bottom left) onto the drawn page; rotation is ignored.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size size = doc.pageSizes.get(pageIndex);
        float sx = (float) sizeX / size.getWidth();
        float sy = (float) sizeY / size.getHeight();
        return new RectF(startX + coords.left * sx, startY + (size.getHeight() - coords.top) * sy,
                startX + coords.right * sx, startY + (size.getHeight() - coords.bottom) * sy);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            if (doc.fd != null) {
                doc.fd.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // Walks the page tree from the catalog's /Pages, in order; MediaBox is inherited from parents.
    private static List<Size> readPages(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Map<Integer, String> objects = new HashMap<>();
        Matcher m = OBJ.matcher(text);
        while (m.find()) {
            objects.put(Integer.parseInt(m.group(1)), m.group(2));
        }
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        String catalog = null;
        while (root.find()) {
            catalog = objects.get(Integer.parseInt(root.group(1)));
        }
        Matcher pages = catalog == null ? null : Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(catalog);
        if (pages == null || !pages.find()) {
            throw new IOException("no page tree");
        }
        List<Size> sizes = new ArrayList<>();
        addPages(objects, Integer.parseInt(pages.group(1)), null, sizes, 0);
        if (sizes.isEmpty()) {
            throw new IOException("no pages");
        }
        return sizes;
    }

    private static void addPages(Map<Integer, String> objects, int num, Size inherited, List<Size> sizes,
                                 int depth) throws IOException {
        String node = objects.get(num);
        if (node == null || depth > 32) {
            throw new IOException("broken page tree at object " + num);
        }
        Matcher box = MEDIA_BOX.matcher(node);
        Size size = inherited;
        if (box.find()) {
            String[] v = box.group(1).trim().split("\\s+");
            size = new Size(Math.round(Math.abs(Float.parseFloat(v[2]) - Float.parseFloat(v[0]))),
                    Math.round(Math.abs(Float.parseFloat(v[3]) - Float.parseFloat(v[1]))));
        }
        Matcher kids = KIDS.matcher(node);
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*") && kids.find()) {
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) {
                addPages(objects, Integer.parseInt(ref.group(1)), size, sizes, depth + 1);
            }
        } else {
            if (size == null) {
                throw new IOException("page without MediaBox");
            }
            sizes.add(size);
        }
    }
}
