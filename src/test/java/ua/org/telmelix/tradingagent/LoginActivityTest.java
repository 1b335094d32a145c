/*
 * Robolectric tests of the launcher LoginActivity, with the server started before each test and
 * stopped after it, but without the login that LoggedInTest does. They check that opening the
 * screen starts Welcome. They check that the right password downloads the reference tables and
 * records the login, so the next start goes straight to MainActivity. They also check the messages
 * for an empty password, missing settings and a wrong password.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;
import ua.org.telmelix.tradingagent.spinner.Welcome;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    CompanyServer server;
    /**
     * The Robolectric application, used to read string resources and shared preferences.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = Steps.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherScreenOpensAndStartsWelcome() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.editPassword) instanceof EditText);
        assertTrue(activity.findViewById(R.id.bt_setting).isEnabled());
        // Welcome is the first activity that the login screen starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rightPasswordDownloadsTheListsAndOpensMain() {
        // Settings are entered first so that the login can reach the server.
        Steps.enterSettings();
        LoginActivity login = Steps.logIn(Steps.PASSWORD);

        // The greeting carries the user's full name from the login answer.
        assertEquals("Добро пожаловать, Петренко Олег Иванович", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SQLiteDatabase db = Steps.database();
        // the user as the login answers it: id, name, stock, cashbox, access level
        assertEquals("1|Петренко Олег Иванович|1|3|2", DatabaseUtils.stringForQuery(db,
                "select id || '|' || fullName || '|' || idStock || '|' || idCashbox || '|' || accessLevel from User", null));
        // Row counts of each table filled by the downloads after login; they follow the data the
        // test server returns.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Stock"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Brands"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Prices"));
        assertEquals(9, DatabaseUtils.queryNumEntries(db, "Organization"));
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "Kinds"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "ListGoods"));
        // every good read from its own fields of the 13-field records
        assertEquals("Кефир 2,5% 0,5 л", DatabaseUtils.stringForQuery(db, "select name from Goods where id = 8", null));
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "Goods"));
        assertEquals("ООО \"Молочный край\"", DatabaseUtils.stringForQuery(db, "select name from Organization where id = 1", null));
        // The boolean preference under Rs_SharedBoolKay records the login for later starts.
        assertTrue(context.getSharedPreferences(context.getString(R.string.Rs_SharedKay), 0)
                .getBoolean(context.getString(R.string.Rs_SharedBoolKay), false));
        // One successful login leaves exactly one session on the server.
        assertEquals(1, server.sessions().size());

        // the next start goes straight to the main screen
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the preference set, the login screen finishes at once, starting Welcome first and
        // then MainActivity.
        assertTrue(next.isFinishing());
        assertEquals(Welcome.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOrMissingInputIsRefusedWithItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(context.getString(R.string.Rs_EnterPassword), ShadowToast.getTextOfLatestToast());

        // Without settings the login cannot reach the server, so the connection message shows.
        Steps.logIn("agent");
        assertEquals(context.getString(R.string.Rs_NotConnectInternet), ShadowToast.getTextOfLatestToast());

        Steps.enterSettings();
        // A wrong password keeps the screen open and leaves the server with no session.
        LoginActivity refused = Steps.logIn("wrong");
        assertEquals(context.getString(R.string.Rs_FieldAuth), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertTrue(server.sessions().isEmpty());

        // the same screen takes the right password
        ((EditText) refused.findViewById(R.id.editPassword)).setText(Steps.PASSWORD);
        // checkedPerformClick fails the test if the button cannot take a click, rather than
        // clicking silently.
        shadowOf(refused.<View>findViewById(R.id.bt_login)).checkedPerformClick();
        // The login completes later, so the test waits until the screen finishes.
        Steps.waitFor(refused::isFinishing);
    }
}
