// Stand-in for android-pdfview's OnLoadCompleteListener under its shrunk name h.b_2.
package com.joanzapata.pdfview.h;

public interface b_2 extends b {
}
