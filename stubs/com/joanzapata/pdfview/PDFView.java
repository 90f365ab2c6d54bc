// Stand-in for android-pdfview's PDFView: no renderer; it keeps the file it is given and, on load, tells the
// listeners the page count (the "/Type /Page" objects in the file, at least 1) as a viewer would.
package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator configurator) {
        file = configurator.file;
        int pages = 0;
        try {
            Matcher matcher = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                pages++;
            }
        } catch (IOException e) {
            Log.e("PDFView", "cannot read " + file, e);
            return;
        }
        int pageCount = Math.max(pages, 1);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configurator.onLoadCompleteListener != null) {
                configurator.onLoadCompleteListener.loadComplete(pageCount);
            }
            if (configurator.onPageChangeListener != null) {
                configurator.onPageChangeListener.onPageChanged(configurator.defaultPage, pageCount);
            }
        });
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * This stub ignores the flag. In android-pdfview it turns page swiping on or off.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /**
         * This stub ignores the flag. In android-pdfview, true draws a page minimap.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
