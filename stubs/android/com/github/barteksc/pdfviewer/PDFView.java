// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), whose served build needs Android-native pdfium.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Renders nothing. load() reads the PDF, counts its pages (the "/Type /Page" objects, not
 * "/Pages", also inside compressed object streams) and keeps the current page, which defaultPage and jumpTo set within the page count.
 */
public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    /** "/Type /Page" not followed by a further name character, so "/Pages" is not counted. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9_])");
    private static final Pattern STREAM_START = Pattern.compile("(?<!end)stream\r?\n");

    private int pageCount;
    private int currentPage;
    private boolean loaded;
    private OnPageScrollListener onPageScrollListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page, kept within the document; does nothing before a document is loaded. */
    public void jumpTo(int page) {
        // The library's jumpTo also returns early without a loaded document; here "loaded" can be
        // true with zero pages, which this check covers.
        if (!loaded || pageCount == 0) {
            return;
        }
        currentPage = bound(page);
        if (onPageScrollListener != null) {
            // The offset here is just the page's share of the page range, e.g. page 2 of 5 gives
            // 2/4 = 0.5, not a value taken from a real scroll position as in the library.
            float offset = pageCount > 1 ? currentPage / (float) (pageCount - 1) : 0f;
            onPageScrollListener.onPageScrolled(currentPage, offset);
        }
    }

    private int bound(int page) {
        if (page >= pageCount) {
            page = pageCount - 1;
        }
        return page < 0 ? 0 : page;
    }

    /**
     * Pages are found by scanning the raw bytes for page objects instead of having pdfium parse
     * the document as the library does.
     */
    static int countPages(byte[] data) {
        // ISO-8859-1 maps every byte to one char, so binary streams do not disturb the match.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int count = countMatches(text);
        // PDF 1.5 files may keep their page objects in compressed object streams (/Type /ObjStm).
        Matcher stream = STREAM_START.matcher(text);
        while (stream.find()) {
            int dictStart = text.lastIndexOf(" obj", stream.start());
            if (dictStart >= 0 && text.substring(dictStart, stream.start()).contains("/ObjStm")) {
                count += countMatches(inflate(data, stream.end()));
            }
        }
        return count;
    }

    private static int countMatches(String text) {
        Matcher matcher = PAGE_OBJECT.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /** The Flate-decoded stream that starts at offset, or "" if it is not Flate data. */
    private static String inflate(byte[] data, int offset) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    public class Configurator {

        private final InputStream stream;
        private int defaultPage = 0;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageScrollListener onPageScrollListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * This setter, like the other no-op setters below, ignores its argument, while the library
         * uses these settings to change swiping, fitting, drawing and spacing.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            this.onPageScrollListener = onPageScrollListener;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * The password is ignored, so an encrypted document is scanned as it stands instead of
         * being opened with the password as the library would.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /** Reads the document; on success keeps its page count and reports it to onLoad. */
        public void load() {
            loaded = false;
            pageCount = 0;
            currentPage = 0;
            PDFView.this.onPageScrollListener = onPageScrollListener;
            if (stream == null) {
                Log.e(TAG, "load: no stream");
                return;
            }
            int pages;
            try {
                pages = countPages(readAll(stream));
            } catch (IOException e) {
                Log.e(TAG, "load: cannot read the document", e);
                return;
            }
            pageCount = pages;
            loaded = true;
            currentPage = pageCount == 0 ? 0 : bound(defaultPage);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
        }
    }
}
