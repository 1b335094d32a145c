package ua.org.telmelix.tradingagent;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CompanyServer;

/** Each test starts with the company server stand-in running and the user logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoggedInTest {

    CompanyServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        server = Steps.start();
        Steps.logIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
