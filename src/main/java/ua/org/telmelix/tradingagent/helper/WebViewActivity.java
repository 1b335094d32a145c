/*
 * Shows stored HTML as a page. onCreate makes a WebView the whole content, reads the code column
 * of the first DBHtml row through a readable database, and loads that string as UTF-8 text/html
 * with no base URL. With an empty table the view stays blank.
 */
package ua.org.telmelix.tradingagent.helper;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.webkit.WebView;

import ua.org.telmelix.tradingagent.dataBase.DBHtml;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

/**
 * Shows the statistics page kept in table HTMLCODE.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        DatabaseHelper databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(DBHtml.DATABASE_TABLE, new String[]{DBHtml.CODE_COLUMN},
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            webView.loadDataWithBaseURL(null, cursor.getString(0), "text/html", "UTF-8", null);
        }
        // The cursor and the helper are closed right away, because the page string has already
        // been handed to the view.
        cursor.close();
        databaseHelper.close();
    }
}
