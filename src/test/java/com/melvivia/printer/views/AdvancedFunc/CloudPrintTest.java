/*
 * Tests cloud printing against a loopback HTTP server and a fake printer. setUp starts the server
 * and the printer and builds the activity. The print helper types a URL for a given path and
 * presses print. One test checks the exact bytes the printer receives; the other checks the toasts
 * shown when no connection is flagged and when the document is missing. tearDown stops both
 * endpoints and clears the static connection flag that the tests set.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.sun.net.httpserver.HttpServer;

import fakeprinter.FakePrinter;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Advanced tab, row 4: cloud print fetches a text document from a web address and prints it. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrintTest {
    private HttpServer server;
    private FakePrinter printer;
    private cloudPrint activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The print helper reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path has a handler, so any other path (such as /missing.txt below) gets the
        // server's 404 reply.
        server.createContext("/order.txt", exchange -> {
            byte[] body = "Order 42\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        printer = AppTestSupport.connectedPrinter();
        activity = Robolectric.buildActivity(cloudPrint.class,
                new Intent(RuntimeEnvironment.getApplication(), cloudPrint.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        printer.close();
        // Tests set this static flag directly, so it is cleared here to keep it from carrying over
        // into other tests in the same JVM.
        PortSelectFra.isConnected = false;
    }

    private void print(String path) {
        ((EditText) activity.findViewById(R.id.cloud_url))
                .setText("http://127.0.0.1:" + server.getAddress().getPort() + path);
        activity.findViewById(R.id.cloud_print).performClick();
    }

    @Test
    public void printsTheDocumentAtTheAddress() throws Exception {
        PortSelectFra.isConnected = true;
        print("/order.txt");
        // The download finishes off the click's call stack, so the test polls until the content
        // field holds the full body.
        waitFor(() -> ((TextView) activity.findViewById(R.id.cloud_content)).getText().toString().equals("Order 42\n"));

        // Expected stream: two bytes before the document text and five bytes after it. awaitBytes
        // waits up to 5000 ms for that many bytes before the array comparison.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1B, 0x40});
        expected.write("Order 42\n".getBytes(StandardCharsets.US_ASCII));
        expected.write(new byte[]{0x0A, 0x1D, 0x56, 0x42, 0x05});
        assertArrayEquals(expected.toByteArray(), printer.awaitBytes(expected.size(), 5000));
    }

    @Test
    public void saysWhenNotConnectedOrTheDocumentIsMissing() {
        // This test has not set isConnected at this point, so the screen answers with the
        // connect-a-printer toast instead of downloading.
        print("/order.txt");
        assertEquals(activity.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());

        PortSelectFra.isConnected = true;
        print("/missing.txt");
        waitFor(() -> activity.getString(R.string.adv_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Neither the refused attempt nor the failed download may send anything to the printer.
        assertEquals(0, printer.received().length);
    }
}
