// Stand-in for the PDF viewer's OnDrawListener (shortened name a_2).
package com.github.barteksc.pdfviewer.a;

import android.graphics.Canvas;

public interface a_2 {
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
