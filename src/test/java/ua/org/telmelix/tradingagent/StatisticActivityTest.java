package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import ua.org.telmelix.tradingagent.helper.SendRequest;
import ua.org.telmelix.tradingagent.helper.WebViewActivity;

public class StatisticActivityTest extends LoggedInTest {

    /** picks our organization and the kind by spinner position, asks Stat.php, returns the kept page */
    static String ask(StatisticActivity statistic, int organization, int kind) {
        ((Spinner) statistic.findViewById(R.id.spinner_stat_organization)).setSelection(organization);
        ((Spinner) statistic.findViewById(R.id.spinner_stat_type)).setSelection(kind);
        ShadowLooper.idleMainLooper();
        statistic.findViewById(R.id.fab).performClick();
        assertEquals(1, DatabaseUtils.queryNumEntries(Steps.database(), "HTMLCODE"));
        return DatabaseUtils.stringForQuery(Steps.database(), "select code from HTMLCODE", null);
    }

    @Test
    public void showsTheSalesOfTheSentOrders() {
        Steps.store("newRequest", "2026-12-10-09-30-00", "NO");
        new SendRequest(context).execute();
        Steps.waitFor(() -> server.documents().size() == 1);

        StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        String page = ask(statistic, 2, 1);
        assertTrue(page, page.contains("<td>Кефир 1% 1 л</td><td>2</td><td>52.00</td>"));
        Intent shown = shadowOf(statistic).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shown).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);

        // another organization, then another kind: a page with no sales replaces the first
        assertFalse(ask(statistic, 1, 1).contains("Кефир"));
        assertFalse(ask(statistic, 2, 2).contains("Кефир"));
    }
}
