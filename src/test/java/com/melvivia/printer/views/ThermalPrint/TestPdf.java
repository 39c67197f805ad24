/*
 * Writes a multi-page PDF with PDFBox so the print-service tests have a real document to hand to
 * the spooler: each text becomes its own 200 x 100 pt page, drawn in 36 pt Helvetica Bold.
 */
package com.melvivia.printer.views.ThermalPrint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;

/** PDFs for the tests: one 200 x 100 pt page per text, the text in large black letters on white. */
public final class TestPdf {

    /**
     * Parent folders are created first because the save below needs the folder to exist. With no
     * texts the document has no pages.
     */
    public static File write(File file, String... pageTexts) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(new PDRectangle(200, 100));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36);
                    // The baseline sits 10 pt from the left edge and 40 pt up from the bottom, so
                    // a 36 pt line fits inside the 100 pt height. Text is not wrapped, so long
                    // texts run past the 200 pt width.
                    content.newLineAtOffset(10, 40);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        // Returns the same file, so a call can be passed straight to spooler.print.
        return file;
    }

    private TestPdf() {
    }
}
