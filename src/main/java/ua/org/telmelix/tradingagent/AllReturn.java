/*
 * Lists the stored returns from the local SQLite table newReturn, each with its organization name,
 * sum, data value and sent state, and lets the user delete, edit or send one through a context
 * menu. UpdateListReturn reads the rows and looks up each idFrom in the Organization table, and
 * fillData turns the rows into DataRequest items for CustomAdapter. A long press stores the row's
 * data value in selectItem before the context menu opens, and every menu action finds its row by
 * that value. Sending builds a request from saved preferences and the row, waits for Gets to
 * answer, and marks the row sent on an OK reply. The toolbar adds a date filter and a bulk sync
 * through SendReturn.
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
import ua.org.telmelix.tradingagent.helper.SendReturn;

public class AllReturn extends AppCompatActivity {


    /**
     * Item ids for the context menu; onCreateContextMenu adds them and onContextItemSelected
     * switches on them.
     */
    public static final int IDM_SEND = 3, IDM_EDIT = 2, IDM_DELETE = 1;
    /**
     * Data column value of the last long-pressed row. Delete, edit and send all find their row by
     * this value, so a row must be long-pressed before any of them runs.
     */
    String selectItem;
    Cursor cursor;
    ListView listViewArchive;
    ArrayAdapter<String> arrayAdapter;
    CustomAdapter customAdapter;
    ArrayList<DataRequest> requests;
    /**
     * One entry per return: organization name, sum, data value and sent-status text.
     * UpdateListReturn fills it and fillData reads it.
     */
    String[][] localArray;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Thread threadCalendarSort;
    String[] sortDate;
    /**
     * Date picked in the calendar, formatted as yyyy-MM-dd and used as the dataNoTime filter.
     */
    String selectDate;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_return);
        mContext=this;
        Toolbar toolbar=null;
        // API 21 and later use the toolbar view, and older versions use toolbar_actionbar from the
        // layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
             toolbar = findViewById(R.id.toolbar);
        }
        else {
            toolbar= findViewById(R.id.toolbar_actionbar);
        }


        FloatingActionButton fabReturn = findViewById(R.id.bt_addReturn);
        fabReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent v = new Intent(getApplicationContext(), ReturnActivity.class);
                startActivity(v);
                // Finishing removes this list from the back stack, so onCreate reloads it from the
                // database when it is opened again.
                finish();
            }
        });


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The first load shows every return, with no date filter.
        UpdateListReturn(false);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, IDM_SEND, 0, "Отправить");
        menu.add(0, IDM_EDIT, 0, "Изменить");
        menu.add(0, IDM_DELETE, 0, "Удалить");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        String answer = "";
        // A new helper and read handle are opened here because UpdateListReturn closes both after
        // each reload.
        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        switch (item.getItemId()) {

            case IDM_DELETE:

                // Finds the row by its data value and uses only the first match. At least one row
                // must match, or getInt fails on the empty cursor.
                Cursor cursorDeleteReturn = sqLiteDatabase.query("newReturn", new String[]{"id", "data", }, "data = ?", new String[]{selectItem}, null, null, null);

                cursorDeleteReturn.moveToNext();

                String id = String.valueOf(cursorDeleteReturn.getInt(cursorDeleteReturn.getColumnIndex("id")));
                cursorDeleteReturn.close();
                // Deletes by the numeric id read above, so other rows with the same data value
                // stay untouched.
                sqLiteDatabase.delete("newReturn", "id = " + id, null);

                UpdateListReturn(false);

                answer="Удалена";

                break;
            case IDM_EDIT:
                Intent i = new Intent(mContext, InfoReturn.class);
                // InfoReturn gets the data value under the SelectRequest key. answer stays empty,
                // so the toast below shows no text.
                i.putExtra("SelectRequest",selectItem);
                startActivity(i);
                break;
            case IDM_SEND:

                try {

                    Cursor cursorReturn = sqLiteDatabase.query("newReturn", new String[]{"id", "data", "CheckSend", "idFor", "dateReturn", "idFrom", "type", "info", "arraygoodsandroid"}, "data = ?", new String[]{selectItem}, null, null, null);
                    cursorReturn.moveToFirst();
                    // Only rows still marked NO are sent, and any other value gives the
                    // already-sent message.
                    if (cursorReturn.getString(cursorReturn.getColumnIndex("CheckSend")).equals("NO")) {
                        sqLiteDatabase = databaseHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();

                        Gets gets = new Gets(this);

                        String arrayGoods = cursorReturn.getString(cursorReturn.getColumnIndex("arraygoodsandroid"));
                        String fromStock = cursorReturn.getString(cursorReturn.getColumnIndex("idFrom"));
                        String forOrgs = cursorReturn.getString(cursorReturn.getColumnIndex("idFor"));
                        String type = cursorReturn.getString(cursorReturn.getColumnIndex("type"));
                        String info = cursorReturn.getString(cursorReturn.getColumnIndex("info"));
                        String dateReturn = cursorReturn.getString(cursorReturn.getColumnIndex("dateReturn"));


                        // Five parts go to Gets: the URL with its query up to an open info
                        // parameter, the login, the info text, the goods parameter name, and the
                        // goods payload.
                        String[] arrayGet = new String[5];

                        SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                        arrayGet[1] = spForSetting.getString("kayLogin", "");

                        // The base address joins the domain, Port and Directory preferences with
                        // no separators, so each stored value must include its own punctuation.
                        arrayGet[0] = spForSetting.getString("domain", "") + spForSetting.getString("Port", "") + spForSetting.getString("Directory", "")
                                + "/untrade.php?api=NEW"
                                + "&active=yes"
                                + "&idfrom=" + fromStock
                                + "&idfor=" + forOrgs
                                + "&type=" + type
                                + "&data=" + dateReturn;

                        // Returns of type "1" add a fixed storeid parameter.
                        if (type.equals("1")) {
                            arrayGet[0] += "&storeid=5";
                        }

                        arrayGet[0] += "&info=";

                        arrayGet[2] = info;
                        arrayGet[3] = "&arraygoodsandroid=";
                        arrayGet[4] = arrayGoods;

                        gets.execute(arrayGet);

                        // get() waits for the reply. Element 0 holds either the response text or
                        // the Rs_ExceptionConnection string when no connection was made.
                        String[] result = gets.get();
                        if (!result[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {
                            // The reply is split on "||", and the seventh field is split on "##".
                            // Its second part must be "OK", as in "a||b||c||d||e||f||x##OK". A
                            // reply with fewer fields throws ArrayIndexOutOfBoundsException, caught
                            // below as a failed send.
                            if (result[0].split("\\|\\|")[6].split("##")[1].equals("OK")) {
                                values.put("CheckSend", "YES");
                                answer = "Отправлена";
                                // Every row whose data value equals selectItem is marked YES, and
                                // this is the only place in this class that sets the flag.
                                sqLiteDatabase.update("newReturn", values, "data= ?", new String[]{selectItem});
                                sqLiteDatabase.close();
                                databaseHelper.close();

                                // Reloads the list so the row shows its new sent status.
                                UpdateListReturn(false);
                                customAdapter.notifyDataSetChanged();
                            } else {
                                answer = "Ошибка при отправке";
                            }
                        } else {

                            answer=getString(R.string.Rs_NotConnectInternet);
                        }

                    } else {
                        answer="Заявка уже отправлена";
                    }
                    cursorReturn.close();
                    sqLiteDatabase.close();
                    databaseHelper.close();
                } catch (ArrayIndexOutOfBoundsException e) {
                    answer = "Ошибка при отправке";
                } catch (InterruptedException e) {

                    // On interruption or an execution failure, answer keeps its empty start value,
                    // so the toast below has no text.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Each handled action ends with a short centered toast showing answer.
        Toast toast = Toast.makeText(AllReturn.this, answer,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return true;
    }

    /**
     * Rebuilds the list. true keeps only rows whose dataNoTime equals selectDate (yyyy-MM-dd), and
     * false shows all rows. Database and helper are closed once the rows are read. An empty result
     * shows a single placeholder row and drops the long-click handler and the context menu.
     */
    void UpdateListReturn(boolean checkCalendar) {

        try {

            databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            sqLiteDatabase = databaseHelper.getReadableDatabase();
            if (checkCalendar) {
                cursor = sqLiteDatabase.query("newReturn", new String[]{"idFrom", "sum", "dataNoTime","data", "CheckSend"}, "dataNoTime = ?", new String[]{selectDate}, null, null, null);
            } else {
                cursor = sqLiteDatabase.query("newReturn", new String[]{"idFrom", "sum", "data", "CheckSend"}, null, null, null, null, null);
            }

            // A non-empty result fills localArray and attaches CustomAdapter. An empty one takes
            // the placeholder branch.
            if (cursor.getCount() != 0) {

                localArray = new String[cursor.getCount()][4];


                for (int i = 0; i < cursor.getCount(); i++) {


                    // The cursor starts before the first row, so moveToNext at the top of each
                    // pass lands on row i.
                    cursor.moveToNext();
                    int idLocal = cursor.getInt(cursor.getColumnIndex("idFrom"));

                    String totalSum = cursor.getString(cursor.getColumnIndex("sum"));

                    // Each return's idFrom becomes an organization name through one extra query
                    // per row.
                    Cursor cursorOrgs = sqLiteDatabase.query("Organization", new String[]{"id", "name"}, "id = ?", new String[]{String.valueOf(idLocal)}, null, null, null);

                    // move(1) from the before-first position reaches the first match, so each
                    // idFrom must exist in Organization for getString to succeed.
                    cursorOrgs.move(1);
                    String nameOrgs = cursorOrgs.getString(cursorOrgs.getColumnIndex("name"));
                    localArray[i][0] = nameOrgs;
                    localArray[i][1] = totalSum;
                    localArray[i][2] = cursor.getString(cursor.getColumnIndex("data"));


                    // Only the exact text YES counts as sent, and any other stored value shows as
                    // not sent.
                    if (cursor.getString(cursor.getColumnIndex("CheckSend")).equals("YES")) {
                        localArray[i][3] = "Отправлена";
                    } else {
                        localArray[i][3] = "Не отправлена";
                    }


                    cursorOrgs.close();
                }
                // Closing the database before the adapter is built works because every value
                // needed was already copied into localArray.
                sqLiteDatabase.close();
                databaseHelper.close();
                cursor.close();

                listViewArchive = findViewById(R.id.lv_request);

                fillData();
                customAdapter = new CustomAdapter(this, requests);

                listViewArchive.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
                listViewArchive.setAdapter(customAdapter);
                // Registration is repeated on each non-empty reload because the empty branch
                // unregisters the list.
                registerForContextMenu(listViewArchive);
                listViewArchive.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        DataRequest data = (DataRequest) customAdapter.getItem(position);
                        selectItem = data.date;

                        // Returning false lets the long press go on to open the context menu,
                        // which then reads the selectItem set just above.
                        return false;
                    }
                });
            } else {
                cursor.close();
                sqLiteDatabase.close();
                databaseHelper.close();
                listViewArchive = findViewById(R.id.lv_request);

                arrayAdapter = new ArrayAdapter<String>(this, R.layout.simpllist,
                        new String[]{"Нету заявок"});
                listViewArchive.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();
                unregisterForContextMenu(listViewArchive);
                listViewArchive.setOnItemLongClickListener(null);

            }

        } catch (SQLiteAbortException e) {

            Toast.makeText(AllReturn.this, "Проблема в базе", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Replaces requests with a new list holding one DataRequest per localArray row, in cursor
     * order, passing name, sum, data value and status in that order.
     */
    void fillData() {
        requests = new ArrayList<DataRequest>();
        for (int j = 0; j < localArray.length; j++) {
            requests.add(new DataRequest(localArray[j][0], localArray[j][1], localArray[j][2], localArray[j][3]));
        }
    }


    final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            try {
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The picker's month is zero-based, so one is added. For example, month 2 and day
                // 5 build a string ending in "-3-5", and the parse-and-format round trip pads it
                // to "-03-05" to match the stored dataNoTime text.
                Date date = sFormat.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                selectDate = sFormat.format(date);
                // Reloads with the dataNoTime filter. A parse error is only printed, and the list
                // stays as it was.
                UpdateListReturn(true);
            } catch (Exception e){
                e.printStackTrace();
            }



        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_request, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_sync) {
            try {
                Gets gets = new Gets(mContext);
                // A connection check runs first and is waited on, and SendReturn starts only when
                // the check did not return the connection-failure string.
                gets.execute(new String[]{Gets.CONNECTION_CHECK_URL});
                String result[] = gets.get();
                if (!result[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                    SendReturn sendReturn = new SendReturn(getApplicationContext());
                    // SendReturn gets the application context, and this branch does not reload the
                    // list afterwards.
                    sendReturn.execute();

                } else {
                    Toast.makeText(mContext, getString(R.string.Rs_NotConnectInternet), Toast.LENGTH_SHORT).show();
                }
            } catch (ExecutionException e) {

                e.printStackTrace();
                Log.d("SyncError", e.toString());
                Toast.makeText(mContext, mContext.getString(R.string.Rs_UserSystemError), Toast.LENGTH_SHORT).show();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } else if (id == R.id.action_calendar) {

            // The picker opens on today's date. Calendar.MONTH is zero-based, like the picker's
            // month argument.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.AppTheme, onDateSetListener, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

        // Both handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

}
