// Stand-in for android-pdfview's OnPageChangeListener under its shrunk name h.c (a = onPageChanged).
package com.joanzapata.pdfview.h;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

public interface c extends OnPageChangeListener {

    void a(int page, int pageCount);

    default void onPageChanged(int page, int pageCount) {
        a(page, pageCount);
    }
}
