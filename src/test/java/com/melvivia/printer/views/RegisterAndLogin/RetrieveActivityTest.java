/*
 * Drives the password-reset screen against a local FakeServer, reached as a user reaches it: from
 * the login screen's forgot-password link. setUp starts the server on a free port, seeds one
 * account and repoints the static Config.SERVER at it. tearDown closes the server and puts the
 * saved address back, so a test that swaps in another server leaves nothing behind. The helpers
 * type into fields and click, and newPassword returns the activity the screen started, or null
 * when it started none.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.melvivia.printer.R;
import com.melvivia.printer.views.oss.app.Config;

import fakeserver.FakeServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrieveActivityTest {
    private static final String PHONE = "13800000001";
    /**
     * Read when the test object is built, before setUp overwrites Config.SERVER, so tearDown can
     * restore the address the app started with.
     */
    private final String server = Config.SERVER;
    private FakeServer fakeServer;
    private RetrieveActivity retrieve;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getAddress then reports the address the app
        // must call.
        fakeServer = new FakeServer(0);
        fakeServer.start();
        fakeServer.addUser("alice01", "secret1", PHONE, 1);
        Config.SERVER = fakeServer.getAddress();
        Context app = RuntimeEnvironment.getApplication();
        // Points the static Config.RootFilePath at the parent of the test app's external files
        // directory.
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
        // Label home -> login screen -> its "forgot password" text.
        LoginActivity login = LoginActivityTest.loginScreen();
        login.findViewById(R.id.textView).performClick();
        // The reset screen is built from the exact intent the login screen started, so any extras
        // it put there reach RetrieveActivity.
        retrieve = Robolectric.buildActivity(RetrieveActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        fakeServer.close();
        Config.SERVER = server;
        Glide.tearDown();
    }

    private void type(int id, String text) {
        ((EditText) retrieve.findViewById(id)).setText(text);
    }

    /**
     * With a right code, pressing ResetKey swaps linear2 for linear3, which holds the new-password
     * fields.
     */
    private void enterCode(String code) {
        type(R.id.verifi_retrieve, code);
        retrieve.findViewById(R.id.ResetKey).performClick();
    }

    private Intent newPassword(String password, String confirm) {
        type(R.id.password_reset, password);
        type(R.id.confirm_password_reset, confirm);
        retrieve.findViewById(R.id.confirm_new_password).performClick();
        return shadowOf(retrieve).getNextStartedActivity();
    }

    @Test
    public void resetsThePasswordByPhoneAndTextedCode() throws Exception {
        type(R.id.phone_retrieve, PHONE);
        retrieve.findViewById(R.id.sendVercode).performClick();
        // The code is read back from what the fake server recorded for this phone when sendVercode
        // was pressed.
        enterCode(fakeServer.smsCode(PHONE));
        assertEquals(View.GONE, retrieve.findViewById(R.id.linear2).getVisibility());
        assertEquals(View.VISIBLE, retrieve.findViewById(R.id.linear3).getVisibility());

        Intent next = newPassword("newpass1", "newpass1");
        assertEquals(retrieve.getString(R.string.resetSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The new password now logs in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("alice01");
        ((EditText) login.findViewById(R.id.password)).setText("newpass1");
        login.findViewById(R.id.login).performClick();
        // A successful login leaves the user name in the static Config.USERNAME; it is cleared so
        // later tests start logged out.
        assertEquals("alice01", Config.USERNAME);
        Config.USERNAME = null;
    }

    @Test
    public void eachRuleShowsItsMessage() {
        // No account has this phone number: the server says no, and no code is sent.
        type(R.id.phone_retrieve, "13800000009");
        retrieve.findViewById(R.id.sendVercode).performClick();
        assertEquals(retrieve.getString(R.string.userInvalid), ShadowToast.getTextOfLatestToast());
        // No code is recorded for a number without an account, so smsCode returns null.
        assertNull(fakeServer.smsCode("13800000009"));

        type(R.id.phone_retrieve, PHONE);
        retrieve.findViewById(R.id.sendVercode).performClick();
        enterCode("000000");
        assertEquals(retrieve.getString(R.string.verErr), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, retrieve.findViewById(R.id.linear3).getVisibility());

        enterCode(fakeServer.smsCode(PHONE));
        // Mismatched passwords start no activity, so newPassword returns null and the screen stays
        // on the reset step.
        assertNull(newPassword("newpass1", "newpass2"));
        assertEquals(retrieve.getString(R.string.pwNotSame), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatStopsAnsweringDoesNotFreezeTheScreen() throws Exception {
        // It takes the connection but never answers, and drops it after 10 s.
        ServerSocket silent = new ServerSocket(0);
        // The listening socket completes connections from its backlog but never reads or writes,
        // so a request hangs until this thread closes it 10 000 ms later.
        new Thread(() -> { try { Thread.sleep(10000); silent.close(); } catch (Exception e) { } }).start();
        Config.SERVER = "http://127.0.0.1:" + silent.getLocalPort();
        type(R.id.phone_retrieve, PHONE);
        long start = System.currentTimeMillis();
        retrieve.findViewById(R.id.sendVercode).performClick();
        // Under 8000 ms means the click came back well before the socket closed, so the request
        // did not hold the main thread for the full 10 s.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }
}
