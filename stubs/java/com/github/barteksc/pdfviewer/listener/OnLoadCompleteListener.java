/*
 * Stand-in for android-pdf-viewer's listener (the real library renders through pdfium's native
 * Android libraries, which cannot load on a JVM). Only what Handlowiec calls.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
