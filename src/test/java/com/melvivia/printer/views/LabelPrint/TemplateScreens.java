package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.forgetFileProviderRoots;
import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import adapter.MyListAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melvivia.printer.R;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.oss.app.Config;

import fakeserver.FakeServer;
import fakestorage.FakeStorage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** What the template tests share: the server and storage stand-ins, and the label home's templates tab. */
final class TemplateScreens {
    /**
     * The configured addresses are kept so that stop() can restore them for later tests.
     */
    private static final String SERVER = Config.SERVER;
    private static final String STORAGE = Config.STORAGE;
    static FakeServer server;
    static FakeStorage storage;

    /** Starts the stand-ins on free loopback ports and points the app at them; nobody signed in. */
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress() then reports the one bound.
        server = new FakeServer(0);
        server.start();
        storage = new FakeStorage(0);
        storage.start();
        // Set after start(), since the address includes the port picked there.
        Config.SERVER = server.getAddress();
        Config.STORAGE = storage.getAddress();
        // As the launcher sets it: the app's folder on the external storage.
        Config.RootFilePath = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()).getPath();
        Config.USERNAME = null;
        Config.USERTYPE = 1;
        // Drops file provider roots cached by an earlier test, so the next lookup uses this test's
        // folders.
        forgetFileProviderRoots();
    }

    static void stop() {
        // Glide is a process-wide singleton. Tearing it down keeps its state out of the next test.
        Glide.tearDown();
        server.close();
        storage.close();
        // Restored so that later tests which never call start() see the configured addresses.
        Config.SERVER = SERVER;
        Config.STORAGE = STORAGE;
        Config.USERNAME = null;
    }

    /**
     * The label home as LoginActivity opens it (signed in or not), turned to its templates tab once the
     * pages, which start in the background, have listed (a page that resumes meanwhile lists again).
     */
    static LabelMainActivity templatesTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class).putExtra("login", true);
        LabelMainActivity home = Robolectric.buildActivity(LabelMainActivity.class, intent).setup().get();
        // Idling first lets the pages queue their background listings before listed() queues its
        // marker behind them.
        shadowOf(Looper.getMainLooper()).idle();
        listed();
        ((ViewGroup) home.findViewById(R.id.alphaIndicator)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Waits for the listings asked of Android's serial AsyncTask queue so far, and shows them. */
    static void listed() {
        CountDownLatch listed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order. This countdown therefore runs
        // only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(listed::countDown);
        waitFor(() -> listed.getCount() == 0);
        // Delivers the results those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The templates tab's page of this class. */
    static <T extends Fragment> T page(LabelMainActivity home, Class<T> type) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof LabelTemplateFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return type.cast(page);
                    }
                }
            }
        }
        // Fails the test when no page of this class is among the templates tab's children.
        throw new AssertionError(type + " not shown");
    }

    static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.list_app);
    }

    /** The row shown for this position (the tests' screen is tall enough for their lists). */
    static View row(ListView list, int position) {
        // Up to the next frame, which lays the list out again after its data changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt counts from the first visible row. For example, position 5 with row 2 first
        // visible is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row. */
    static void click(ListView list, int position) {
        // The position is passed as the row id too.
        list.performItemClick(row(list, position), position, position);
    }

    /** The name the row shows, once it shows its own label's (loaded in the background). */
    static String name(ListView list, int position) {
        MyListAdapter<?> adapter = (MyListAdapter<?>) list.getAdapter();
        // The adapter's title can change before the row is redrawn, so the test waits until both
        // agree.
        waitFor(() -> adapter.getTitle(position) != null && adapter.getTitle(position)
                .contentEquals(((TextView) row(list, position).findViewById(R.id.txt_aname)).getText()));
        return adapter.getTitle(position);
    }

    /** The size line of the editor that the row's tap opens, which shows the label it loaded. */
    static String openedSize(Intent open) {
        LabelPrintActivity editor = Robolectric.buildActivity(LabelPrintActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) editor.findViewById(R.id.textView)).getText().toString();
    }

    /** Taps a button of the top bar or of a tab bar (its index-th child). */
    static void tap(LabelMainActivity home, int bar, int index) {
        ((ViewGroup) home.findViewById(bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the page shown (its top bar's left button, the typed name, OK). */
    static void search(LabelMainActivity home, String text) {
        tap(home, R.id.topbar_LabelTemplate, 0);
        ((EditText) home.findViewById(R.id.input_content)).setText(text);
        home.findViewById(R.id.label_input_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The label shared under this code, as a scan asks the server for it; null when there is none. */
    static String shared(String code) {
        try {
            JSONObject reply = new HttpPost().queryFromTable(Config.SERVER + "/PrinterServer/ShareLabelTemp.php",
                    new JSONObject().put("labelFileName", code).put("labelContent", "").put("operation", "0"));
            // Any reply code other than "OK" means nothing is shared under the code.
            return reply.optString("code").equals("OK") ? reply.getString("message") : null;
        } catch (Exception e) {
            // Wrapped so that callers need not declare the checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A 50*30 label with no elements, as the editor saves it. */
    static String label(String name) {
        // The name is placed into the JSON unescaped, so it must contain no quote or backslash.
        return "{\"labelName\":\"" + name + "\",\"labelWidth\":50,\"labelHeight\":30,\"labelVersion\":\"23\",\"controllerArray\":[]}";
    }

    private TemplateScreens() {
    }
}
