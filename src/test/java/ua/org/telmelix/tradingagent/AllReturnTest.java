/*
 * Robolectric tests of the returns list AllReturn, run with the server and the login that
 * LoggedInTest sets up. Returns are stored with Steps.store under a date key and a send flag, then
 * the list is rebuilt and read through its ListView adapter. The tests cover the placeholder row
 * when there are no returns, filtering by one calendar day, and the context-menu send, edit and
 * delete. They also cover the sync menu item, which sends every unsent return.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;

public class AllReturnTest extends LoggedInTest {

    /**
     * Builds the row view at this position straight from the adapter, with no recycled view, and
     * reads its status text.
     */
    static String status(AllReturn list, int position) {
        ListView rows = list.findViewById(R.id.lv_request);
        return RequestActivityTest.text(rows.getAdapter().getView(position, null, rows), R.id.tx_status);
    }

    @Test
    public void listsTheReturnsAndTheCalendarShowsOneDay() {
        AllReturn list = Robolectric.buildActivity(AllReturn.class).setup().get();
        // With no stored return, the adapter holds a single placeholder string instead of records.
        assertEquals("Нету заявок", ((ListView) list.findViewById(R.id.lv_request)).getAdapter().getItem(0));

        Steps.store("newReturn", "2026-12-10-09-30-00", "YES");
        Steps.store("newReturn", "2026-12-11-10-00-00", "NO");
        // A fresh activity is built so that the list is read again from the two stored rows.
        list = Robolectric.buildActivity(AllReturn.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_request);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Магазин Ромашка", RequestActivityTest.text(rows.getAdapter().getView(0, null, rows), R.id.tx_nameFor));

        // Day 11 keeps only the row keyed 2026-12-11, which was stored as unsent.
        RequestActivityTest.showDay(list, 11);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_request)).getAdapter().getCount());
        assertEquals("Не отправлена", status(list, 0));

        // a day with no returns: the placeholder row has no context menu
        RequestActivityTest.showDay(list, 12);
        assertEquals("Нету заявок", rows.getAdapter().getItem(0));
        assertNull(rows.getOnItemLongClickListener());
    }

    @Test
    public void contextMenuSendsEditsAndDeletesAReturn() {
        Steps.store("newReturn", "2026-12-10-09-30-00", "NO");
        Steps.store("newReturn", "2026-12-11-10-00-00", "YES");
        AllReturn list = Robolectric.buildActivity(AllReturn.class).setup().get();

        // the server's E999 for an ended session is a failed send
        String key = Steps.sessionKey("expired");
        RequestActivityTest.contextItem(list, 0, AllReturn.IDM_SEND);
        assertEquals("Ошибка при отправке", ShadowToast.getTextOfLatestToast());
        Steps.sessionKey(key);
        RequestActivityTest.contextItem(list, 0, AllReturn.IDM_SEND);
        assertEquals("Отправлена", ShadowToast.getTextOfLatestToast());
        assertEquals("Отправлена", status(list, 0));
        CompanyServer.Document document = server.documents().get(0);
        assertEquals("untrade", document.api);
        assertEquals("2", document.type);
        assertEquals(LocalDate.of(2026, 12, 1), document.date);

        // Row 1 was stored as already sent, so sending it again only shows a message.
        RequestActivityTest.contextItem(list, 1, AllReturn.IDM_SEND);
        assertEquals("Заявка уже отправлена", ShadowToast.getTextOfLatestToast());

        RequestActivityTest.contextItem(list, 1, AllReturn.IDM_EDIT);
        // Edit starts InfoReturn and passes the row's date key as the SelectRequest extra.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(InfoReturn.class.getName(), edit.getComponent().getClassName());
        assertEquals("2026-12-11-10-00-00", edit.getStringExtra("SelectRequest"));

        RequestActivityTest.contextItem(list, 0, AllReturn.IDM_DELETE);
        // Deleting row 0 leaves one return in the table and one row in the refreshed list.
        assertEquals(1, DatabaseUtils.queryNumEntries(Steps.database(), "newReturn"));
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_request)).getAdapter().getCount());
    }

    @Test
    public void infoReturnChangesACountAndAddsAGood() {
        Steps.store("newReturn", HistoryRequestTest.KEY, "NO");
        HistoryRequestTest.editAndSave(InfoReturn.class, "newReturn");
    }

    @Test
    public void syncSendsEveryUnsentReturn() {
        Steps.store("newReturn", "2026-12-10-09-30-00", "NO");
        Steps.store("newReturn", "2026-12-11-10-00-00", "NO");
        AllReturn list = Robolectric.buildActivity(AllReturn.class).setup().get();

        shadowOf(list).clickMenuItem(R.id.action_sync);
        // The sync result toast appears only after background work finishes, so the test waits for
        // text starting with Отправлено: before it checks.
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Отправлено:"));
        assertEquals("Отправлено: 2 из 2", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.documents().size());
        assertEquals("untrade", server.documents().get(1).api);
        // Both stored returns were unsent, so the count reads 2 of 2 and no row is left marked NO.
        assertEquals(0, DatabaseUtils.queryNumEntries(Steps.database(), "newReturn", "CheckSend = 'NO'"));
    }
}
