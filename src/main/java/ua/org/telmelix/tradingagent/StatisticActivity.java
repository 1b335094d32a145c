/*
 * Builds a sales-statistics request from a date range and optional filters, sends it, stores the
 * HTML reply locally and then opens WebViewActivity. onCreate fills the two date fields, the buyer
 * autocomplete list and two spinners from the local SQLite tables Organization and Kinds. Spinner
 * listeners and the typed buyer name set selection fields and flags, which the fab click reads
 * when it appends query parameters. The fab hands the URL and login to a Gets task; a background
 * thread waits for it, saves element 0 of the result into HTMLCODE, and starts the viewer.
 */
package ua.org.telmelix.tradingagent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.helper.WebViewActivity;
import ua.org.telmelix.tradingagent.spinner.CustomSpinner;

public class StatisticActivity extends AppCompatActivity {


    /**
     * Holds buyer names for suggestions; only its text at click time decides the tradepoint
     * filter.
     */
    AutoCompleteTextView searchOrgs;
    ArrayAdapter<String> adapter;
    String[] arrayOrgsName;

    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;


    /**
     * Parallel arrays: the name at index i belongs to the id at index i. Index 0 holds a
     * placeholder name and a null id.
     */
    String[] arrayFromName,
            arrayKindName;


    Integer[] arrayFromId,
            arrayKindId;

    /**
     * Set only by the listeners or the name lookup; each is true only when a real entry, not a
     * placeholder, is chosen.
     */
    boolean  checkEnterOrganization,
            checkEnterKindType,
            checkEnterPoint;

    /**
     * selectOrganization and selectKindType hold spinner positions used as indexes into the id
     * arrays, while selectPoint holds an Organization id directly.
     */
    int  selectOrganization,
            selectKindType,
            selectPoint;

    Context mContext;

    TextView dateIn, dateOut;

