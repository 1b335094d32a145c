/*
 * Exercises RequestActivity's order list over rows written straight into the local newRequest
 * table by Steps.store. The tests cover the placeholder shown when there are no orders, the row
 * contents shown through CustomAdapter, and narrowing the list to one day through the calendar
 * menu. They also cover the long-press context menu's send, edit and delete, and the sync menu
 * that sends every unsent order. The helpers text, contextItem and showDay repeat the UI steps;
 * sends go to the server from LoggedInTest, whose received documents are checked.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.org.telmelix.tradingagent.adapter.CustomAdapter;

public class RequestActivityTest extends LoggedInTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the long press on a row, then the context menu's item */
    static void contextItem(Activity list, int position, int item) {
        ListView rows = list.findViewById(R.id.lv_request);
        // The long press has to come before onContextItemSelected so that the activity knows which
        // row the menu item applies to. The view passed is null, so the listener must not depend
        // on it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        list.onContextItemSelected(new RoboMenuItem(item));
    }

    /** the calendar menu item, then a day of December 2026 */
    static void showDay(Activity list, int day) {
        shadowOf(list).clickMenuItem(R.id.action_calendar);
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 11 is the twelfth month.
        calendar.updateDate(2026, 11, day);
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback that reloads the list for the chosen day.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheOrdersAndTheCalendarShowsOneDay() {
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_request);
        // With no stored orders, the adapter holds a plain string placeholder instead of a
        // CustomAdapter.
        assertEquals("Нету заявок", rows.getAdapter().getItem(0));

        Steps.store("newRequest", "2026-12-10-09-30-00", "YES");
        Steps.store("newRequest", "2026-12-11-10-00-00", "NO");
        // A new activity is built after storing, so its setup reads the two rows just written.
        list = Robolectric.buildActivity(RequestActivity.class).setup().get();
        rows = list.findViewById(R.id.lv_request);
        assertTrue(rows.getAdapter() instanceof CustomAdapter);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Магазин Ромашка", text(row, R.id.tx_nameFor));
        // "52.0" is the fixed sum that Steps.store writes into every row.
        assertEquals("Сумма: 52.0", text(row, R.id.tx_summ));
        assertEquals("2026-12-10-09-30-00", text(row, R.id.tx_date));
        // The status text follows CheckSend: the first stored row has YES.
        assertEquals("Отправлена", text(row, R.id.tx_status));

        showDay(list, 11);
        rows = list.findViewById(R.id.lv_request);
        // Only the order whose key falls on the picked day is left, and it is the one stored with
        // NO.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Не отправлена", text(rows.getAdapter().getView(0, null, rows), R.id.tx_status));

        // a day with no orders: the placeholder row has no context menu
        showDay(list, 12);
        assertEquals("Нету заявок", rows.getAdapter().getItem(0));
        // The placeholder row gets no long-click listener, so it never opens a context menu.
        assertNull(rows.getOnItemLongClickListener());
    }

    @Test
    public void contextMenuSendsEditsAndDeletesAnOrder() {
        Steps.store("newRequest", "2026-12-10-09-30-00", "NO");
        Steps.store("newRequest", "2026-12-11-10-00-00", "YES");
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class).setup().get();

        // the server's E999 for an ended session is a failed send
        String key = Steps.sessionKey("expired");
        contextItem(list, 0, RequestActivity.IDM_SEND);
        assertEquals("Ошибка при отправке", ShadowToast.getTextOfLatestToast());
        Steps.sessionKey(key);
        contextItem(list, 0, RequestActivity.IDM_SEND);
        assertEquals("Отправлена", ShadowToast.getTextOfLatestToast());
        // "3" is the idFor that Steps.store writes for orders; the server received it as the
        // buyer.
        assertEquals("3", server.documents().get(0).buyer);
        ListView rows = list.findViewById(R.id.lv_request);
        // A successful send changes the row's status in the list as well.
        assertEquals("Отправлена", text(rows.getAdapter().getView(0, null, rows), R.id.tx_status));

        contextItem(list, 1, RequestActivity.IDM_SEND);
        assertEquals("Заявка уже отправлена", ShadowToast.getTextOfLatestToast());
        // Position 1 was stored as already sent, so it is refused and the server still holds one
        // document.
        assertEquals(1, server.documents().size());

        contextItem(list, 1, RequestActivity.IDM_EDIT);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(HistoryRequest.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the order's data column, its key, as the SelectRequest extra.
        assertEquals("2026-12-11-10-00-00", edit.getStringExtra("SelectRequest"));

        contextItem(list, 0, RequestActivity.IDM_DELETE);
        // Deleting position 0 leaves one row in the table, and the list below shrinks with it.
        assertEquals(1, DatabaseUtils.queryNumEntries(Steps.database(), "newRequest"));
        rows = list.findViewById(R.id.lv_request);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void syncSendsEveryUnsentOrder() {
        Steps.store("newRequest", "2026-12-10-09-30-00", "NO");
        Steps.store("newRequest", "2026-12-11-10-00-00", "NO");
        Steps.store("newRequest", "2026-12-12-10-00-00", "YES");
        RequestActivity list = Robolectric.buildActivity(RequestActivity.class).setup().get();

        shadowOf(list).clickMenuItem(R.id.action_sync);
        // Sync runs in the background, so the test waits for the toast's prefix before checking
        // its full text.
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Отправлено:"));
        // "2 из 2" counts the two rows stored with NO; the third was already YES and is not sent
        // again.
        assertEquals("Отправлено: 2 из 2", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.documents().size());
        assertEquals(0, DatabaseUtils.queryNumEntries(Steps.database(), "newRequest", "CheckSend = 'NO'"));
    }
}
