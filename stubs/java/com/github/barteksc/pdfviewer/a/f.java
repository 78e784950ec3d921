// Stand-in for the PDF viewer's OnRenderListener (shortened name f).
package com.github.barteksc.pdfviewer.a;

public interface f {
    void a(int nbPages, float pageWidth, float pageHeight);
}
