// Stand-in for the PDF viewer's OnLoadCompleteListener (shortened name c).
package com.github.barteksc.pdfviewer.a;

public interface c {
    void c(int nbPages);
}
