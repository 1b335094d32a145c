/*
 * Tests the order-edit screen HistoryRequest through editAndSave, which AllReturnTest also uses
 * for InfoReturn, so both screens must keep the same view ids and behaviour. A document is stored
 * under KEY and opened as the lists' edit item opens it. Its goods are changed through the goods
 * list and through the count dialog. After each save the Base64 goods column is decoded and
 * compared with the expected JSON.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryRequestTest extends LoggedInTest {

    /**
     * Date key under which Steps.store saves the document; the edit screen finds the document by
     * it through SelectRequest.
     */
    static final String KEY = "2026-12-10-09-30-00";

    /** opens the edit screen of the stored document, as the lists' "Изменить" item does */
    static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SelectRequest", KEY);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String goods(String table, String column) {
        // Reads one column from the first row of the table; the tests store only one document
        // there.
        return DatabaseUtils.stringForQuery(Steps.database(), "select " + column + " from " + table, null);
    }

    /**
     * Saves with nothing changed, then with one more of the listed Кефир 1% added through the goods
     * list; opened again, raises that count in the dialog, adds a milk and saves.
     */
    static void editAndSave(Class<? extends Activity> screen, String table) {
        Activity edit = open(screen);
        ListView goods = edit.findViewById(R.id.lv_history);
        assertEquals("Кефир 1% 1 л количество: 2", goods.getAdapter().getItem(0));
        edit.findViewById(R.id.bt_redaction).performClick();
        // Saving with no change only shows a message and keeps the screen open.
        assertEquals("Нету изменений", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Picking Кефир 1% again in the goods list raises the listed count, 2 + 1 = 3, instead of
        // adding a second line.
        Steps.pickGoods(edit, R.id.bt_add_history, 1, 0);
        assertEquals("Кефир 1% 1 л количество: 3", ((ListView) edit.findViewById(R.id.lv_history)).getAdapter().getItem(0));
        edit.findViewById(R.id.bt_redaction).performClick();
        assertEquals("Обновлено", ShadowToast.getTextOfLatestToast());
        // Stored goods are Base64 of JSON keyed by line number, each line holding a good id and a
        // count; good 3 now has count 3.
        assertEquals("{\"1\":{\"idgood\":\"3\",\"countgood\":\"3\"}}",
                new String(Base64.decode(goods(table, "arraygoodsandroid"), Base64.NO_WRAP)));

        edit = open(screen);
        ((ListView) edit.findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Выберите количество", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        // One press of plus in the count dialog takes the count from 3 to 4.
        dialog.findViewById(R.id.bt_plus_history).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals("Кефир 1% 1 л количество: 4", ((ListView) edit.findViewById(R.id.lv_history)).getAdapter().getItem(0));
        Steps.pickGoods(edit, R.id.bt_add_history, 0, 0);
        edit.findViewById(R.id.bt_redaction).performClick();

        assertEquals("Обновлено", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        String saved = "{\"1\":{\"idgood\":\"3\",\"countgood\":\"4\"},\"2\":{\"idgood\":\"1\",\"countgood\":\"1\"}}";
        assertEquals(saved, new String(Base64.decode(goods(table, "arraygoodsandroid"), Base64.NO_WRAP)));
        // The arraygoodsInfo column holds the same JSON as plain text.
        assertEquals(saved, goods(table, "arraygoodsInfo"));
    }

    @Test
    public void changesACountAndAddsAGood() {
        Steps.store("newRequest", KEY, "NO");
        editAndSave(HistoryRequest.class, "newRequest");
    }
}
