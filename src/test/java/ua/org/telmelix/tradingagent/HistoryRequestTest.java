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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryRequestTest extends LoggedInTest {

    static final String KEY = "2026-12-10-09-30-00";

    /** opens the edit screen of the stored document, as the lists' "Изменить" item does */
    static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SelectRequest", KEY);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** saves with nothing changed, then with one more of the first good and a milk added */
    static void editAndSave(Activity edit, String table) {
        ListView goods = edit.findViewById(R.id.lv_history);
        assertEquals("Кефир 1% 1 л количество: 2", goods.getAdapter().getItem(0));
        edit.findViewById(R.id.bt_redaction).performClick();
        assertEquals("Нету изменений", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        goods.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_plus_history).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals("Кефир 1% 1 л количество: 3", ((ListView) edit.findViewById(R.id.lv_history)).getAdapter().getItem(0));
        Steps.pickGoods(edit, R.id.bt_add_history, 1, 0);
        edit.findViewById(R.id.bt_redaction).performClick();

        assertEquals("Обновлено", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        String goodsSent = DatabaseUtils.stringForQuery(Steps.database(),
                "select arraygoodsandroid from " + table, null);
        assertEquals("{\"1\":{\"idgood\":\"3\",\"countgood\":\"3\"},\"2\":{\"idgood\":\"1\",\"countgood\":\"1\"}}",
                new String(Base64.decode(goodsSent, Base64.NO_WRAP)));
        assertEquals("{\"1\":{\"idgood\":\"3\",\"countgood\":\"3\"},\"2\":{\"idgood\":\"1\",\"countgood\":\"1\"}}",
                DatabaseUtils.stringForQuery(Steps.database(), "select arraygoodsInfo from " + table, null));
    }

    @Test
    public void changesACountAndAddsAGood() {
        Steps.store("newRequest", KEY, "NO");
        editAndSave(open(HistoryRequest.class), "newRequest");
    }
}
