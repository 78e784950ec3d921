// Stand-in for the PDF viewer's OnPageChangeListener (shortened name d).
package com.github.barteksc.pdfviewer.a;

public interface d {
    void a(int page, int pageCount);
}
