// Stand-in for android-pdfview's OnPageChangeListener under its shrunk name h.c_2.
package com.joanzapata.pdfview.h;

public interface c_2 extends c {
}
