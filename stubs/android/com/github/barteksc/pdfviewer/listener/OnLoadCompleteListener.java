// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), whose served build needs Android-native pdfium.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    /**
     * Called once the document is loaded.
     * @param nbPages the number of pages in the document
     */
    void loadComplete(int nbPages);
}
