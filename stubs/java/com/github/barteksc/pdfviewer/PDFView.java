// Stand-in for AndroidPdfViewer's PDFView: a plain view that opens the PDF file, counts its pages ("/Type /Page"
// objects), shows one page placeholder at a time (a vertical swipe turns pages) and calls the app's listeners.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    /**
     * Page objects kept inside compressed object streams are not matched, so such a PDF gets the
     * no-pages error here though the library opens it.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator config;
    private int pages, page;
    private boolean rendered;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) { return new Configurator(file); }

    /** Fits the page width to the view width, which is how every page is drawn here. */
    public void fitToWidth() { invalidate(); }

    /**
     * Every page is a fixed 1.414 times the width, where the library uses each page's own size.
     */
    private float pageHeight() { return getWidth() * 1.414f; }

    private void load(Configurator cfg) {
        config = cfg;
        pages = 0;
        rendered = false;
        try {
            byte[] data = Files.readAllBytes(cfg.file.toPath());
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) throw new IOException("File is not a PDF: " + cfg.file);
            Matcher m = PAGE.matcher(text);
            int n = 0;
            while (m.find()) n++;
            if (n == 0) throw new IOException("No pages in " + cfg.file);
            pages = n;
        } catch (IOException | RuntimeException ex) {
            if (cfg.error != null) cfg.error.onError(ex);
            return;
        }
        page = Math.max(0, Math.min(cfg.defaultPage, pages - 1));
        if (cfg.load != null) cfg.load.loadComplete(pages);
        if (cfg.change != null) cfg.change.onPageChanged(page, pages);
        initiallyRendered();
        invalidate();
    }

    private void initiallyRendered() {
        if (rendered || pages == 0 || getWidth() == 0) return;
        rendered = true;
        if (config.render != null) config.render.onInitiallyRendered(pages, getWidth(), pageHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        initiallyRendered();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pages == 0) return;
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), pageHeight(), paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText((page + 1) + " / " + pages, getWidth() / 2f, getHeight() / 2f, paint);
        if (config.draw != null) config.draw.onLayerDrawn(canvas, getWidth(), pageHeight(), page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pages == 0 || !config.swipe) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            int next = page + (dy < 0 ? 1 : -1);
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && next >= 0 && next < pages) {
                page = next;
                // Called once per finished page turn, not continuously while scrolling as the
                // library does.
                if (config.scroll != null) config.scroll.onPageScrolled(page, pages > 1 ? page / (float) (pages - 1) : 0f);
                if (config.change != null) config.change.onPageChanged(page, pages);
                invalidate();
            }
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private OnDrawListener draw;
        private OnErrorListener error;
        private OnLoadCompleteListener load;
        private OnPageChangeListener change;
        private OnPageScrollListener scroll;
        private OnRenderListener render;
        private boolean swipe = true;
        private int defaultPage;

        private Configurator(File file) { this.file = file; }

        public Configurator enableSwipe(boolean enableSwipe) { swipe = enableSwipe; return this; }
        public Configurator swipeHorizontal(boolean swipeHorizontal) { return this; }
        public Configurator enableDoubletap(boolean enableDoubletap) { return this; }
        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        public Configurator onDraw(OnDrawListener listener) { draw = listener; return this; }
        public Configurator onLoad(OnLoadCompleteListener listener) { load = listener; return this; }
        public Configurator onPageChange(OnPageChangeListener listener) { change = listener; return this; }
        public Configurator onPageScroll(OnPageScrollListener listener) { scroll = listener; return this; }
        public Configurator onError(OnErrorListener listener) { error = listener; return this; }
        public Configurator onRender(OnRenderListener listener) { render = listener; return this; }
        public Configurator enableAnnotationRendering(boolean annotations) { return this; }
        public Configurator password(String password) { return this; }
        public Configurator scrollHandle(ScrollHandle handle) { return this; }
        public Configurator enableAntialiasing(boolean antialiasing) { return this; }
        /**
         * The library opens the document on a background task and calls its listeners later; this
         * reads and counts pages on the calling thread, so the load, page-change or error listener
         * runs before load() returns.
         */
        public void load() { PDFView.this.load(this); }
    }
}
