// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), whose served build needs Android-native pdfium.
package com.github.barteksc.pdfviewer.scroll;

/** The scroll handle type that Configurator.scrollHandle takes; the stand-in draws no handle. */
public interface ScrollHandle {
}
