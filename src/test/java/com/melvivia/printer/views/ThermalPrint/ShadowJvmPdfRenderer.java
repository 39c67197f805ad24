/*
 * A pair of Robolectric shadows that back PdfRenderer and PdfRenderer.Page with PDFBox. The
 * renderer shadow reads the whole file descriptor into memory and loads one PDDocument. Each page
 * shadow gets that document from its renderer's shadow through Shadow.extract, so pages share it
 * and must be used before the renderer is closed. Page sizes are media-box points rounded to ints,
 * and rendering draws the whole page scaled to the destination bitmap's width. Only the renderer's
 * close releases the document.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android's PdfRenderer needs the device's native PDF library, which Robolectric lacks (its
 * constructor fails there, so the app sees no pages). For tests, this shadow opens and draws the
 * PDF with PDFBox on the JVM instead: page count, page size in points, and the page drawn into
 * the app's bitmap.
 */
@Implements(PdfRenderer.class)
public class ShadowJvmPdfRenderer {
    /**
     * Handed to the Page constructor so the page shadow can find this shadow and its document.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream, so the whole file is buffered before
        // parsing.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        document = Loader.loadPDF(out.toByteArray());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calls the real Page constructor by reflection; Robolectric routes it to ShadowPage's
        // constructor. The index is not checked here, so a bad index fails later, in getPage.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            document.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty, so garbage collection of a renderer calls no native code.
     */
    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shares the renderer's document; no copy is made, so closing the renderer closes it
            // for every page.
            this.document = ((ShadowJvmPdfRenderer) Shadow.extract(renderer)).document;
            this.index = index;
        }

        private PDRectangle box() {
            return document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            // Points rounded to the nearest int, so a page 595.28 points wide reports 595.
            return Math.round(box().getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(box().getHeight());
        }

        // The whole page, scaled to the bitmap (what the app asks for: no clip, no matrix).
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Scale comes from width alone and height follows it: a 576-pixel bitmap on a
            // 595-point page gives about 0.968. The clip, transform and mode arguments are
            // ignored.
            float scale = destination.getWidth() / box().getWidth();
            BufferedImage image;
            try {
                image = new PDFRenderer(document).renderImage(index, scale);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Copies only the overlap, so a rendered image one pixel larger than the bitmap after
            // rounding never writes out of bounds.
            int w = Math.min(image.getWidth(), destination.getWidth());
            int h = Math.min(image.getHeight(), destination.getHeight());
            // getRGB returns packed ARGB ints, the same layout setPixels takes.
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /**
         * Empty because the document belongs to the renderer, which closes it.
         */
        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
