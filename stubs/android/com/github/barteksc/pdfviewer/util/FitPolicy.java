// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), whose served build needs Android-native pdfium.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
