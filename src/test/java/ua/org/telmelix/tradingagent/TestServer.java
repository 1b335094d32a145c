package ua.org.telmelix.tradingagent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;

/** Starts the company server stand-in and carries a user's steps that many tests begin with. */
final class TestServer {

    static final int PORT = Integer.getInteger("stub.port");
    static final String PASSWORD = "agent123";

    private TestServer() {
    }

    static CompanyServer start() throws IOException {
        return CompanyServer.start(PORT, Paths.get("stubs/server/stubserver/company.txt"));
    }

    /** Enters the server's address in SettingActivity as a user would. */
    static void enterSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.etx_domain)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.etx_port)).setText(String.valueOf(PORT));
        ((EditText) setting.findViewById(R.id.etx_directory)).setText("api");
        setting.findViewById(R.id.bt_saveSetting).performClick();
    }

    /** Types the password on the login screen, presses the button and waits for its message. */
    static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return login;
    }

    /** Enters the settings and logs in as the stand-in's user. */
    static void logIn() {
        enterSettings();
        if (!logIn(PASSWORD).isFinishing()) fail(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the condition holds, as the app's threads and AsyncTasks finish. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
