package ua.org.telmelix.tradingagent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

/** Starts the company server stand-in and carries a user's steps that many tests begin with. */
final class Steps {

    static final int PORT = Integer.getInteger("stub.port");
    static final String PASSWORD = "agent+123";

    private Steps() {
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
        ShadowToast.reset();
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return login;
    }

    /** Enters the settings and logs in as the stand-in's user. */
    static void logIn() {
        enterSettings();
        if (!logIn(PASSWORD).isFinishing()) fail(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses the screen's goods button, and on the goods list selects each given kind (spinner
     * position) and presses plus once on the given row (a last kind without a row is only
     * selected); then hands the box back to the screen.
     */
    static void pickGoods(Activity screen, int button, int... kindAndRow) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ListGoodsActivity list = Robolectric.buildActivity(ListGoodsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < kindAndRow.length; i += 2) {
            ((Spinner) list.findViewById(R.id.sp_select_type)).setSelection(kindAndRow[i]);
            ShadowLooper.idleMainLooper();
            if (i + 1 < kindAndRow.length) row(list, kindAndRow[i + 1]).findViewById(R.id.imageButton_plus).performClick();
        }
        list.findViewById(R.id.bt_box).performClick();
        shadowOf(screen).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** A row of the goods list as BoxAdapter makes it. */
    static View row(ListGoodsActivity list, int position) {
        ListView goods = list.findViewById(R.id.listView_Goods);
        return goods.getAdapter().getView(position, null, goods);
    }

    /**
     * Stores a document as ApplicationActivity or ReturnActivity do: two Кефир 1% (row 3, good 3)
     * between Магазин Ромашка (3) and our organization 2; data is its key, "yyyy-MM-dd-HH-mm-ss".
     */
    static void store(String table, String data, String checkSend) {
        boolean isReturn = table.equals("newReturn");
        String goods = "{\"1\":{\"idgood\":\"3\",\"countgood\":\"2\"}}";
        ContentValues row = new ContentValues();
        row.put("idFrom", isReturn ? "3" : "2");
        row.put("idFor", isReturn ? "2" : "3");
        row.put("idPrice", "1");
        row.put("info", "");
        row.put("CheckSend", checkSend);
        row.put("sum", "52.0");
        row.put("arraygoodsandroid", Base64.encodeToString(goods.getBytes(), Base64.NO_WRAP));
        row.put("arraygoodsInfo", goods);
        row.put("data", data);
        row.put(isReturn ? "dataNoTime" : "dateNoTime", data.substring(0, 10));
        if (isReturn) {
            row.put("type", "2");
            row.put("dateReturn", "2026-12-1");
        }
        database().insert(table, null, row);
    }

    /** Puts the session key that the app sends, "expired" for one the server ended; returns the one before. */
    static String sessionKey(String key) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.Rs_SharedKay), 0);
        String before = settings.getString("kayLogin", "");
        settings.edit().putString("kayLogin", key).commit();
        return before;
    }

    static SQLiteDatabase database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "TradingAgent.db", null, 1).getWritableDatabase();
    }

    /** Runs the main looper until the condition holds, as the app's threads and AsyncTasks finish. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