    /**
     * Written by the background thread after the Gets task completes.
     */
    String[] getResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);


                // Element 0 is the request URL and element 1 the login; both go to Gets as its
                // arguments.
                String[] arrayGet = new String[2];
                arrayGet[1] = spForSetting.getString("kayLogin","");

                    // Domain and port are joined with no separator.
                    arrayGet[0] = spForSetting.getString("domain", "")
                                + spForSetting.getString("Port", "")
                                + "/Stat.php?type=sales&dat_in=" + dateIn.getText().toString().trim()
                                + "&dat_out=" + dateOut.getText().toString().trim();

                // the buyer typed in the field, looked up by its exact name
                checkEnterPoint = false;
                // The reset just above means a match from an earlier click is not reused when the
                // field is empty or the name is not found.
                if (!searchOrgs.getText().toString().isEmpty()) CursorDataBaseOrganization(searchOrgs.getText().toString(), true);
                // Each filter is appended only when its flag is set, meaning a real entry is
                // picked and not the placeholder at position 0. The value sent is the id of the
                // row at that spinner position.
                if (checkEnterOrganization) arrayGet[0] += "&org=" + arrayFromId[selectOrganization];
                // Unlike the other two filters, this sends the stored id itself rather than an
                // array entry.
                if (checkEnterPoint) arrayGet[0] += "&tradepoint=" + selectPoint;
                if (checkEnterKindType) arrayGet[0] += "&kind=" + arrayKindId[selectKindType];

                final Gets gets = new Gets(mContext);
                gets.execute(arrayGet);

                // The reply is awaited on a thread of its own, so the screen does not freeze.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits here, off the main thread, until the Gets task has finished and
                            // returns its result array. Only element 0 is used below.
                            getResult =  gets.get();

                            // A separate helper is opened on this thread, since the fields are
                            // reassigned and closed by onCreate and CursorDataBaseOrganization.
                            DatabaseHelper databaseHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                            SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

                            Cursor cursor = sqLiteDatabase.query("HTMLCODE", new String[]{"code"}, null, null, null, null, null);
                            cursor.moveToFirst();
                            ContentValues contentValues = new ContentValues();

                            // HTMLCODE is kept as a single stored page: an empty table gets an
                            // insert, otherwise the update with no where clause overwrites every
                            // row.
                            if (cursor.getCount() <= 0){

                                sqLiteDatabase = databaseHelper.getWritableDatabase();
                                contentValues.put("code", getResult[0]);
                                sqLiteDatabase.insert("HTMLCODE", null, contentValues);
                            }
                            else {
                                contentValues.put("code", getResult[0]);
                                sqLiteDatabase.update("HTMLCODE", contentValues, null, null);
                            }
                            cursor.close();

                            // Started only after the write, so the viewer is opened once the new
                            // code is stored.
                            Intent intentWebView = new Intent(mContext, WebViewActivity.class);
                            startActivity(intentWebView);
                            sqLiteDatabase.close();
                            databaseHelper.close();
                        } catch (InterruptedException e) {
                            // If the wait is interrupted or Gets fails, nothing is stored and no
                            // viewer is opened.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
    });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Assigned after the fab listener is registered, but before any click can happen, so the
        // listener sees it.
        mContext = this;
        // Выводим дату
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        dateIn = findViewById(R.id.tx_date_in);
        // The leading spaces are display padding; the fab click trims them before building the
        // URL.
        dateIn.setText("    2016-05-20");
        dateIn.setTextSize(20);

        dateOut = findViewById(R.id.tx_date_out);
        // The end date defaults to today in yyyy-MM-dd form, also padded with spaces.
        dateOut.setText("   " + date.format(calendar.getTime()));
        dateOut.setTextSize(20);

        // Вывод данных в Autocompletetextview
        CursorDataBaseOrganization("", false);
        searchOrgs = findViewById(R.id.search_stat_organization);
        // arrayOrgsName must already be filled by the CursorDataBaseOrganization call above, or
        // the adapter has no data.
        adapter = new ArrayAdapter<String>(this, R.layout.simpllist, arrayOrgsName);
        searchOrgs.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        searchOrgs.setThreshold(1);

        // /////////////////////////// ОТ КОГО ////////////////////////////////////////////////////

        databaseHelper = new DatabaseHelper( this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        // Only organizations whose type equals the given value go into the sender spinner.
        Cursor cursorFrom = sqLiteDatabase.query("Organization", new String[]{"id", "name", "type"}, "type = ?", new String[]{"наша"}, null, null, null);
        // One extra slot for the placeholder: three matching rows give length 4, where positions 1
        // to 3 map to rows 1 to 3 and arrayFromId[0] stays null.
        arrayFromName = new String[cursorFrom.getCount() + 1];
        arrayFromId = new Integer[arrayFromName.length];

        for (int i = 0; i < arrayFromName.length; i ++){
            if (i == 0) arrayFromName[i] = "Выбрать организацию";
            else {
                // The cursor starts before the first row, so step i reads row i-1; step 0 never
                // moves it.
                cursorFrom.moveToNext();
                arrayFromName[i] = cursorFrom.getString(cursorFrom.getColumnIndex("name"));
                arrayFromId[i] = cursorFrom.getInt(cursorFrom.getColumnIndex("id"));

            }
        }
        cursorFrom.close();

        // All kinds are loaded, unfiltered, with the same placeholder layout as above.
        Cursor cursorKinds = sqLiteDatabase.query("Kinds", new String[]{"id", "name"}, null, null, null, null, null);


        arrayKindName = new String[cursorKinds.getCount() + 1];
        arrayKindId = new Integer[arrayKindName.length];

        for (int i = 0; i < arrayKindName.length; i ++){
            if (i == 0) {
                arrayKindName[i] = "Выбрать тип";
            }
            else {
                cursorKinds.moveToNext();
                arrayKindName[i] = cursorKinds.getString(cursorKinds.getColumnIndex("name"));
                arrayKindId[i] = cursorKinds.getInt(cursorKinds.getColumnIndex("id"));
            }
        }

        cursorKinds.close();
        // Both cursors are closed first; the helper and database fields stay assigned after
        // closing.
        databaseHelper.close();


        Spinner typeKinds = findViewById(R.id.spinner_stat_type);
        ArrayAdapter<String> arrayAdapterType = new ArrayAdapter<String>(this, R.layout.simpllist, arrayKindName);

        typeKinds.setAdapter(arrayAdapterType);
        typeKinds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder only clears the flag; selectKindType keeps its old
                // position, but the flag alone decides whether it is sent.
                if (position != 0) {
                    selectKindType = position;
                    checkEnterKindType = true;
                }
                else {
                    checkEnterKindType = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        CustomSpinner spinnerFrom = findViewById(R.id.spinner_stat_organization);
        ArrayAdapter<String> arrayAdapterFrom = new ArrayAdapter<String>(this, R.layout.simpllist, arrayFromName);
        arrayAdapterFrom.setDropDownViewResource(R.layout.simple_spinner_drop);
        spinnerFrom.setAdapter(arrayAdapterFrom);
        spinnerFrom.setSelection(0);

        // CustomSpinner registers its listener through its own method rather than the standard
        // setter.
        spinnerFrom.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    checkEnterOrganization = true;
                    selectOrganization = position;
                }
                else {
                    checkEnterOrganization = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set after showDialog, which still works because the date callback
                // fires only later, when the user confirms.
                showDialog(DIALOG_DATEIN);
                checkTypeDate = true;
            }
        });

        dateOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields open the same dialog id; only this flag sends the picked date to
                // dateOut instead.
                showDialog(DIALOG_DATEIN);
                checkTypeDate = false;
            }
        });

    }


    /**
     * Filled with today's date when the picker dialog is built.
     */
    int mYear;
    int mMonth;
    int mDay;

    // true: the picked date goes to dateIn, false: to dateOut
    boolean checkTypeDate;

    int DIALOG_DATEIN = 1;
    int DIALOG_DATEOUT = 2;
    DatePickerDialog dialog;

    DatePickerDialog.OnDateSetListener onCallBackDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {

            // The picker's month is zero-based, hence the +1. Parts are not zero-padded: month
            // index 4 and day 7 give "5-7" after the year, unlike the padded default format.
            if (checkTypeDate) dateIn.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
            else dateOut.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
        }
    };

    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        // Cancelling shows a prompt and reopens the picker, so the dialog returns after each
        // cancel.
        public void onCancel(DialogInterface dialog) {
            Toast.makeText(mContext, "Введите дату", Toast.LENGTH_SHORT).show();
            showDialog(DIALOG_DATEIN);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_DATEIN builds a picker; other ids go to the superclass. Managed dialogs are
        // created once per id and reused, so the initial date is read on first use.
        if (id == DIALOG_DATEIN) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            dialog = new DatePickerDialog(this, onCallBackDate, mYear, mMonth, mDay);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }
        return super.onCreateDialog(id);
    }




    // Загружает покупателей в arrayOrgsName или проверяет наличие организации по имени
     void CursorDataBaseOrganization(String name, boolean type){

        // Reassigns the shared helper and database fields with the application context.
        databaseHelper = new DatabaseHelper( getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        // With type true this looks the named organization up: found, it becomes the buyer filter
        // (selectPoint, checkEnterPoint); not found, a toast says so. It does not touch arrayOrgsName.
        if (type) {
            // Exact name match; if several rows share the name, the first row's id is used.
            Cursor cursor = sqLiteDatabase.query("Organization", new String[]{"idPrices", "name", "id"}, "name = ?", new String[]{name}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                selectPoint = cursor.getInt(cursor.getColumnIndex("id"));
                checkEnterPoint = true;
                cursor.close();
            } else Toast.makeText(getApplicationContext(), "Нету такой компании", Toast.LENGTH_SHORT).show();
        }
        else {
            // Loads every organization of the buyer type for the autocomplete list.
            Cursor cursorOrgs = sqLiteDatabase.query("Organization", new String[]{"id", "name", "type"}, "type = ?", new String[]{"покупатель"}, null, null, null);

            // Sized to the row count with no placeholder slot, unlike the spinner arrays.
            arrayOrgsName = new String[cursorOrgs.getCount()];

            for (int i = 1; i <= cursorOrgs.getCount(); i++) {
                // move(1) steps from before the first row to each row in turn, so index i-1
                // receives row i-1.
                cursorOrgs.move(1);
                // "&#34;" is the HTML entity for a double quote and is turned back into one.
                arrayOrgsName[i - 1] = cursorOrgs.getString(cursorOrgs.getColumnIndex("name")).replaceAll("&#34;", "\"");
            }
            cursorOrgs.close();
        }
        // Closes the helper in both branches once the lookup or load is done.
        databaseHelper.close();
    }


}
