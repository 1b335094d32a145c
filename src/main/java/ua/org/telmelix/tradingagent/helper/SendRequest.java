/*
 * Runs in the background over the rows of table() whose CheckSend holds the "not sent" string. For
 * each row it builds a request from the saved server settings and the row's columns, then blocks
 * on Gets for the answer. A row whose answer carries OK is updated to "sent", and a failure on one
 * row is logged while the loop goes on. "Sent of all" becomes the toast; SendReturn reuses this
 * loop by overriding table() and url().
 */
package ua.org.telmelix.tradingagent.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import ua.org.telmelix.tradingagent.Gets;
import ua.org.telmelix.tradingagent.R;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

/**
 * Sends every unsent order with the request of the list's "Отправить" item and marks each one
 * that the server took as sent.
 */
public class SendRequest extends AsyncTask<Void, Void, String> {

    Context mContext;

    public SendRequest(Context context) {
        mContext = context;
    }

    String table() {
        return "newRequest";
    }

    // адрес без сервера, до параметра info
    String url(Cursor cursor) {
        return "/trade.php?api=NEW&active=yes&idfrom=" + value(cursor, "idFrom")
                + "&idfor=" + value(cursor, "idFor") + "&info=";
    }

    static String value(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Override
    protected String doInBackground(Void... params) {
        SharedPreferences spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);
        // The server address is the stored domain, port and directory joined as they are; a
        // missing setting adds an empty string.
        String server = spForSetting.getString("domain", "") + spForSetting.getString("Port", "")
                + spForSetting.getString("Directory", "");
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(table(), null, "CheckSend = ?",
                new String[]{mContext.getString(R.string.Rs_CheckSendApplication_NO)}, null, null, null);
        int countAll = cursor.getCount();
        int countSent = 0;
        while (cursor.moveToNext()) {
            // Parts in the order Gets takes them: the URL up to info=, the stored kayLogin, the
            // row's info, the goods parameter name and the row's arraygoodsandroid value.
            String[] arrayGet = {server + url(cursor), spForSetting.getString("kayLogin", ""),
                    value(cursor, "info"), "&arraygoodsandroid=", value(cursor, "arraygoodsandroid")};
            try {
                Gets gets = new Gets(mContext);
                // on the serial executor this Gets would wait for this task to end
                gets.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{arrayGet});
                String[] result = gets.get();
                // The answer is split on || and its seventh field is split on ##; only a second
                // part equal to OK marks the row. A shorter answer throws here and ends in the
                // catch below.
                if (result[0].split("\\|\\|")[6].split("##")[1].equals("OK")) {
                    ContentValues values = new ContentValues();
                    values.put("CheckSend", mContext.getString(R.string.Rs_CheckSendApplication_YES));
                    sqLiteDatabase.update(table(), values, "id = ?", new String[]{value(cursor, "id")});
                    countSent++;
                }
            } catch (Exception e) {
                Log.d("SendError", e.toString());
            }
        }
        cursor.close();
        databaseHelper.close();
        return "Отправлено: " + countSent + " из " + countAll;
    }

    @Override
    protected void onPostExecute(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
