/*
 * Lists the requests stored locally in the newRequest table and lets the user send, edit or delete
 * them. UpdateListRequest loads the rows, optionally filtered by a picked day, and looks up each
 * organization name by idFor. It copies everything into localArray, which fillData turns into
 * DataRequest items for CustomAdapter. A long press stores the row's data value in selectItem, and
 * the context menu that follows uses it as the key to find the row again. The toolbar menu offers
 * a sync that first checks the connection and then runs SendRequest, and a calendar filter. The
 * floating button opens ApplicationActivity and closes this screen.
 */
package ua.org.telmelix.tradingagent;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ua.org.telmelix.tradingagent.adapter.CustomAdapter;
import ua.org.telmelix.tradingagent.data.DataRequest;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.helper.SendRequest;

public class RequestActivity extends AppCompatActivity {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    Context mContext;
    ArrayAdapter<String> arrayAdapter;
    ListView listViewArchive;
    Cursor cursor;
    /**
     * One row per request with four columns: organization name, sum, data value and send-status
     * label.
     */
    String[][] localArray;
    /**
     * Set by the long-click listener before the context menu appears; it is the data value of the
     * chosen row.
     */
    String selectItem;
    /**
     * Day chosen in the date picker as yyyy-MM-dd, matched against the dateNoTime column.
     */
    String selectDate;
    CustomAdapter customAdapter;
    ArrayList<DataRequest> requests;

