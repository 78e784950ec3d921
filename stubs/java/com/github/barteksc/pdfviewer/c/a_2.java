// Stand-in for the PDF viewer's ScrollHandle (shortened name a_2); the app passes only null.
package com.github.barteksc.pdfviewer.c;

public interface a_2 {
}
