/*
 * Tests the goods picker ListGoodsActivity as the order screen opens it for buyer 3 with price
 * list 1. Online, the kind spinner lists the buyer's goods for each kind along with counts from
 * that buyer's earlier order. The plus and minus buttons and the count field set each good's count
 * and sum, and the box button returns the picked goods. Offline, the kinds and goods come from the
 * database. With a session the server has ended, the box button still answers.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.org.telmelix.tradingagent.data.Good;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class ListGoodsActivityTest extends LoggedInTest {

    /** the goods screen as ApplicationActivity opens it for buyer 3 (price list 1) */
    ListGoodsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListGoodsActivity.class)
                .putExtra("arrayOrgsInfo", new String[]{"1", null, "3", "2"});
        ListGoodsActivity list = Robolectric.buildActivity(ListGoodsActivity.class, intent).setup().get();
        // Idling the main looper lets the first kind's goods load before the test reads them.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void onlineKindsListTheBuyersGoodsWithEarlierCountsAndTheBoxReturnsThem() {
        ContentValues earlier = new ContentValues();
        earlier.put("idFor", "3");
        // An earlier order of buyer 3 with 4 of good 3 is stored, so that good shows 4 as its
        // previous count.
        earlier.put("arraygoodsandroid", Base64.encodeToString(
                "{\"1\":{\"idgood\":\"3\",\"countgood\":\"4\"}}".getBytes(), Base64.NO_WRAP));
        new DatabaseHelper(RuntimeEnvironment.getApplication(), "TradingAgent.db", null, 1)
                .getWritableDatabase().insert("newRequest", null, earlier);

        ListGoodsActivity list = open();
        Spinner kinds = list.findViewById(R.id.sp_select_type);
        // Six kinds plus a final Все item give seven spinner entries.
        assertEquals(7, kinds.getCount());
        assertEquals("Молоко", kinds.getItemAtPosition(0));
        assertEquals("Кефир", kinds.getItemAtPosition(1));
        assertEquals("Все", kinds.getItemAtPosition(6));
        assertEquals(2, list.products.size());
        assertEquals("Молоко 2,5% 1 л", list.products.get(0).name);
        // One Молоко 2,5% is picked here; it comes back as the first entry of the box result.
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();

        kinds.setSelection(1);
        ShadowLooper.idleMainLooper();
        Good kefir = list.products.get(0);
        assertEquals("Кефир 1% 1 л", kefir.name);
        assertEquals("4", kefir.previousCount);
        assertNull(list.products.get(1).previousCount);
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_dav).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        // Plus, plus, minus, plus leaves Кефир 1% at 2, and 2 × 26.00 gives a sum of 52.0.
        assertEquals("2", kefir.selectCount);
        assertEquals("52.0", kefir.sum);
        // in double 3 × 15.80 is 47.400000000000006 and 6 × 15.80 is 94.80000000000001
        for (int i = 0; i < 3; i++) Steps.row(list, 1).findViewById(R.id.imageButton_plus).performClick();
        // 3 × 15.80 shows as 47.4, so the sum is rounded rather than printed as the raw double.
        assertEquals("47.4", list.products.get(1).sum);
        Steps.row(list, 1).findViewById(R.id.imageButton_plus).performClick();
        Steps.row(list, 1).findViewById(R.id.imageButton_dav).performClick();
        // Plus and then minus return the count to 3 and the sum to 47.4.
        assertEquals("47.4", list.products.get(1).sum);
        ((EditText) Steps.row(list, 1).findViewById(R.id.etx_countGoods)).setText("6");
        assertEquals("6", list.products.get(1).selectCount);
        assertEquals("94.8", list.products.get(1).sum);

        // the connection drops: the next kind comes from the database; the box is pressed there
        // with nothing picked on it
        server.stop();
        kinds.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.products.size());
        assertEquals("Сметана 20% 400 г", list.products.get(0).name);
        // Pressing the box on a kind with nothing picked still returns the goods picked on the
        // earlier kinds.
        list.findViewById(R.id.bt_box).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Object[] dates = (Object[]) shadowOf(list).getResultIntent().getSerializableExtra("dates");
        // Entry 1 is Кефир 1%, with id 3 at index 0, count 2 at index 2 and price 26.00 at index
        // 3; entry 2 has count 6.
        assertEquals(3, dates.length);
        assertEquals("Молоко 2,5% 1 л", ((String[]) dates[0])[1]);
        String[] first = (String[]) dates[1];
        assertEquals("3", first[0]);
        assertEquals("2", first[2]);
        assertEquals("26.00", first[3]);
        assertEquals("3", first[5]);
        assertEquals("6", ((String[]) dates[2])[2]);
    }

    @Test
    public void aSessionTheServerEndedLeavesTheBoxWorking() {
        // With the session key set to expired, pressing the box with nothing picked still answers
        // with its usual message.
        Steps.sessionKey("expired");
        ListGoodsActivity list = open();
        list.findViewById(R.id.bt_box).performClick();
        assertEquals(list.getString(R.string.Rs_UserSelectGoodsOrTakeBack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheBuyersPriceListComesFromTheDatabase() {
        server.stop();
        ListGoodsActivity list = open();
        // Offline, the screen shows the connection warning as it opens and then loads from the
        // database.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Rs_NotConnectInternet),
                ShadowToast.getTextOfLatestToast());
        Spinner kinds = list.findViewById(R.id.sp_select_type);
        assertEquals(7, kinds.getCount());
        assertEquals("Все", kinds.getItemAtPosition(6));
        assertEquals(2, list.products.size());
        assertEquals("Молоко 2,5% 1 л", list.products.get(0).name);
        // Prices read from the database keep two decimals as text, 28.50.
        assertEquals("28.50", list.products.get(0).prices);
        assertEquals(2, list.products.get(1).idInfo);

        kinds.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Кефир 1% 1 л", list.products.get(0).name);
        assertEquals("Кефир 2,5% 0,5 л", list.products.get(1).name);
    }
}
