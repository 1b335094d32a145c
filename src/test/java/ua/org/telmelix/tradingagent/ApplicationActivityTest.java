/*
 * Robolectric tests of the new-order screen ApplicationActivity, run against the server that
 * LoggedInTest starts. newOrder fills in the buyer, the note and the goods and checks the running
 * total. The tests then press send or save and read the newRequest table and the documents the
 * server took. They cover a sent order stored as YES, an order kept as NO when the server is
 * stopped or when it is only saved, and refusals for no goods or an unknown buyer.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class ApplicationActivityTest extends LoggedInTest {

    /** a new order for Магазин Ромашка with the goods picked as Steps.pickGoods says */
    ApplicationActivity newOrder(String total, int... kindAndRow) {
        ApplicationActivity order = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ((AutoCompleteTextView) order.findViewById(R.id.search_orgs)).setText("Магазин Ромашка");
        ((EditText) order.findViewById(R.id.etx_info)).setText("до обеда");
        // kindAndRow is passed unchanged to Steps.pickGoods, which does the picking and button
        // pressing on the goods screen.
        Steps.pickGoods(order, R.id.bt_goods, kindAndRow);
        // The total label is checked before the order is returned, so a wrong pick fails here
        // rather than at send time.
        assertEquals("Общая сумма: " + total, ((TextView) order.findViewById(R.id.tx_totalSum)).getText().toString());
        return order;
    }

    String checkSend() {
        // Opens the database by file name and version 1 and reads CheckSend of the first
        // newRequest row; each test stores its order there first.
        SQLiteDatabase db = new DatabaseHelper(context, "TradingAgent.db", null, 1).getReadableDatabase();
        return DatabaseUtils.stringForQuery(db, "select CheckSend from newRequest", null);
    }

    @Test
    public void sentOrderIsTakenByTheServerAndStoredAsSent() {
        // 5 Молоко 3,2% (17.20), 1 Кефир 2,5% (15.80), 2 Сметана (34.90) and 1 Масло (62.50):
        // 234.10, with the box pressed under Йогурт
        ApplicationActivity order = newOrder("234.1", 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 2, 0, 2, 0, 5, 0, 3);
        ListView lines = order.findViewById(R.id.listView_select_goods);
        assertEquals(4, lines.getAdapter().getCount());
        assertEquals("Кефир 2,5% 0,5 л , Количество: 1, Цена: 15.8", lines.getAdapter().getItem(1));
        order.findViewById(R.id.bt_sendRequest).performClick();

        assertEquals(context.getString(R.string.Rs_Complete_SEND), ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals("YES", checkSend());
        assertEquals("234.1", DatabaseUtils.stringForQuery(Steps.database(), "select sum from newRequest", null));
        CompanyServer.Document document = server.documents().get(0);
        assertEquals("trade", document.api);
        assertEquals("2", document.ourOrg);
        assertEquals("3", document.buyer);
        assertEquals("до обеда", document.info);
        // The server receives goods as good id mapped to count: ids 2, 8, 4 and 7 for the four
        // lines picked above.
        assertEquals(Map.of("2", 5, "8", 1, "4", 2, "7", 1), document.goods);
        // The server's sum prints with two decimals, 234.10, while the sum column stored on the
        // device reads 234.1.
        assertEquals("234.10", document.sum.toString());
    }

    @Test
    public void orderIsStoredUnsentWhenTheServerIsAwayOrOnSave() {
        // With the server stopped the send fails. The order is kept with CheckSend NO, the error
        // toast shows, and the screen still closes.
        server.stop();
        // offline the goods screen lists the milk of the buyer's price list
        ApplicationActivity order = newOrder("28.5", 0, 0);
        order.findViewById(R.id.bt_sendRequest).performClick();
        assertEquals(context.getString(R.string.Rs_NoSend_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals("NO", checkSend());

        order = newOrder("28.5", 0, 0);
        // from our third organization, whose id is 9
        ((Spinner) order.findViewById(R.id.spinner_from)).setSelection(2);
        ShadowLooper.idleMainLooper();
        order.findViewById(R.id.bt_saveRequest).performClick();
        assertTrue(order.isFinishing());
        SQLiteDatabase db = new DatabaseHelper(context, "TradingAgent.db", null, 1).getReadableDatabase();
        // Both orders, the failed send and the plain save, are stored unsent for buyer 3 at 28.5;
        // only the second has idFrom 9.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "newRequest", "CheckSend = 'NO' and sum = '28.5' and idFor = '3'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "newRequest", "idFrom = '9'"));
    }

    @Test
    public void noGoodsOrUnknownBuyerIsRefusedWithItsMessage() {
        ApplicationActivity order = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // Sending with no goods picked is refused before the buyer is looked at.
        order.findViewById(R.id.bt_sendRequest).performClick();
        assertEquals(context.getString(R.string.Rs_SelectGoods), ShadowToast.getTextOfLatestToast());

        ((AutoCompleteTextView) order.findViewById(R.id.search_orgs)).setText("Магазин");
        order.findViewById(R.id.bt_goods).performClick();
        assertEquals(context.getString(R.string.Rs_SelectCompany), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Нету такой компании"));
        assertFalse(order.isFinishing());
        assertTrue(server.documents().isEmpty());
    }
}
