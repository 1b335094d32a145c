package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.org.telmelix.tradingagent.helper.SendRequest;
import ua.org.telmelix.tradingagent.helper.WebViewActivity;

public class StatisticActivityTest extends LoggedInTest {

    static Intent shown;

    /**
     * picks our organization and the kind by spinner position, types the buyer, asks Stat.php,
     * waits for the page to be shown and returns the kept page
     */
    static String ask(StatisticActivity statistic, int organization, int kind, String buyer) {
        ((Spinner) statistic.findViewById(R.id.spinner_stat_organization)).setSelection(organization);
        ((Spinner) statistic.findViewById(R.id.spinner_stat_type)).setSelection(kind);
        ((AutoCompleteTextView) statistic.findViewById(R.id.search_stat_organization)).setText(buyer);
        ShadowLooper.idleMainLooper();
        shadowOf(statistic).clearNextStartedActivities();
        statistic.findViewById(R.id.fab).performClick();
        Steps.waitFor(() -> (shown = shadowOf(statistic).getNextStartedActivity()) != null);
        assertEquals(1, DatabaseUtils.queryNumEntries(Steps.database(), "HTMLCODE"));
        return DatabaseUtils.stringForQuery(Steps.database(), "select code from HTMLCODE", null);
    }

    @Test
    public void showsTheSalesOfTheSentOrders() {
        // two Кефир 1% from our organization 2 in each order: two to Магазин Ромашка, one to Кафе Уют
        Steps.store("newRequest", "2026-12-10-09-30-00", "NO");
        Steps.store("newRequest", "2026-12-10-10-30-00", "NO");
        Steps.store("newRequest", "2026-12-11-09-30-00", "NO");
        Steps.database().execSQL("update newRequest set idFor = ? where data = ?", new Object[]{"4", "2026-12-11-09-30-00"});
        new SendRequest(context).execute();
        Steps.waitFor(() -> server.documents().size() == 3);

        StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        String page = ask(statistic, 2, 1, "");
        assertTrue(page, page.contains("<td>Кефир 1% 1 л</td><td>6</td><td>156.00</td>"));
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shown).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);

        // each buyer's own sales, alone and with the other filters; the field cleared, all of them
        assertTrue(ask(statistic, 2, 1, "Магазин Ромашка").contains("<td>Кефир 1% 1 л</td><td>4</td><td>104.00</td>"));
        assertTrue(ask(statistic, 0, 0, "Кафе Уют").contains("<td>Кефир 1% 1 л</td><td>2</td><td>52.00</td>"));
        assertTrue(ask(statistic, 0, 0, "").contains("<td>Кефир 1% 1 л</td><td>6</td><td>156.00</td>"));
        // another organization, then another kind: a page with no sales replaces the first
        assertFalse(ask(statistic, 1, 1, "Кафе Уют").contains("Кефир"));
        assertFalse(ask(statistic, 2, 2, "Кафе Уют").contains("Кефир"));
        // an unknown buyer is said so and filters nothing
        assertTrue(ask(statistic, 2, 1, "Кафе").contains("<td>Кефир 1% 1 л</td><td>6</td><td>156.00</td>"));
        assertTrue(ShadowToast.showedToast("Нету такой компании"));
        // our third organization, whose id is 9
        Steps.store("newRequest", "2026-12-11-10-30-00", "NO");
        Steps.database().execSQL("update newRequest set idFrom = ? where data = ?", new Object[]{"9", "2026-12-11-10-30-00"});
        new SendRequest(context).execute();
        Steps.waitFor(() -> server.documents().size() == 4);
        assertTrue(ask(statistic, 3, 0, "").contains("<td>Кефир 1% 1 л</td><td>2</td><td>52.00</td>"));
    }
}
