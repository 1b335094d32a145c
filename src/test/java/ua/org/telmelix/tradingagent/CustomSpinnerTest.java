/*
 * Checks that the from-organization spinner of ApplicationActivity, a CustomSpinner, reports a
 * selection of the item that is already selected. Two of our organizations are written straight
 * into the Organization table before the screen opens, so position 0 is id 1. After
 * newRequest.idFrom is cleared, choosing position 0 again must set it back to 1.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.spinner.CustomSpinner;

@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerTest {

    @Test
    public void listenerHearsTheSameItemSelectedAgain() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "TradingAgent.db", null, 1)
                .getWritableDatabase();
        for (int id = 1; id <= 2; id++) {
            ContentValues org = new ContentValues();
            org.put("id", id);
            org.put("name", "Наша " + id);
            org.put("type", "наша");
            org.put("idPrices", 1);
            db.insert("Organization", null, org);
        }
        ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        CustomSpinner spinnerFrom = activity.findViewById(R.id.spinner_from);

        spinnerFrom.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("1", activity.newRequest.idFrom);

        activity.newRequest.idFrom = "";
        // No looper idle is needed here, because for an unchanged item CustomSpinner calls the
        // listener directly inside setSelection.
        spinnerFrom.setSelection(0);
        assertEquals("1", activity.newRequest.idFrom);
    }
}
