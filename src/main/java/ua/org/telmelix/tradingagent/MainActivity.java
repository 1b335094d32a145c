/*
 * Main screen shown after login: it reads the user's full name from the local User table into the
 * header text and wires the navigation drawer to four other activities. The exit button asks for
 * confirmation. On yes it clears a boolean flag in the shared preferences, deletes the whole local
 * database and sends a LOGOUT request through Gets. It waits for that request and then ends the
 * process. Server address parts and the login key all come from the preferences file named by
 * R.string.Rs_SharedKay, which SettingActivity fills.
 */
package ua.org.telmelix.tradingagent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.helper.GPSPoint;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    String[] arrayFromName;
    Integer[] arrayFromId;
    String[] arrayOrgsName;
    /**
     * Helper and handle are recreated on each SetNameUser call and closed at its end.
     */
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Keeps the activity so the anonymous listeners below can build the dialog and the Gets task
     * with it.
     */
    Context mContext;
    TextView tx_NameUser;
    AutoCompleteTextView searchOrgs;
    private String _fullNameUser;
    ArrayAdapter<String> adapter;
    TextView dateIn;
    TextView dateOut;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext=this;
        // The instance is not stored, so any effect comes from the GPSPoint constructor alone.
        new GPSPoint(this);
        Button btExit=findViewById(R.id.bt_ExitMain);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon; syncState after the listener is set
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSharedPreferences(getString(R.string.Rs_SharedKay), MODE_PRIVATE);
        SetNameUser();
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button has a null listener, so it only dismisses the dialog and
                // nothing is cleared.
                new AlertDialog.Builder(mContext)
                        .setTitle("Выход")
                        .setMessage("Вы действительно хотите выйти, все не выгруженные данные будут уничтожены ?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                            SharedPreferences sp = getSharedPreferences(getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                            final String _domainWeb = sp.getString("domain", "");
                            final String _port = sp.getString("Port", "");
                            final String _domainDirectory = sp.getString("Directory", "");
                                SharedPreferences.Editor editor=sp.edit();
                                // commit writes synchronously, so the false flag is on disk before
                                // System.exit below ends the process.
                                editor.putBoolean(getString(R.string.Rs_SharedBoolKay),false);
                                editor.commit();

                                // The database is dropped before the logout call, so any request
                                // not yet sent is lost, as the dialog warns.
                                getApplicationContext().deleteDatabase(DatabaseHelper.DATABASE_NAME);
                                final Gets gets =new Gets(mContext);
                                final String [] getArray={_domainWeb + _port + _domainDirectory + "/auth.php?api=LOGOUT",
                                        sp.getString("kayLogin", "")};

                                gets.execute(getArray);
                                try {
                                    // get blocks the UI thread until the request finishes; a
                                    // failure is only printed and the exit still goes ahead.
                                    gets.get();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            Log.d("Time","1");

                                System.exit(0);
                            }
                        }).create().show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intentRequest;
        // Each known drawer item starts its activity; any other id just closes the drawer.
        switch (id) {
            case R.id.nav_request:
                intentRequest = new Intent(this, RequestActivity.class);
                startActivity(intentRequest);
                break;
            case R.id.nav_return:
                intentRequest = new Intent(this, AllReturn.class);
                startActivity(intentRequest);
                break;
            case R.id.nav_statistic:
                intentRequest = new Intent(this, StatisticActivity.class);
                startActivity(intentRequest);
                break;
            case R.id.nav_setting:
                intentRequest = new Intent(this, SettingActivity.class);
                startActivity(intentRequest);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads only the first row's fullName. If the User table is empty, moveToFirst returns false
     * and reading the column throws.
     */
    void  SetNameUser(){
        tx_NameUser=findViewById(R.id.tx_NameUser);

        databaseHelper = new DatabaseHelper(MainActivity.this,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase=databaseHelper.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query("User",
                new String[] {"fullName"},null,null,null,null,null);
        cursor.moveToFirst();

        _fullNameUser=cursor.getString(cursor.getColumnIndex("fullName"));
        tx_NameUser.setText(_fullNameUser);
        cursor.close();
        databaseHelper.close();
    }

}
