/*
 * Tests ReturnActivity, where a goods return is made. The screen opens with a date dialog that
 * keeps coming back until a date is picked; then the type, our organization, the buyer and the
 * goods are chosen, and the return is sent or saved. newReturn fills the common fields and hands
 * goods selection to Steps.pickGoods. Results are checked both in the document the server received
 * and in the local newReturn table.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;

public class ReturnActivityTest extends LoggedInTest {

    /**
     * a new return of Супермаркет Колос (price list 2) to our organization 1, type "Ошибка заявки",
     * dated 5 Dec, with the goods picked as Steps.pickGoods says
     */
    ReturnActivity newReturn(int... kindAndRow) {
        ReturnActivity screen = Robolectric.buildActivity(ReturnActivity.class).setup().get();
        // The screen shows this date dialog during setup; updating it and pressing OK supplies the
        // return date.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ((Spinner) screen.findViewById(R.id.sp_type)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinner_for)).setSelection(0);
        // Idling lets the spinner selection callbacks run before the buyer is typed.
        ShadowLooper.idleMainLooper();
        ((AutoCompleteTextView) screen.findViewById(R.id.search_orgs)).setText("Супермаркет Колос");
        // Called with no arguments, no goods screen opens and the return stays empty.
        if (kindAndRow.length > 0) Steps.pickGoods(screen, R.id.bt_goods, kindAndRow);
        return screen;
    }

    @Test
    public void theDateIsAskedUntilPicked() {
        Robolectric.buildActivity(ReturnActivity.class).setup();
        // Cancelling without a date brings a toast and a shown dialog again.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("Введите дату", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sentReturnIsTakenWithItsTypeAndDateAndStoredAsSent() {
        // 3 Йогурт at 19.05
        ReturnActivity screen = newReturn(3, 0, 3, 0, 3, 0);
        // to our third organization, whose id is 9
        ((Spinner) screen.findViewById(R.id.spinner_for)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // 57.15 is 3 × 19.05, the count times this buyer's unit price.
        assertEquals("Йогурт \"Клубника\" 300 г , Количество: 3, Цена: 57.15",
                ((ListView) screen.findViewById(R.id.listView_select_goods)).getAdapter().getItem(0));
        screen.findViewById(R.id.bt_sendRequest).performClick();

        assertTrue(screen.isFinishing());
        CompanyServer.Document document = server.documents().get(0);
        assertEquals("untrade", document.api);
        assertEquals("5", document.buyer);
        assertEquals("9", document.ourOrg);
        // Type spinner position 1 is sent as type "2", and the local row below keeps the same
        // value.
        assertEquals("2", document.type);
        assertEquals(LocalDate.of(2026, 12, 5), document.date);
        // The goods are sent as a map from good id to count.
        assertEquals(Map.of("13", 3), document.goods);
        Cursor row = Steps.database().query("newReturn", new String[]{"CheckSend", "type", "dateReturn", "sum"},
                null, null, null, null, null);
        row.moveToFirst();
        assertEquals("YES", row.getString(0));
        assertEquals("2", row.getString(1));
        // The stored date has no zero padding on the day.
        assertEquals("2026-12-5", row.getString(2));
        assertEquals("57.15", row.getString(3));
    }

    @Test
    public void savedOrNotSentReturnIsStoredUnsent() {
        // Сметана at 30.90 and Йогурт at 19.05
        ReturnActivity screen = newReturn(2, 0, 3, 0);
        screen.findViewById(R.id.bt_saveRequest).performClick();
        assertEquals(context.getString(R.string.Rs_SaveApplication), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // With the server stopped, the send fails and the return is kept unsent, like a saved one.
        server.stop();
        screen = newReturn();
        screen.findViewById(R.id.bt_sendRequest).performClick();
        // Sending without goods only shows a toast, and the screen stays open.
        assertEquals(context.getString(R.string.Rs_SelectGoods), ShadowToast.getTextOfLatestToast());
        Steps.pickGoods(screen, R.id.bt_goods, 0, 0);
        screen.findViewById(R.id.bt_sendRequest).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(Steps.database(), "newReturn",
                "CheckSend = 'NO' and type = '2' and dateReturn = '2026-12-5'"));
        // 49.95 is 30.90 + 19.05, the sum of the saved return; the second return has a different
        // sum.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(Steps.database(), "newReturn", "sum = '49.95'"));
    }
}
