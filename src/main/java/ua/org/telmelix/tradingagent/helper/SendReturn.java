/*
 * Reuses the whole send loop of SendRequest for returns; only the table and the request path
 * differ. The path also carries the return's type and date, and a type of "1" adds storeid=5
 * before info=.
 */
package ua.org.telmelix.tradingagent.helper;

import android.content.Context;
import android.database.Cursor;

/**
 * Sends every unsent return, like SendRequest does for orders.
 */
public class SendReturn extends SendRequest {

    public SendReturn(Context context) {
        super(context);
    }

    @Override
    String table() {
        return "newReturn";
    }

    // как пункт "Отправить" списка возвратов
    @Override
    String url(Cursor cursor) {
        String url = "/untrade.php?api=NEW&active=yes&idfrom=" + value(cursor, "idFrom")
                + "&idfor=" + value(cursor, "idFor") + "&type=" + value(cursor, "type")
                + "&data=" + value(cursor, "dateReturn");
        if (value(cursor, "type").equals("1")) {
            url += "&storeid=5";
        }
        return url + "&info=";
    }
}
