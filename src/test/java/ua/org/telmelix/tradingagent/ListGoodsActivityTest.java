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
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void onlineKindsListTheBuyersGoodsWithEarlierCountsAndTheBoxReturnsThem() {
        ContentValues earlier = new ContentValues();
        earlier.put("idFor", "3");
        earlier.put("arraygoodsandroid", Base64.encodeToString(
                "{\"1\":{\"idgood\":\"3\",\"countgood\":\"4\"}}".getBytes(), Base64.NO_WRAP));
        new DatabaseHelper(RuntimeEnvironment.getApplication(), "TradingAgent.db", null, 1)
                .getWritableDatabase().insert("newRequest", null, earlier);

        ListGoodsActivity list = open();
        Spinner kinds = list.findViewById(R.id.sp_select_type);
        assertEquals(7, kinds.getCount());
        assertEquals("Кефир", kinds.getItemAtPosition(0));
        assertEquals("Все", kinds.getItemAtPosition(6));
        assertEquals(2, list.products.size());
        Good kefir = list.products.get(0);
        assertEquals("Кефир 1% 1 л", kefir.name);
        assertEquals("4", kefir.previousCount);
        assertNull(list.products.get(1).previousCount);

        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_dav).performClick();
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        assertEquals("2", kefir.selectCount);
        assertEquals("52.0", kefir.sum);
        ((EditText) Steps.row(list, 1).findViewById(R.id.etx_countGoods)).setText("5");
        assertEquals("5", list.products.get(1).selectCount);

        kinds.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Молоко 2,5% 1 л", list.products.get(0).name);
        Steps.row(list, 0).findViewById(R.id.imageButton_plus).performClick();
        list.findViewById(R.id.bt_box).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Object[] dates = (Object[]) shadowOf(list).getResultIntent().getSerializableExtra("dates");
        assertEquals(3, dates.length);
        String[] first = (String[]) dates[0];
        assertEquals("3", first[0]);
        assertEquals("2", first[2]);
        assertEquals("26.00", first[3]);
        assertEquals("3", first[5]);
        assertEquals("5", ((String[]) dates[1])[2]);
        assertEquals("Молоко 2,5% 1 л", ((String[]) dates[2])[1]);
    }

    @Test
    public void offlineTheBuyersPriceListComesFromTheDatabase() {
        server.stop();
        ListGoodsActivity list = open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Rs_NotConnectInternet),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.products.size());
        assertEquals("Молоко 2,5% 1 л", list.products.get(0).name);
        assertEquals("28.50", list.products.get(0).prices);
        assertEquals(2, list.products.get(1).idInfo);
    }
}
