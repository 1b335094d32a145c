/*
 * Drives MainActivity under Robolectric, with the login done beforehand by LoggedInTest, which
 * also supplies context and server. It checks the user name in the header, checks that each drawer
 * item starts its own screen, and checks that the exit dialog ends the process only after the
 * server holds no sessions and the local preferences flag and database file are gone. It also
 * checks that a stored session key the server doesn't hold leads to a password dialog whose answer
 * stores a fresh key.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends LoggedInTest {

    /**
     * This is a field initializer, so it runs after the LoggedInTest constructor and can use the
     * inherited context; it opens the same preferences file the app uses, named by the string
     * resource.
     */
    SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.Rs_SharedKay), 0);

    @Test
    public void showsTheUserAndTheDrawerOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Петренко Олег Иванович", ((TextView) main.findViewById(R.id.tx_NameUser)).getText().toString());

        NavigationView navigation = main.findViewById(R.id.nav_view);
        // These two arrays are parallel: the item at index i must start the class at index i, so a
        // new drawer entry means extending both in the same order.
        int[] items = {R.id.nav_request, R.id.nav_return, R.id.nav_statistic, R.id.nav_setting};
        Class<?>[] screens = {RequestActivity.class, AllReturn.class, StatisticActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the started intents one at a time, so each pass
            // consumes the start caused by its own item.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exitLogsOutDeletesTheDataAndEndsTheProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_ExitMain).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // System.exit would stop the test JVM, so the replacement manager allows every permission
        // (which also lets it be replaced again in finally) and turns an exit into a
        // SecurityException.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The message is built at the moment of exit, so it records how many sessions the
                // server still had when the app tried to end.
                throw new SecurityException("exit " + status + ", sessions " + server.sessions().size());
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the work the positive button posted, which is what reaches the exit.
            ShadowLooper.idleMainLooper();
            fail("the process goes on");
        } catch (SecurityException exit) {
            // Status 0 with 0 sessions shows that the logout reached the server before the process
            // ended.
            assertEquals("exit 0, sessions 0", exit.getMessage());
        } finally {
            // Restoring in finally keeps the override from reaching later tests in the same JVM.
            System.setSecurityManager(previous);
        }
        // The default is true, so this passes only if the flag was written as false, not merely if
        // it is missing.
        assertFalse(sp.getBoolean(context.getString(R.string.Rs_SharedBoolKay), true));
        assertFalse(context.getDatabasePath("TradingAgent.db").exists());
    }

    @Test
    public void staleSessionAsksThePasswordAndStoresTheNewKey() {
        // This replaces the stored key with one the server never issued, so the statistic request
        // cannot use the session from the login.
        sp.edit().putString("kayLogin", "stale").apply();
        StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        statistic.findViewById(R.id.fab).performClick();
        Steps.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Введите пароль", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_pass)).setText(Steps.PASSWORD);
        dialog.findViewById(R.id.dialog_ok).performClick();
        Steps.waitFor(() -> server.sessions().contains(sp.getString("kayLogin", "")));
        // The earlier login session is still held alongside the new one, which makes two.
        assertTrue(server.sessions().size() == 2);
    }
}
