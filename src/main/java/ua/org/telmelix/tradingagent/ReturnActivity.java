/*
 * Lets the user build a goods return from a return date, a buyer picked by name, one of our own
 * organizations as recipient, a return type and goods chosen in ListGoodsActivity, then sends it
 * to a server or stores it locally. onCreate loads organization lists from SQLite, opens the date
 * dialog and wires the buttons. onActivityResult fills listGoodsInfo and the total sum, which both
 * the send handler and SaveRequest read. The send handler encodes the goods as Base64 JSON, runs
 * Gets, and on an "OK" reply inserts a row into newReturn marked as sent. On any other reply, a
 * connection failure or a non-JSON error it falls back to SaveRequest, which inserts the same row
 * marked "NO"; the shared newRequest holds only what the handlers have set by the time a button is
 * pressed.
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ua.org.telmelix.tradingagent.data.NewRequest;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.spinner.CustomSpinner;

/**
 * Активность создания нового возврата
 */

public class ReturnActivity extends AppCompatActivity {
    /**
     * The activity itself, set in onCreate before the date dialog is first shown, so the anonymous
     * listeners can build Toasts and Gets with it.
     */
    Context mContext;
    Intent result;
    TextView txTotalSum;
    EditText etxInfo;
    /**
     * Rows returned from ListGoodsActivity; null until the first successful return, and both send
     * and save treat null as "no goods chosen". Per row, index 0 is the good id sent to the
     * server, 1 the name shown, 2 the count (parsed as an integer) and 3 the unit price (parsed as
     * a double). Index 5 when the row has six entries, otherwise index 4, is the id kept in
     * arraygoodsInfo.
     */
    String[][] listGoodsInfo;
    boolean ch;
    /**
     * Pairs of good id and count copied out of listGoodsInfo; rebuilt from scratch on every send
     * and every save.
     */
    String[][]arraygoods;
    /**
     * Four slots passed to ListGoodsActivity: slot 0 is the price id of the looked-up buyer and
     * slot 3 the id of the chosen recipient; slots 1 and 2 are never set here, so they stay null.
     */
    String[] arrayOrgsInfo;
    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    NewRequest newRequest;
    ArrayAdapter<String> adapter;
    /**
     * Result of the last lookup of a buyer by name. It starts true, and the goods button opens the
     * goods list only while it is true.
     */
    boolean checkOrgs;
    String[] arrayStockName;
    String[] arrayPricesName;
    String[] arrayFromName;
    /**
     * Buyer names for the autocomplete field. It must be filled by CursorDataBaseOrganization
     * before the adapter is built from it in onCreate.
     */
    String[] arrayOrgsName;
    AutoCompleteTextView searchOrgs;
    SimpleDateFormat dataNoTime;
    Integer[] arrayStockId;
    Integer[] arrayFromId;
    Integer[] arrayPricesId;


    String dateRequest;
    /**
     * Chosen return date as "year-month-day". It stays null until a date is set, and while it is
     * null or empty both send and save do nothing at all, with no message.
     */
    String dateReturn;


    /**
     * Id given to showDialog and matched in onCreateDialog to build the date picker.
     */
    int DIALOG_DATE = 1;
    int mYear;  //выбор даты
    int mMonth;  //выбор даты
    int mDay;  //выбор даты
    /**
     * The picker built in onCreateDialog; that method also returns it as the managed dialog.
     */
    DatePickerDialog dialog; //выбор даты


