/*
 * Exercises the login screen against a FakeServer on a free local port. setUp starts the server
 * with one account, points the static Config.SERVER at it and sets Config.RootFilePath, the root
 * under which the label settings file is kept. tearDown restores the server address, clears the
 * logged-in user and resets Glide. loginScreen is shared with the registration tests: it opens the
 * label home with nobody logged in and follows it to the login screen. Each test then logs in or
 * skips, and checks the intent, the static user fields, the stored user info and the saved
 * settings JSON.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.UserInfoSharedPre;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.oss.app.Config;

import fakeserver.FakeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Captured at construction, before setUp replaces it, so tearDown can put the real address
     * back.
     */
    private final String server = Config.SERVER;
    private FakeServer fakeServer;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports.
        fakeServer = new FakeServer(0);
        fakeServer.start();
        fakeServer.addUser("alice01", "secret1", "13800000001", 0);
        Config.SERVER = fakeServer.getAddress();
        app = RuntimeEnvironment.getApplication();
        // What the launcher sets before its label logo opens the label home.
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
    }

    @After
    public void tearDown() {
        fakeServer.close();
        Config.SERVER = server;
        Config.USERNAME = null;
        // Glide.tearDown drops Glide's static singleton, so the next test's application gets a
        // fresh one.
        Glide.tearDown();
    }

    /** The label home, opened with nobody logged in, sends the user to the login screen first. */
    static LoginActivity loginScreen() {
        LabelMainActivity home = Robolectric.buildActivity(LabelMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class)).setup().get();
        // With no user logged in, the label home finishes itself at once and starts the login
        // screen instead.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private Intent logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Returns null when the login starts no screen, as it does for a refused login.
        return shadowOf(login).getNextStartedActivity();
    }

    private JSONObject savedSettings() throws Exception {
        // The file sits under the root path set in setUp, so this read depends on that step having
        // run.
        return new JSONObject(ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings"));
    }

    @Test
    public void logsInAndReturnsToTheLabelHomeLoggedIn() throws Exception {
        LoginActivity login = loginScreen();
        Intent home = logIn(login, "alice01", "secret1");

        assertEquals(LabelMainActivity.class.getName(), home.getComponent().getClassName());
        // The "login" extra is true here, and the next test shows it is also true when no account
        // is used.
        assertTrue(home.getBooleanExtra("login", false));
        assertTrue(login.isFinishing());
        assertEquals("alice01", Config.USERNAME);
        assertEquals(0, Config.USERTYPE);
        assertEquals("alice01", UserInfoSharedPre.getUserInfo(app).getString("username"));
        JSONObject settings = savedSettings();
        assertTrue(settings.getBoolean("userLogin"));
        // savedLocation reads 1 after a login.
        assertEquals(1, settings.getInt("savedLocation"));
    }

    @Test
    public void goingOnWithoutAnAccountOpensTheLabelHomeLoggedOut() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.notlogin).performClick();

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(LabelMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("login", false));
        assertNull(Config.USERNAME);
        assertFalse(savedSettings().getBoolean("userLogin"));
    }

    @Test
    public void anInvalidNameOrAWrongPasswordIsRefusedWithItsMessage() {
        LoginActivity login = loginScreen();
        // Each refused attempt starts no screen; a badly formed name gives userInvalid, while a
        // valid name with the wrong password gives userWrong.
        assertNull(logIn(login, "1alice", "secret1"));
        assertEquals(login.getString(R.string.userInvalid), ShadowToast.getTextOfLatestToast());

        assertNull(logIn(login, "alice01", "secret2"));
        assertEquals(login.getString(R.string.userWrong), ShadowToast.getTextOfLatestToast());
        // Neither refusal sets the static user name.
        assertNull(Config.USERNAME);
    }
}
