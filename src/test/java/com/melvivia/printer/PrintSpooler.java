/*
 * Plays the spooler's side of the print-service binder for tests. The constructor builds the
 * service with Robolectric, binds it and registers itself as its client. startDiscovery and print
 * each call the service and then idle the main looper, so work the service posts has run before
 * they return. A single job and its PDF bytes live in fields: getPrintJobInfo and getPrintJobInfos
 * return that job whatever id is asked, setPrintJobState writes into it, and writePrintJobData
 * streams the bytes. print must come before the service asks for the data.
 */
package com.melvivia.printer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android's print spooler, as it drives a print service: binds it, asks for printers (and records
 * the ones reported), queues a job, hands over its PDF and keeps the state the service sets.
 */
public class PrintSpooler extends IPrintServiceClient.Stub {
    /**
     * Every printer the service reports is appended here; onPrintersRemoved ignores removals, so
     * entries are never taken out.
     */
    public final List<PrinterInfo> printers = new ArrayList<>();
    /**
     * Null until print is called. The job callbacks dereference it, so the service must not reach
     * them before then.
     */
    public PrintJobInfo job;
    private IPrintService service;
    private byte[] pdf;

    public PrintSpooler(Class<? extends PrintService> serviceClass) throws Exception {
        PrintService created = Robolectric.buildService(serviceClass).create().get();
        // onBind with the print-service action returns the service's binder, and asInterface wraps
        // it so the test can call it directly.
        service = IPrintService.Stub.asInterface(created.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        service.setClient(this);
        // Idling runs whatever the service posted on receiving its client, before the constructor
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void startDiscovery() throws Exception {
        service.createPrinterDiscoverySession();
        // An empty list gives discovery no printers to favour.
        service.startPrinterDiscovery(new ArrayList<PrinterId>());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Queues the PDF as a job with this media size and number of copies. */
    public void print(File pdfFile, PrintAttributes.MediaSize size, int copies) throws Exception {
        pdf = Files.readAllBytes(pdfFile.toPath());
        job = new PrintJobInfo();
        job.setId(new PrintJobId());
        job.setLabel("test job");
        job.setCopies(copies);
        // The job is handed over already in the queued state, the state onPrintJobQueued is meant
        // to receive.
        job.setState(PrintJobInfo.STATE_QUEUED);
        job.setAttributes(new PrintAttributes.Builder().setMediaSize(size)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
        service.onPrintJobQueued(job);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public List<PrintJobInfo> getPrintJobInfos() {
        // There is only ever one job to list.
        return Collections.singletonList(job);
    }

    @Override
    public PrintJobInfo getPrintJobInfo(PrintJobId id) {
        return job;
    }

    @Override
    public boolean setPrintJobState(PrintJobId id, int state, String error) {
        // The id is ignored. The state the service sets is kept on the job so tests can check how
        // it ended.
        job.setState(state);
        return true;
    }

    @Override
    public boolean setPrintJobTag(PrintJobId id, String tag) {
        return true;
    }

    @Override
    public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
        // At once: the service closes its end when this returns (the small PDF fits in the pipe).
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
            out.write(pdf);
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked because this overridden method cannot declare
            // it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setProgress(PrintJobId id, float progress) {
    }

    @Override
    public void setStatus(PrintJobId id, CharSequence status) {
    }

    @Override
    public void setStatusRes(PrintJobId id, int res, CharSequence appPackageName) {
    }

    @Override
    public void onPrintersAdded(ParceledListSlice list) {
        // The slice's list holds the PrinterInfo objects the service reported, in the order it
        // gave them.
        printers.addAll(list.getList());
    }

    @Override
    public void onPrintersRemoved(ParceledListSlice list) {
    }

    @Override
    public void onCustomPrinterIconLoaded(PrinterId printerId, Icon icon) {
    }
}
