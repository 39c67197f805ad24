/*
 * Runs registration against a FakeServer. setUp starts the server with one existing account,
 * points Config at it, and reaches RegisterActivity the way a user does: through the label home,
 * the login screen and its register button. sendCode types the fixed phone number, asks for a code
 * and reads back the code the fake server recorded for that number. submit fills the four fields,
 * presses register and returns the intent started, or null when the registration is refused. Tests
 * then check the toast that names the outcome.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
public class RegisterActivityTest {
    private static final String PHONE = "13800000002";
    /**
     * Saved before setUp changes the static address, so tearDown can restore it; the last test
     * overwrites it again with the silent socket's address.
     */
    private final String server = Config.SERVER;
    private FakeServer fakeServer;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        fakeServer = new FakeServer(0);
        fakeServer.start();
        fakeServer.addUser("alice01", "secret1", "13800000001", 1);
        Config.SERVER = fakeServer.getAddress();
        Context app = RuntimeEnvironment.getApplication();
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
        // Label home -> login screen -> its "register" button.
        LoginActivity login = LoginActivityTest.loginScreen();
        login.findViewById(R.id.register).performClick();
        register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        fakeServer.close();
        Config.SERVER = server;
        Glide.tearDown();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private String sendCode() {
        type(R.id.phone_num_reg, PHONE);
        register.findViewById(R.id.sendVercode).performClick();
        // Null if the server got no code request for that number, which the rule test relies on.
        return fakeServer.smsCode(PHONE);
    }

    private Intent submit(String name, String password, String confirm, String code) {
        type(R.id.account_register, name);
        type(R.id.password_register, password);
        type(R.id.confirm_password, confirm);
        type(R.id.verifi_code, code);
        register.findViewById(R.id.register).performClick();
        return shadowOf(register).getNextStartedActivity();
    }

    @Test
    public void registersWithTheTextedCodeAndGoesToLogin() {
        String code = sendCode();
        // The texted code has six characters.
        assertEquals(6, code.length());
        // The button counts down and cannot be pressed again meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(register.findViewById(R.id.sendVercode).isClickable());

        Intent next = submit("bob_smith", "secret2", "secret2", code);
        assertEquals(register.getString(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachRuleShowsItsMessage() {
        type(R.id.phone_num_reg, "12345");
        register.findViewById(R.id.sendVercode).performClick();
        assertEquals(register.getString(R.string.phoneInvalid), ShadowToast.getTextOfLatestToast());
        // An invalid phone number is refused before any request, so the server holds no code for
        // it.
        assertNull(fakeServer.smsCode("12345"));

        String code = sendCode();
        // The checks come in turn: the name rule, matching passwords, the code, then the server.
        // Each refusal starts no screen, so submit returns null.
        assertNull(submit("bob", "secret2", "secret2", code));
        assertEquals(register.getString(R.string.userInvalid), ShadowToast.getTextOfLatestToast());
        assertNull(submit("bob_smith", "secret2", "secret3", code));
        assertEquals(register.getString(R.string.pwNotSame), ShadowToast.getTextOfLatestToast());
        // Any code other than the one texted gives verErr.
        assertNull(submit("bob_smith", "secret2", "secret2", "000000"));
        assertEquals(register.getString(R.string.verErr), ShadowToast.getTextOfLatestToast());
        // The server says no: the name is taken.
        assertNull(submit("alice01", "secret2", "secret2", code));
        // Only the server can know the name is taken, so this refusal comes back as registerFail.
        assertEquals(register.getString(R.string.registerFail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerThatStopsAnsweringDoesNotFreezeTheScreen() throws Exception {
        // It takes the connection but never answers, and drops it after 10 s.
        ServerSocket silent = new ServerSocket(0);
        // The thread closes the socket after 10 s so the port does not stay open; the catch
        // ignores an interrupted sleep or a failing close.
        new Thread(() -> { try { Thread.sleep(10000); silent.close(); } catch (Exception e) { } }).start();
        // accept is never called, but the system backlog still completes the TCP handshake, so the
        // request hangs waiting for a reply.
        Config.SERVER = "http://127.0.0.1:" + silent.getLocalPort();
        long start = System.currentTimeMillis();
        sendCode();
        // sendCode must return within 8 s, well before the socket closes at 10 s, so the screen is
        // not waiting on that close.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }
}
