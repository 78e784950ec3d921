// Stand-in for the PDF viewer's OnPageScrollListener (shortened name e).
package com.github.barteksc.pdfviewer.a;

public interface e {
    void a(int page, float positionOffset);
}
