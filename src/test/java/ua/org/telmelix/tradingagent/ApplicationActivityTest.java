package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class ApplicationActivityTest extends LoggedInTest {

    /** a new order for Магазин Ромашка with the goods picked as Steps.pickGoods says */
    ApplicationActivity newOrder(String total, int... kindAndRow) {
        ApplicationActivity order = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ((AutoCompleteTextView) order.findViewById(R.id.search_orgs)).setText("Магазин Ромашка");
        ((EditText) order.findViewById(R.id.etx_info)).setText("до обеда");
        Steps.pickGoods(order, R.id.bt_goods, kindAndRow);
        assertEquals("Общая сумма: " + total, ((TextView) order.findViewById(R.id.tx_totalSum)).getText().toString());
        return order;
    }

    String checkSend() {
        SQLiteDatabase db = new DatabaseHelper(context, "TradingAgent.db", null, 1).getReadableDatabase();
        return DatabaseUtils.stringForQuery(db, "select CheckSend from newRequest", null);
    }

    @Test
    public void sentOrderIsTakenByTheServerAndStoredAsSent() {
        // one Кефир 1% (26.00) and one Молоко 2,5% (28.50)
        ApplicationActivity order = newOrder("54.5", 0, 0, 1, 0);
        order.findViewById(R.id.bt_sendRequest).performClick();

        assertEquals(context.getString(R.string.Rs_Complete_SEND), ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals("YES", checkSend());
        CompanyServer.Document document = server.documents().get(0);
        assertEquals("trade", document.api);
        assertEquals("2", document.ourOrg);
        assertEquals("3", document.buyer);
        assertEquals("до обеда", document.info);
        assertEquals(Map.of("3", 1, "1", 1), document.goods);
        assertEquals("54.50", document.sum.toString());
    }

    @Test
    public void orderIsStoredUnsentWhenTheServerIsAwayOrOnSave() {
        server.stop();
        // offline the goods screen lists the milk of the buyer's price list
        ApplicationActivity order = newOrder("28.5", 0, 0);
        order.findViewById(R.id.bt_sendRequest).performClick();
        assertEquals(context.getString(R.string.Rs_NoSend_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals("NO", checkSend());

        order = newOrder("28.5", 0, 0);
        order.findViewById(R.id.bt_saveRequest).performClick();
        assertTrue(order.isFinishing());
        SQLiteDatabase db = new DatabaseHelper(context, "TradingAgent.db", null, 1).getReadableDatabase();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "newRequest", "CheckSend = 'NO' and sum = '28.5' and idFor = '3'"));
    }

    @Test
    public void noGoodsOrUnknownBuyerIsRefusedWithItsMessage() {
        ApplicationActivity order = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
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
