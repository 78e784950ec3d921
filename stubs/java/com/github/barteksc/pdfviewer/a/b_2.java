// Stand-in for the PDF viewer's OnErrorListener (shortened name b_2).
package com.github.barteksc.pdfviewer.a;

public interface b_2 {
    void a(Throwable t);
}
