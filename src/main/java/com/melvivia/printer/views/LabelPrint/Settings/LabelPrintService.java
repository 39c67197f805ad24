/*
 * Offers one label printer to the system print framework and prints each queued job on the printer
 * connected through the app. A queued job is failed at once when no printer is connected.
 * Otherwise its PDF is copied to a cache file, rendered to one bitmap per page and sent through
 * the shared binder as TSPL commands. The binder's callback then completes or fails the job.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

/**
 * The system print service for label printers: one printer, offered with the label size saved in
 * LabelServiceSet (LabelPrinterDiscoverySession). Each page of a job is printed as one TSPL label
 * on the connected printer, copies times.
 */
public class LabelPrintService extends PrintService {

    private PrinterInfo mLabelPrinter;

    @Override
    public void onCreate() {
        // Built once per service instance from a fixed local id, so every discovery session
        // created below reports the same printer.
        mLabelPrinter = new PrinterInfo.Builder(generatePrinterId("LabelPrinter"),
                AppUtils.getAppName(getApplicationContext()) + "[Label]",
                PrinterInfo.STATUS_IDLE).build();
    }

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        return new LabelPrinterDiscoverySession(mLabelPrinter);
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        // A job that is already completed, failed or cancelled is left as it is.
        if (printJob.isQueued() || printJob.isStarted()) {
            printJob.cancel();
        }
    }

    @Override
    protected void onPrintJobQueued(final PrintJob printJob) {
        // Once started, every path below ends the job with fail, or with complete through the
        // callback.
        printJob.start();
        if (!PortSelectFra.isConnected) {
            printJob.fail(getString(R.string.plsConPrinter));
            return;
        }
        // PdfRenderer needs a file it can seek in; the job's data is a pipe.
        File pdf = new File(getCacheDir(), "labelPrint.pdf");
        // The stream closes the job's descriptor when the try ends; a read or write error fails
        // the job with the exception's message.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(printJob.getDocument().getData())) {
            ReadWriteFile.copy(in, pdf);
        } catch (IOException e) {
            printJob.fail(e.getMessage());
            return;
        }
        // The label size in mm from the job's media size (in mils), printed at 8 dots per mm.
        PrintAttributes.MediaSize size = printJob.getInfo().getAttributes().getMediaSize();
        // Example: a 60 x 40 mm label is about 2362 x 1575 mils; 2362 / 39.37 rounds to 60 and
        // 1575 / 39.37 rounds to 40, which gives a 480 x 320 dot bitmap below.
        final long widthMm = Math.round(size.getWidthMils() / 39.37);
        final long heightMm = Math.round(size.getHeightMils() / 39.37);
        final int copies = printJob.getInfo().getCopies();
        // All pages are rendered here, before the send, so the command list built later only
        // scales bitmaps already in memory.
        final ArrayList<Bitmap> pages = AdjustPicture.pdfToBitmap(pdf, getApplicationContext());

        MyApplication.binder.WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                printJob.complete();
            }

            @Override
            public void OnFailed() {
                printJob.fail(getString(R.string.PrintLabelFailed));
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<>();
                // The whole document repeats per copy: two copies of pages A and B print A, B, A,
                // B, each as its own label.
                for (int i = 0; i < copies; i++) {
                    for (Bitmap page : pages) {
                        // Each label first sets its size and clears the image buffer; the page is
                        // then scaled to width x 8 by height x 8 dots, placed at 0,0, turned black
                        // and white by threshold and printed once.
                        list.add(DataForSendToPrinterTSC.sizeBymm(widthMm, heightMm));
                        list.add(DataForSendToPrinterTSC.cls());
                        list.add(DataForSendToPrinterTSC.bitmap(0, 0, 0, AdjustPicture.scaleBitmapByNum(page,
                                (int) widthMm * 8, (int) heightMm * 8), BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.print(1));
                    }
                }
                return list;
            }
        });
    }
}
