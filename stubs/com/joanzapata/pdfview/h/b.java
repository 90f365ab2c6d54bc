// Stand-in for android-pdfview's OnLoadCompleteListener under its shrunk name h.b (a = loadComplete).
package com.joanzapata.pdfview.h;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

public interface b extends OnLoadCompleteListener {

    void a(int nbPages);

    default void loadComplete(int nbPages) {
        a(nbPages);
    }
}
