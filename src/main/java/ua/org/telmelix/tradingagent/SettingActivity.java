/*
 * Edits the server address used by the other screens and saves it to the shared preferences named
 * by R.string.Rs_SharedKay. Each field is saved twice. The raw text goes under the "…Info" keys
 * that refill the form, and a composed form goes under the keys that other screens join into
 * request URLs. On start it also reads the Stock names from the local database. Saving sets
 * LoginActivity.CheckSetting and closes the screen.
 */
package ua.org.telmelix.tradingagent;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class SettingActivity extends AppCompatActivity {
    EditText domain;
    EditText directory;
    EditText port;
    SharedPreferences sp;
    DatabaseHelper databaseHelper;
    SQLiteDatabase sqLiteDatabase;
    String[] arrayDefaultStock;
    String[] arrayDefaultZone;
    String _defaultStockId;
    String[] responseGet;
    Gets gets;
    String[] arrayGet;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sp = getSharedPreferences(getString(R.string.Rs_SharedKay), MODE_PRIVATE);
        final Button saveSetting = findViewById(R.id.bt_saveSetting);
        domain = findViewById(R.id.etx_domain);
        port = findViewById(R.id.etx_port);
        directory = findViewById(R.id.etx_directory);
        port.setText(sp.getString("PortInfo", ""));
        directory.setText(sp.getString("DirectoryInfo", ""));
        domain.setText(sp.getString("domainInfo", ""));
        // Read here and written back unchanged on save; null when never set.
        _defaultStockId = sp.getString("defaultStock", null);
        databaseHelper = new DatabaseHelper(SettingActivity.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursorStock = sqLiteDatabase.query("Stock", new String[]{"id", "name"}, null, null, null, null, null);
        arrayDefaultStock = new String[cursorStock.getCount()];
        // move(1) from before-first steps one row per iteration, so names land in cursor order.
        for (int i = 0; i < cursorStock.getCount(); i++) {

            cursorStock.move(1);
            arrayDefaultStock[i] = cursorStock.getString(cursorStock.getColumnIndex("name"));
        }
        cursorStock.close();
        databaseHelper.close();

        saveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each put uses its own editor and apply, so the writes are queued independently
                // rather than as one batch.
                sp.edit().putString("Port", port.getText().toString()).apply();
                sp.edit().putString("Directory", "/" + directory.getText().toString()).apply();
                sp.edit().putString("defaultStock", _defaultStockId).apply();
                sp.edit().putString("domain", "http://" + domain.getText().toString() + ":").apply();
                sp.edit().putString("PortInfo", port.getText().toString()).apply();
                sp.edit().putString("DirectoryInfo", directory.getText().toString()).apply();
                sp.edit().putString("domainInfo", domain.getText().toString()).apply();
                LoginActivity.CheckSetting = true;
                finish();


            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
