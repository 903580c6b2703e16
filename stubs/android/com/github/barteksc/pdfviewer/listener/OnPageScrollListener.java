// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), whose served build needs Android-native pdfium.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {

    /**
     * Called when the shown page moves.
     * @param page the current page
     * @param positionOffset the position in the document, 0 at the first page and 1 at the last
     */
    void onPageScrolled(int page, float positionOffset);
}
