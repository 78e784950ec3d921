// Stand-in for the PDF viewer's ScrollHandle; the app passes only null.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
