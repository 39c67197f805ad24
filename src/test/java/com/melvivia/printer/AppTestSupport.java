package com.melvivia.printer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import application.MyApplication;
import fakeprinter.FakePrinter;
import net.posprinter.posprinterface.TaskCallback;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What several tests need: the printer binder's callbacks, and a fake printer the app is connected to. */
public final class AppTestSupport {

    /** FileProvider keeps the roots of its first use in the JVM, while each test has its own storage. */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper, where the binder posts its callbacks, until done says so (5 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock limit. The check runs before each idle, so a condition that is already true
        // returns without idling.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Posted callbacks run only when the test idles the main looper; the sleep gives the
            // binder's own threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a fake printer on a free loopback port and connects the app's binder to it. */
    public static FakePrinter connectedPrinter() throws Exception {
        // Port 0 lets the system pick a free port; getPort returns the one chosen.
        FakePrinter printer = new FakePrinter(0);
        printer.start();
        AtomicBoolean connected = new AtomicBoolean();
        MyApplication.binder.ConnectNetPort("127.0.0.1", printer.getPort(), new TaskCallback() {
            @Override
            public void OnSucceed() {
                connected.set(true);
            }

            // A failed connection leaves connected false, so waitFor fails with a timeout after 5
            // s.
            @Override
            public void OnFailed() {
            }
        });
        waitFor(connected::get);
        return printer;
    }
}