    /**
     * These constants serve as the context menu item ids and are matched in onContextItemSelected.
     */
    public static final int IDM_DELETE = 1;
    public static final int IDM_EDIT = 2;
    public static final int IDM_SEND = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        mContext = this;
        final Toolbar toolbar;
        // The toolbar view id depends on the API level: LOLLIPOP and above use R.id.toolbar, older
        // ones toolbar_actionbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = findViewById(R.id.toolbar);
        } else {
            toolbar = findViewById(R.id.toolbar_actionbar);
        }
        FloatingActionButton addRequestClient = findViewById(R.id.bt_addRequest);

        addRequestClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ApplicationActivity.class);
                startActivity(intent);
                // finish removes this list from the back stack once ApplicationActivity is
                // started.
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // false loads every stored request with no day filter.
        UpdateListRequest(false);


    }


    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu only appears for the list when UpdateListRequest has registered it, which it
        // does only when there are rows.
        menu.add(0, IDM_SEND, 0, "Отправить");
        menu.add(0, IDM_EDIT, 0, "Изменить");
        menu.add(0, IDM_DELETE, 0, "Удалить");
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        String message = "";
        Intent info;
        databaseHelper = new DatabaseHelper(RequestActivity.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        switch (item.getItemId()) {


            case IDM_SEND:
                try {
                    // Finds the row by its data value; if several rows share it, only the first is
                    // used.
                    Cursor cursorRequest = sqLiteDatabase.query("newRequest",
                            new String[]{"id", "data", "CheckSend", "idFor", "idFrom", "info", "arraygoodsandroid"},
                            "data = ?", new String[]{selectItem}, null, null, null);
                    cursorRequest.moveToFirst();
                    // Only rows still marked "NO" are sent; any other value gives the already-sent
                    // message.
                    if (cursorRequest.getString(cursorRequest.getColumnIndex("CheckSend")).equals("NO")) {
                        sqLiteDatabase = databaseHelper.getWritableDatabase();
                        ContentValues newValuesRequest = new ContentValues();
                        Gets gets = new Gets(RequestActivity.this);
                        String arrayGoods = cursorRequest.getString(cursorRequest.getColumnIndex("arraygoodsandroid"));
                        String fromStock = cursorRequest.getString(cursorRequest.getColumnIndex("idFrom"));
                        String forOrgs = cursorRequest.getString(cursorRequest.getColumnIndex("idFor"));
                        String infoText = cursorRequest.getString(cursorRequest.getColumnIndex("info"));

                        // Five parts for Gets: [0] URL up to "&info=" with idfrom and idfor filled
                        // in, [1] login key, [2] info text, [3] "&arraygoodsandroid=", [4] goods
                        // string.
                        String[] arrayGet = new String[5];
                        SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                        arrayGet[1] = spForSetting.getString("kayLogin", "");
                        arrayGet[0] = spForSetting.getString("domain", "") +
                                spForSetting.getString("Port", "") +
                                spForSetting.getString("Directory", "") +
                                "/trade.php?api=NEW&active=yes&idfrom=" + fromStock
                                + "&idfor=" + forOrgs + "&info=";
                        arrayGet[2] = infoText;
                        arrayGet[3] = "&arraygoodsandroid=";
                        arrayGet[4] = arrayGoods;
                        gets.execute(arrayGet);
                        // Blocks until the request ends.
                        String[] resultGet = gets.get();
                        // Gets reports a failed connection by returning the Rs_ExceptionConnection
                        // text as its first element.
                        if (!resultGet[0].equals(getString(R.string.Rs_ExceptionConnection))) {
                            // The reply is split on "||". Its seventh field (index 6) is split on
                            // "##", and the part after the first "##" must be "OK", as in a field
                            // "x##OK". Shorter replies raise ArrayIndexOutOfBoundsException, which
                            // is caught below as a send error.
                            String[] resultGetSplit = resultGet[0].split("\\|\\|");
                            resultGetSplit = resultGetSplit[6].split("##");
                            if (resultGetSplit[1].equals("OK")) {
                                newValuesRequest.put("CheckSend", "YES");
                                message = "Отправлена";
                                // Marks the row sent, again keyed by the data value, then reloads
                                // the list so its status label changes.
                                sqLiteDatabase.update("newRequest", newValuesRequest, "data= ?", new String[]{selectItem});
                                sqLiteDatabase.close();
                                databaseHelper.close();
                                UpdateListRequest(false);
                                customAdapter.notifyDataSetChanged();
                            } else {
                                message = "Ошибка при отправке";
                            }
                        } else {
                            message = "Нету связи с интернетом";
                        }
                    } else {
                        message = "Заявка уже отправлена";
                    }
                    cursorRequest.close();
                } catch (ArrayIndexOutOfBoundsException e) {
                    message = "Ошибка при отправке";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                break;

            case IDM_EDIT:

                // Editing happens in HistoryRequest, which receives the row's data value under
                // "SelectRequest".
                info = new Intent(mContext, HistoryRequest.class);
                info.putExtra("SelectRequest", selectItem);
                startActivity(info);
                message = "Редактирование";

                break;

            case IDM_DELETE:

                // Resolves the data value to the row id first, so the delete removes exactly that
                // one row; moveToNext from before-first lands on the first match.
                Cursor cursorDeleteRequest = sqLiteDatabase.query("newRequest",
                        new String[]{"id", "data"},
                        "data = ?", new String[]{selectItem}, null, null, null);
                cursorDeleteRequest.moveToNext();
                String id = String.valueOf(cursorDeleteRequest.getInt(cursorDeleteRequest.getColumnIndex("id")));
                cursorDeleteRequest.close();
                sqLiteDatabase.delete("newRequest", "id = " + id, null);

                // Reloads the list; if it was the last row, the placeholder replaces the list and
                // the context menu is unregistered.
                UpdateListRequest(false);

                message = "Удалена";


                break;
            default:
                return super.onContextItemSelected(item);
        }

        Toast toast = Toast.makeText(this, message,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return true;
    }


    /**
     * true filters by selectDate on dateNoTime, false loads all rows. Empty results show a single
     * placeholder item and remove the context menu and long-click listener, so no action can
     * target the placeholder.
     */
    void UpdateListRequest(boolean checkCalendar) {
        try {
            databaseHelper = new DatabaseHelper(RequestActivity.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            sqLiteDatabase = databaseHelper.getReadableDatabase();
            if (checkCalendar) {
                cursor = sqLiteDatabase.query("newRequest",
                        new String[]{"idFor", "sum", "data", "dateNoTime", "CheckSend"},
                        "dateNoTime = ?", new String[]{selectDate}, null, null, null);
            } else {
                cursor = sqLiteDatabase.query("newRequest",
                        new String[]{"idFor", "sum", "data", "CheckSend"},
                        null, null, null, null, null);
            }
            if (cursor.getCount() != 0) {

                localArray = new String[cursor.getCount()][4];

                // The cursor starts before the first row, so each iteration's moveToNext reaches
                // row i.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    int idLocal = cursor.getInt(cursor.getColumnIndex("idFor"));
                    String totalSum = cursor.getString(cursor.getColumnIndex("sum"));

                    Cursor cursorOrgs = sqLiteDatabase.query("Organization",
                            new String[]{"id", "name"}, "id = ?",
                            new String[]{String.valueOf(idLocal)}, null, null, null);
                    // move(1) from before-first reaches the single match. If no Organization row
                    // has that id, reading the name throws.
                    cursorOrgs.move(1);
                    String nameOrgs = cursorOrgs.getString(cursorOrgs.getColumnIndex("name"));
                    cursorOrgs.close();
                    localArray[i][0] = nameOrgs;
                    localArray[i][1] = totalSum;
                    localArray[i][2] = cursor.getString(cursor.getColumnIndex("data"));
                    // "YES" becomes the sent label; any other value, including "NO", becomes the
                    // not-sent label.
                    if (cursor.getString(cursor.getColumnIndex("CheckSend")).equals("YES")) {
                        localArray[i][3] = "Отправлена";
                    } else {
                        localArray[i][3] = "Не отправлена";
                    }
                }
                // Closing here is fine because every value is already copied into localArray.
                sqLiteDatabase.close();
                databaseHelper.close();
                cursor.close();

                listViewArchive = findViewById(R.id.lv_request);


                fillData();
                customAdapter = new CustomAdapter(this, requests);
                // Lets focusable views inside each row receive focus before the list itself.
                listViewArchive.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
                listViewArchive.setAdapter(customAdapter);
                registerForContextMenu(listViewArchive);
                listViewArchive.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                        DataRequest data = (DataRequest) customAdapter.getItem(position);
                        selectItem = data.date;
                        // Returning false leaves the long press unconsumed, so the registered
                        // context menu still opens after selectItem is set.
                        return false;
                    }
                });
            } else {
                listViewArchive = findViewById(R.id.lv_request);
                cursor.close();
                sqLiteDatabase.close();
                databaseHelper.close();
                arrayAdapter = new ArrayAdapter<String>(this, R.layout.simpllist, new String[]{"Нету заявок"});
                listViewArchive.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();
                unregisterForContextMenu(listViewArchive);
                listViewArchive.setOnItemLongClickListener(null);
            }
        } catch (SQLiteAbortException e) {
            Toast.makeText(this, "Проблема в базе", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after localArray is filled; items keep the array's order, which is the cursor
     * order.
     */
    void fillData() {
        requests = new ArrayList<DataRequest>();

        for (int i = 0; i < localArray.length; i++) {
// создаем объект Request
            requests.add(new DataRequest(localArray[i][0], localArray[i][1], localArray[i][2], localArray[i][3]));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_request, menu);
        return true;
    }


    /**
     * month arrives zero-based, so it is incremented. Parsing then formatting pads the parts: year
     * Y, month 2, day 5 gives "Y-3-5" and then "Y-03-05", matching the stored dateNoTime format.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(year+ "-" + (month + 1) + "-" + dayOfMonth);
                selectDate = dateFormat.format(date);

                UpdateListRequest(true);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Sync first asks Gets for CONNECTION_CHECK_URL and blocks on the answer; SendRequest runs
        // only when that answer is not the connection-failure text.
        if (id == R.id.action_sync) {

            try {
                final Gets gets = new Gets(mContext);

                gets.execute(new String[]{Gets.CONNECTION_CHECK_URL});
                String[] resultGet = gets.get();

                if (!resultGet[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                    SendRequest sendRequest = new SendRequest(this.getApplicationContext());

                    sendRequest.execute();
                } else {
                    Toast.makeText(mContext, getString(R.string.Rs_NotConnectInternet), Toast.LENGTH_SHORT).show();
                }

            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.d("SyncError", e.toString());
                Toast.makeText(mContext, getString(R.string.Rs_UserSystemError), Toast.LENGTH_SHORT).show();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.action_calendar){
            // The picker opens on today's date; the listener above applies the chosen day.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day


            DatePickerDialog datePickerDialog=new DatePickerDialog(mContext,R.style.AppTheme,onDateSetListener,mYear,mMonth,mDay);
            datePickerDialog.show();



        }

        return super.onOptionsItemSelected(item);
    }
}