    //coll back for date
    DatePickerDialog.OnDateSetListener onCallBackDate =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The picker's month is zero-based, hence the +1. Parts are not zero-padded,
                    // so a one-digit month or day stays one digit in the string that is sent and
                    // stored.
                    dateReturn = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
            };


    boolean checkSetEnableSpinnerPrices;// проверка, можем ли устанавливать значения Spinner цен


    //обратный вызов диалога выбора даты
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialogInterface)
        {
            // Cancelling the picker shows a hint and opens the same dialog again, so the prompt
            // keeps coming back until a date is set.
            Toast.makeText(mContext, "Введите дату", Toast.LENGTH_SHORT).show();
            showDialog(DIALOG_DATE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);

        Toolbar titlebar=findViewById(R.id.toolbar);
        setSupportActionBar(titlebar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true );

        // Must be set before showDialog below, because the cancel listener uses it.
        mContext = this;
        checkOrgs = true;

        // The first showDialog call makes the Activity call onCreateDialog; later calls reuse that
        // dialog.
        showDialog(DIALOG_DATE);

        // Starting every field as an empty string keeps nulls out of the URL and the ContentValues
        // when the user never touches a control.
        newRequest = new NewRequest("","","","","",""
                ,"","","","");

        checkSetEnableSpinnerPrices = false;

        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();

        // Our own organizations (type "наша") feed the recipient spinner.
        Cursor cursorFrom = sqLiteDatabase.query("Organization", new String[]{"id", "name", "type"},"type = ?", new String[] {"наша"}
                , null, null, null);

        arrayOrgsInfo = new String[4];

        arrayFromId = new Integer[cursorFrom.getCount()];
        arrayFromName = new String[cursorFrom.getCount()];

        // The cursor starts before the first row and each move(1) advances one row, so step i
        // fills index i-1; the Stock and Prices loops below work the same way.
        for (int i = 1; i <= cursorFrom.getCount(); i++) {

            cursorFrom.move(1);

            arrayFromId[i-1] = cursorFrom.getInt(cursorFrom.getColumnIndex("id"));
            arrayFromName[i-1] = cursorFrom.getString(cursorFrom.getColumnIndex("name"));
        }
        cursorFrom.close();


        // The cursor was closed first, so closing the helper here ends this read.
        databaseHelper.close();


        final CustomSpinner spinnerFor = findViewById(R.id.spinner_for);

        ArrayAdapter<String> arrayAdapterFrom = new ArrayAdapter<>(this, R.layout.simpllist, arrayFromName);
        arrayAdapterFrom.setDropDownViewResource(R.layout.simpllist);
        spinnerFor.setAdapter(arrayAdapterFrom);
        // Position 1 gives the id of the second of our organizations, as the spinnerFor listener
        // below does.
        spinnerFor.setSelection(1);
        // Needs at least two organizations of our own type: with fewer rows, index 1 does not
        // exist and onCreate throws.
        arrayOrgsInfo[3] = String.valueOf(arrayFromId[1]);
        newRequest.idFor = arrayOrgsInfo[3];

        Button buttonSend = findViewById(R.id.bt_sendRequest);
        FloatingActionButton buttonGoods = findViewById(R.id.bt_goods);

        txTotalSum = findViewById(R.id.tx_totalSum);

        etxInfo = findViewById(R.id.etx_info);
        Button bt_save = findViewById(R.id.bt_saveRequest);
        CustomSpinner spinnerType = findViewById(R.id.sp_type);
        // Three type labels; the listener below maps position i to type i+1, so the labels map to
        // "1", "2" and "3".
        spinnerType.setAdapter(new ArrayAdapter(mContext, R.layout.simpllist,new String[]{"По качеству(порча)","Ошибка заявки","Обмен"}));
        // Default type "1" matches position 0 in case the listener does not fire before sending.
        newRequest.type = "1";

        // With type false this fills arrayOrgsName with buyer names, which the autocomplete
        // adapter below needs.
        CursorDataBaseOrganization("", false);
        // получаем объект для работы с базой данных


        //база данных товар
        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();

        // Stock ids and names are read into parallel arrays using the same cursor pattern as
        // above.
        Cursor cursorStock = sqLiteDatabase.query("Stock", new String[]{"id", "name"}, null, null
                , null, null, null);


        arrayStockId = new Integer[cursorStock.getCount()];
        arrayStockName = new String[cursorStock.getCount()];

        for (int i = 1; i <= cursorStock.getCount(); i++) {

            cursorStock.move(1);

            arrayStockId[i-1] = cursorStock.getInt(cursorStock.getColumnIndex("id"));
            arrayStockName[i-1] = cursorStock.getString(cursorStock.getColumnIndex("name"));
        }
        cursorStock.close();
        databaseHelper.close();

        //база данных цены

        databaseHelper = new DatabaseHelper(this,DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();

        // Prices are read the same way into arrayPricesId and arrayPricesName.
        Cursor cursorPrices = sqLiteDatabase.query("Prices", new String[]{"id", "name"}, null, null
                , null, null, null);

        arrayPricesId = new Integer[cursorPrices.getCount()];
        arrayPricesName = new String[cursorPrices.getCount()];

        for (int i = 1; i <= cursorPrices.getCount(); i++) {

            cursorPrices.move(1);
            arrayPricesId[i-1] = cursorPrices.getInt(cursorPrices.getColumnIndex("id"));
            arrayPricesName[i-1] = cursorPrices.getString(cursorPrices.getColumnIndex("name"));
        }
        cursorPrices.close();
        databaseHelper.close();

        searchOrgs = findViewById(R.id.search_orgs);
        adapter=new ArrayAdapter<>(this,R.layout.simpllist,arrayOrgsName);
        searchOrgs.setAdapter(adapter);
        // Suggestions appear after one typed character, but the goods button asks for at least
        // three.
        searchOrgs.setThreshold(1);


        spinnerType.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0, 1 or 2 becomes type "1", "2" or "3", which goes into the URL and
                    // the stored row.
                    newRequest.type = String.valueOf(i+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        //отправка заявки
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The try covers the whole send: a JSONException only shows a message, while any
                // other exception also saves the return locally.
                try{
                    if(listGoodsInfo != null) {


                        if(dateReturn != null && !dateReturn.equals("")) {

                            Gets gets = new Gets(mContext);

                            String[] arrayGet = new String[6];

                            // Only the id (index 0) and count (index 2) of each row go into the
                            // server payload.
                            arraygoods = new String[listGoodsInfo.length][2];

                            for (int i = 0; i < listGoodsInfo.length; i++) {
                                arraygoods[i][0] = listGoodsInfo[i][0];
                                arraygoods[i][1] = listGoodsInfo[i][2];
                            }

                            // Goods are keyed by their 1-based position. For example, two goods
                            // give {"1":{"idgood":..,"countgood":..},"2":{...}}.
                            JSONObject good = new JSONObject();

                            JSONObject jsonObj;
                            for (int i = 0; i < arraygoods.length; i++) {
                                jsonObj = new JSONObject();
                                jsonObj.put("idgood", arraygoods[i][0]);
                                jsonObj.put("countgood", arraygoods[i][1]);
                                good.put(String.valueOf(i + 1), jsonObj);
                            }


                            String jsonStr;
                            String encodedString;
                            jsonStr = good.toString();
                            byte[] toBytes = jsonStr.getBytes();
                            // NO_WRAP keeps line breaks out of the Base64 text; the bytes come
                            // from the platform default charset.
                            encodedString = Base64.encodeToString(toBytes, Base64.NO_WRAP);


                            // A second JSON of the same shape takes the id from index 5 or 4
                            // instead of index 0. It is only stored locally in arraygoodsInfo,
                            // never sent.
                            JSONObject goodsInfo = new JSONObject();
                            JSONObject goodsInfoItem;

                            for (int i = 0; i < arraygoods.length; i++) {
                                goodsInfoItem = new JSONObject();
                                if (listGoodsInfo[i].length == 6){
                                    goodsInfoItem.put("idgood",listGoodsInfo[i][5]);
                                }else{
                                    goodsInfoItem.put("idgood",listGoodsInfo[i][4]);
                                }
                                goodsInfoItem.put("countgood",listGoodsInfo[i][2]);
                                goodsInfo.put(String.valueOf(i+1),goodsInfoItem);
                            }

                            String infoGoods = goodsInfo.toString();

                            databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                            sqLiteDatabase = databaseHelper.getReadableDatabase();

                            // The note is read at click time, so edits made up to the moment of
                            // sending are included.
                            newRequest.info = etxInfo.getText().toString();

                            SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay),MODE_PRIVATE);
                            String keyLogin = spForSetting.getString("kayLogin","");
                            // The stored domain, port and directory are joined directly, with no
                            // separators added, before the fixed path and the query parameters.
                            String url = spForSetting.getString("domain","")+spForSetting.getString("Port","")+spForSetting.getString("Directory","")+"/untrade.php?api=NEW&active=yes&idfrom=" + newRequest.idFrom + "&idfor=" + newRequest.idFor + "&type=" + newRequest.type;

                            // Only type "1", the first label, adds the storeid parameter.
                            if(newRequest.type.equals("1"))
                                url = url + "&storeid=5";

                            // The URL ends with the empty info parameter; the note itself travels
                            // separately in arrayGet[2].
                            url = url + "&info=";

                            // Layout handed to Gets: 0 the URL, 1 the login key, 2 the note, 3 the
                            // goods parameter name, 4 the encoded goods, 5 the date parameter.
                            arrayGet[0] = url;
                            arrayGet[1] = keyLogin;
                            arrayGet[2] = newRequest.info;
                            arrayGet[3] = "&arraygoodsandroid=";
                            arrayGet[4] = encodedString;

                            arrayGet[5] = "&data=" + dateReturn;

                            // Gets receives this one array, and its reply is read back with get()
                            // before any status check.
                            gets.execute(new String[][]{arrayGet});



                            String[] resultGet = gets.get();

                            // A connection failure is reported as the Rs_ExceptionConnection
                            // string in the first element; it shows a message and saves locally.
                            if (!resultGet[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                                // The status is the seventh "||" field, split on "##". For
                                // example, a seventh field "x##OK" counts as success, while
                                // anything else saves locally.
                                String replyStatus = resultGet[0].split("\\|\\|")[6];
                                String[] ans = replyStatus.split("##");
                                // A reply with fewer than seven fields or no "##" throws an index
                                // exception, which the general catch handles by saving locally.
                                if (ans[1].equals("OK")) {

                                    databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                                    sqLiteDatabase = databaseHelper.getWritableDatabase();

                                    ContentValues contentValues = new ContentValues();

                                    // "data" stores the local time of the insert down to seconds,
                                    // and "dataNoTime" only its day; the user's chosen day goes
                                    // separately into "dateReturn".
                                    Calendar rightNow = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                    dataNoTime = new SimpleDateFormat("yyyy-MM-dd");



                                    contentValues.put("idFrom", newRequest.idFrom);
                                    contentValues.put("idFor", newRequest.idFor);
                                    contentValues.put("idPrice", newRequest.idPrice);
                                    contentValues.put("info", newRequest.info);
                                    // Marked as sent; SaveRequest writes "NO" in this column for
                                    // returns kept only on the device.
                                    contentValues.put("CheckSend", getString(R.string.Rs_CheckSendApplication_YES));
                                    contentValues.put("sum", newRequest.sum);
                                    contentValues.put("arraygoodsandroid", encodedString);
                                    contentValues.put("arraygoodsInfo", infoGoods);
                                    contentValues.put("data", df.format(rightNow.getTime()));
                                    contentValues.put("dateReturn",dateReturn);
                                    contentValues.put("type", newRequest.type);
                                    contentValues.put("dataNoTime", dataNoTime.format(rightNow.getTime()));


                                    sqLiteDatabase.insert("newReturn", null, contentValues);
                                    sqLiteDatabase.close();//закрываем базу данных
                                    databaseHelper.close();//закрываем базу данных


                                    Toast.makeText(getApplicationContext(), R.string.Rs_Complete_SEND, Toast.LENGTH_LONG).show();
                                    // The activity closes only after the row is inserted.
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.Rs_NoSend_Error, Toast.LENGTH_LONG).show();
                                    // A reply other than "OK" is treated like a lost connection:
                                    // the return is kept locally as unsent.
                                    SaveRequest();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),R.string.Rs_NotConnectInternet, Toast.LENGTH_SHORT).show();
                                SaveRequest();
                            }
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),R.string.Rs_SelectGoods, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Nothing is saved on a JSON error and the activity stays open.
                    Toast.makeText(getApplicationContext(), R.string.Rs_ErrorSendJSON, Toast.LENGTH_LONG).show();
                    Log.d("JSONException", "exp");
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), R.string.Rs_UserSystemError, Toast.LENGTH_LONG).show();
                    SaveRequest();

                }

            }

        });

         //список товарот
        buttonGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least three characters are needed. For example, a two-letter entry only shows
                // the "select company" message.
                if(searchOrgs.getText().length()>=3) {

                    // Looks up the typed text as an exact name; on a match it sets idFrom, idPrice
                    // and arrayOrgsInfo[0], and sets checkOrgs either way.
                    CursorDataBaseOrganization(searchOrgs.getText().toString(), true);

                    if (checkOrgs) {
                        Intent intent = new Intent(getApplicationContext(), ListGoodsActivity.class);//работаем в пределах одного пакета
                        intent.putExtra("arrayOrgsInfo", arrayOrgsInfo);

                        // Request code 1; onActivityResult does not check the code, and only the
                        // result code decides what happens.
                        startActivityForResult(intent, 1);//Переключения на второй вид
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.Rs_SelectCompany, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), R.string.Rs_SelectCompany, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keeps arrayOrgsInfo[3] and newRequest.idFor in step with the recipient spinner.
        spinnerFor.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The recipient id is the id of our organization at that position.
                arrayOrgsInfo[3] = String.valueOf(arrayFromId[i]);
                newRequest.idFor = String.valueOf(arrayFromId[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        //сохранение
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveRequest();
            }
        });
    }


    //возврат с выбронного

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the goods list and total from the rows returned by ListGoodsActivity.
        double totalSum = 0.0;

        // The label is cleared on every return. On a cancel, listGoodsInfo and newRequest.sum keep
        // their earlier values, but the sum is no longer shown.
        txTotalSum.setText("");

        if (resultCode == RESULT_OK) {
            // The "dates" extra is an Object array whose items are String rows.
            Object[] dates = (Object[]) data.getSerializableExtra("dates");
            String addTotalSum = "";
            // Each inner array is replaced by the returned row, so row lengths are those of the
            // returned data, not 4; that is why later code checks for length 6.
            listGoodsInfo = new String[dates.length][4];
            for (int i = 0; i < dates.length; i++) {
                listGoodsInfo[i] = (String[]) dates[i];

                // The total is price times count summed over rows. For example, rows (12.5, 2) and
                // (3.0, 4) give 25.0 + 12.0 = 37.0. A count that is not a whole number throws
                // here, and this method does not catch it.
                totalSum = totalSum + (Double.parseDouble(listGoodsInfo[i][3]) * Integer.parseInt(listGoodsInfo[i][2]));

            }
            addTotalSum = addTotalSum + String.valueOf(totalSum);

            // Shows the returned rows before the sum label is updated.
            ShowListView();



            // The sum goes through a float and is then rounded half up to three decimals, which
            // drops the float's noise. For example, a total of 10.0001 becomes 10.0, and 37.5
            // stays 37.5.
            newRequest.sum = String.valueOf(new BigDecimal(Float.parseFloat(addTotalSum)).setScale(3, RoundingMode.HALF_UP).floatValue());
            txTotalSum.setText("Общая сумма: " + newRequest.sum);
        }
    }

    //показ списка выбранного, при возврате с класса выбора
    void ShowListView(){
        // Builds one display line per row from the name, the count and the line price.
        ListView listView =findViewById(R.id.listView_select_goods);
        String[] localArray = new String[listGoodsInfo.length];
        for(int i =0; i<listGoodsInfo.length;i++){
            // The displayed line price is price times count, rounded half up to three decimals.
            // For example, 1.2346 × 1 shows 1.235.
            localArray[i] = listGoodsInfo[i][1] + " , Количество: " + listGoodsInfo[i][2]+ ", Цена: " + new BigDecimal((Double.parseDouble(listGoodsInfo[i][3]) * Integer.parseInt(listGoodsInfo[i][2]))).setScale(3, RoundingMode.HALF_UP).doubleValue();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simpllist,localArray);
        listView.setAdapter(adapter);
    }

    /**
     * Stores the return locally as unsent, using the same goods encoding as the send handler.
     */
    void SaveRequest(){
        try {
            if(listGoodsInfo != null) {
                // With no date it does nothing and shows no message, so the activity stays open.
                if(dateReturn != null && !dateReturn.equals("")) {


                    arraygoods = new String[listGoodsInfo.length][2];
                    for (int i = 0; i < listGoodsInfo.length; i++) {
                        arraygoods[i][0] = listGoodsInfo[i][0];
                        arraygoods[i][1] = listGoodsInfo[i][2];
                    }

                    JSONObject good = new JSONObject();
                    JSONObject jsonObj;
                    for (int i = 0; i < arraygoods.length; i++) {
                        jsonObj = new JSONObject();
                        jsonObj.put("idgood", arraygoods[i][0]);
                        jsonObj.put("countgood", arraygoods[i][1]);
                        good.put(String.valueOf(i + 1), jsonObj);
                    }

                    String jsonStr;
                    String encodedString;
                    jsonStr = good.toString();
                    byte[] toBytes = jsonStr.getBytes();
                    encodedString = Base64.encodeToString(toBytes, Base64.NO_WRAP);


                    JSONObject goodsInfo = new JSONObject();
                    JSONObject goodsInfoItem;
                    for (int i = 0; i < arraygoods.length; i++) {
                        goodsInfoItem = new JSONObject();
                        if (listGoodsInfo[i].length == 6) {
                            goodsInfoItem.put("idgood", listGoodsInfo[i][5]);
                        } else {
                            goodsInfoItem.put("idgood", listGoodsInfo[i][4]);
                        }
                        goodsInfoItem.put("countgood", listGoodsInfo[i][2]);
                        goodsInfo.put(String.valueOf(i + 1), goodsInfoItem);
                    }

                    String infoGoods = goodsInfo.toString();
                    databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    sqLiteDatabase = databaseHelper.getReadableDatabase();

                    newRequest.info = etxInfo.getText().toString();




                    // Same timestamp formats as a sent row, so both kinds of row can be read the
                    // same way.
                    dataNoTime = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar rightNow = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


                    databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    sqLiteDatabase = databaseHelper.getWritableDatabase();

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("idFrom", newRequest.idFrom);
                    contentValues.put("idFor", newRequest.idFor);
                    contentValues.put("idPrice", newRequest.idPrice);
                    contentValues.put("info", newRequest.info);
                    // "NO" marks a return that was kept only on this device.
                    contentValues.put("CheckSend", "NO");
                    contentValues.put("sum", newRequest.sum);
                    contentValues.put("arraygoodsandroid", encodedString);
                    contentValues.put("arraygoodsInfo", infoGoods);
                    contentValues.put("data", df.format(rightNow.getTime()));
                    contentValues.put("dataNoTime", dataNoTime.format(rightNow.getTime()));
                    contentValues.put("dateReturn",dateReturn);
                    contentValues.put("type", newRequest.type);

                    sqLiteDatabase.insert("newReturn", null, contentValues);
                    sqLiteDatabase.close();//закрываем базу данных
                    databaseHelper.close();//закрываем базу данных

                    Toast.makeText(getApplicationContext(), R.string.Rs_SaveApplication, Toast.LENGTH_LONG).show();
                    // Closes the activity only after the insert has run.
                    finish();
                }
            }else {
                Toast.makeText(getApplicationContext(),R.string.Rs_SelectGoods, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // Any failure shows a message; no row is stored and the activity stays open.
            Toast.makeText(getApplicationContext(), R.string.Rs_UserSystemError, Toast.LENGTH_LONG).show();
        }
    }

   //установка значений в spinner и в инфу о заявке
    void CursorDataBaseOrganization(String name, boolean type){
        // With type true it looks up one buyer by exact name; with type false it reloads the list
        // of all buyer names for search.
        databaseHelper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        if(type){
            Cursor cursorOrgs = sqLiteDatabase.query("Organization", new String[]{"idPrices", "name", "id"},"name = ?", new String[] {name}
                    , null, null, null);
            if(cursorOrgs.getCount()>0) {


                // If several organizations share the name, the first row is used.
                cursorOrgs.moveToFirst();

                checkOrgs = true;
                // The buyer's price id goes both to ListGoodsActivity (slot 0) and into the stored
                // idPrice.
                arrayOrgsInfo[0] = String.valueOf(cursorOrgs.getInt(cursorOrgs.getColumnIndex("idPrices")));
                newRequest.idFrom = String.valueOf(cursorOrgs.getInt(cursorOrgs.getColumnIndex("id")));
                newRequest.idPrice = arrayOrgsInfo[0];

                cursorOrgs.close();


            }else{
                Toast.makeText(getApplicationContext(), "Нету такой компании", Toast.LENGTH_SHORT).show();
                // A failed lookup stops the goods button from opening the goods list.
                checkOrgs = false;
                cursorOrgs.close();
            }
        }else{
            // список покупателей для поиска
            Cursor cursorOrgs = sqLiteDatabase.query("Organization", new String[]{"id", "name", "type"},"type = ?", new String[] {"покупатель"}
                    , null, null, null);

            // Only organizations of type "покупатель" are offered as buyers.
            arrayOrgsName = new String[cursorOrgs.getCount()];

            for (int i = 1; i <= cursorOrgs.getCount(); i++) {

                cursorOrgs.move(1);

                // The stored name keeps "&#34;" for quotation marks. Here it is turned back into
                // the quote character for the suggestions.
                arrayOrgsName[i-1] = cursorOrgs.getString(cursorOrgs.getColumnIndex("name")).replaceAll("&#34;", "\"");
            }
            cursorOrgs.close();
        }
        // Both branches close their own cursor, so only the helper is left to close here.
        databaseHelper.close();
    }


    @Override
    protected Dialog onCreateDialog(int item) {
        Dialog dialog = null;
        // получаем текущую дату

        if(item == DIALOG_DATE) {
            // The picker starts on the current day, taken once when the dialog is first built,
            // because the Activity reuses that dialog on later showDialog calls.
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            this.dialog = new DatePickerDialog(this, onCallBackDate,mYear,mMonth,mDay);
            this.dialog.setOnCancelListener(onCancelListener);
            dialog = this.dialog;
        }
        else
            dialog = super.onCreateDialog(item);

        // Ids other than DIALOG_DATE are passed to the default handling.
        return dialog;
    }
}
