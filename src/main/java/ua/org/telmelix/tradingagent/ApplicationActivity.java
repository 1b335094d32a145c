/*
 * An order-entry screen backed by the local SQLite database. onCreate loads our organizations into
 * the sender spinner, buyer names into the autocomplete field, and the price lists. The goods
 * button checks the typed buyer through CursorDataBaseOrganization and opens ListGoodsActivity,
 * and onActivityResult stores the returned rows in listGoodsInfo and totals them. Sending writes
 * the ordered counts to Kinds, sends the goods as Base64 JSON through Gets, and inserts the order
 * as sent when the reply says OK; otherwise, or from the save button, SaveRequest inserts it as
 * unsent. Send and save only act once listGoodsInfo has been filled by a goods result.
 */
package ua.org.telmelix.tradingagent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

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
 * The anonymous listeners read and write the fields below. newRequest collects idFrom, idFor,
 * idPrice, info and sum across several callbacks before one of the insert paths stores them.
 */
public class ApplicationActivity extends AppCompatActivity {

    /**
     * Buyer name input. The goods button proceeds only when this text equals an Organization name
     * exactly.
     */
    AutoCompleteTextView searchOrgs;

    ArrayAdapter adapter;

    /**
     * Filled by CursorDataBaseOrganization with type false, and read once when the autocomplete
     * adapter is built in onCreate.
     */
    String[] arrayOrgsName;

    /**
     * Index 0 holds the buyer's price id, index 2 the buyer id and index 3 the id of the sender,
     * one of our organizations. Index 1 is never set here.
     */
    String[] arrayOrgsInfo;
    /**
     * Parallel to arrayFromName: the index is the sender spinner position, and the value is that
     * organization's id.
     */
    Integer[] arrayFromId;
    String[] arrayFromName;
    /**
     * Pairs of [kind id, ordered count] rebuilt from listGoodsInfo on every send and save.
     */
    String[][] arraygoods;

    /**
     * The activity itself, used where the anonymous listeners need a Context.
     */
    Context mContext;

    /**
     * Each query creates a new helper and reassigns both fields, so these always refer to the most
     * recently opened database.
     */
    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;

    /**
     * Starts true. Only a name lookup in CursorDataBaseOrganization changes it, and the goods
     * button reads it right after that lookup.
     */
    boolean checkOrgs;
    TextView txTotalSum;
    EditText editText;

    EditText etxInfo;
    NewRequest newRequest;
    Integer[] arrayPricesId;
    String[] arrayPricesName;
    /**
     * Rows returned by ListGoodsActivity: 0 kind id, 1 name, 2 count, 3 unit price, and the good
     * id at 5 for six-element rows or at 4 otherwise. It stays null until the first RESULT_OK, and
     * both send and save test for that.
     */
    String[][] listGoodsInfo;

    boolean checkSetEnableSpinnerPrices;

    /**
     * Both formats are applied to the same Calendar instant when an order is inserted, one with
     * the time and one with the date only.
     */
    SimpleDateFormat dateTime;
    SimpleDateFormat dateNoTime;
    SharedPreferences spForOrgs;

    /**
     * Клиент App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;
        dateTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        dateNoTime = new SimpleDateFormat("yyyy-MM-dd");
        checkOrgs = true;
        // All ten fields start empty. Any field not set by a later selection is stored as an empty
        // string.
        newRequest = new NewRequest("", "", "", "", "", "",
                "", "", "", "");
        checkSetEnableSpinnerPrices = false;
        // Each query here opens its own helper and closes it afterwards, so the connection is not
        // held between steps.
        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        // выборка наших организаций
        Cursor cursorFrom = sqLiteDatabase.query("Organization",
                new String[]{"id", "name", "type"},
                "type = ?",
                new String[]{"наша"},
                null, null, null);

        //заполнение массива наших организаций
        arrayOrgsInfo = new String[4];
        // The arrays are sized from the row count. The cursor starts before the first row, so
        // move(1) on pass i lands on row i-1. For example, three rows fill indexes 0, 1 and 2.
        arrayFromId = new Integer[cursorFrom.getCount()];
        arrayFromName = new String[cursorFrom.getCount()];
        for (int i = 1; i <= cursorFrom.getCount(); i++) {
            cursorFrom.move(1);

            arrayFromId[i - 1] = cursorFrom.getInt(cursorFrom.getColumnIndex("id"));

            arrayFromName[i - 1] = cursorFrom.getString(cursorFrom.getColumnIndex("name"));
        }
        cursorFrom.close();
        // Closed before the next query, which opens a fresh helper.
        databaseHelper.close();
        //спинер выбора отправителя

        final CustomSpinner spinnerFrom = findViewById(R.id.spinner_from);

        // Adapter positions match arrayFromId indexes, which the selection listener relies on.
        ArrayAdapter<String> arrayAdapterFrom = new ArrayAdapter<String>(this,
                R.layout.simpllist, arrayFromName);
        arrayAdapterFrom.setDropDownViewResource(R.layout.simple_spinner_drop);
        spinnerFrom.setAdapter(arrayAdapterFrom);
        // The initial selection is the second organization, and the next line keeps
        // arrayOrgsInfo[3] in step with it.
        spinnerFrom.setSelection(1);

        // idFrom is the id of our organization at the sender spinner position, so the initial
        // selection of position 1 gives the second one. This assumes there are at least two.
        arrayOrgsInfo[3] = String.valueOf(arrayFromId[1]);
        newRequest.idFrom = arrayOrgsInfo[3];
        final Button buttonSend = findViewById(R.id.bt_sendRequest);

        final Button bt_save = findViewById(R.id.bt_saveRequest);
        // кнопка перехода в новый вью
        FloatingActionButton btListGoods = findViewById(R.id.bt_goods);

        // Shows the order total computed in onActivityResult.
        txTotalSum = findViewById(R.id.tx_totalSum);
        // поле ввода сообщения заказчику
        etxInfo = findViewById(R.id.etx_info);

        // выборка организации
        CursorDataBaseOrganization("", false);
        // заполнение массива прайсов

        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // Price lists are read into the parallel arrays arrayPricesId and arrayPricesName, indexed
        // by row.
        sqLiteDatabase = databaseHelper.getReadableDatabase();
        // выборка прайсов
        Cursor cursorPrices = sqLiteDatabase.query("Prices",
                new String[]{"id", "name"},
                null,
                null,
                null, null, null);

        arrayPricesId = new Integer[cursorPrices.getCount()];
        arrayPricesName = new String[cursorPrices.getCount()];
        for (int i = 1; i <= cursorPrices.getCount(); i++) {
            cursorPrices.move(1);
            arrayPricesId[i - 1] = cursorPrices.getInt(cursorPrices.getColumnIndex("id"));
            arrayPricesName[i - 1] = cursorPrices.getString(cursorPrices.getColumnIndex("name"));
        }
        cursorPrices.close();
        databaseHelper.close();

        //выбор организации
        searchOrgs = findViewById(R.id.search_orgs);
        // arrayOrgsName was filled by the CursorDataBaseOrganization("", false) call above, which
        // must run before this line.
        adapter = new ArrayAdapter<>(mContext,
                R.layout.simpllist, arrayOrgsName);

        searchOrgs.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        searchOrgs.setThreshold(1);
        //обработчик отправки формы
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException only shows a toast. Any other exception, such as a reply too
                // short to parse, falls back to SaveRequest.
                try {
                    if (listGoodsInfo != null) {

                        databaseHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        sqLiteDatabase = databaseHelper.getReadableDatabase();
                        Gets gets = new Gets(mContext);
                        String[] arrayGet = new String[5];
                        // Only columns 0 (kind id) and 2 (count) are sent to the server.
                        arraygoods = new String[listGoodsInfo.length][2];
                        for (int i = 0; i < listGoodsInfo.length; i++) {
                            arraygoods[i][0] = listGoodsInfo[i][0];
                            arraygoods[i][1] = listGoodsInfo[i][2];

                            //запись заказанного количества товара
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("count", arraygoods[i][1]);
                            // Each ordered count is written to its Kinds row before the server is
                            // contacted, so this happens even when sending later fails.
                            sqLiteDatabase.update("Kinds", contentValues, "id= ?",
                                    new String[]{arraygoods[i][0]});
                        }
                        JSONObject jsonObject;
                        // Rows are keyed by 1-based position, e.g. two goods give
                        // {"1":{"idgood":..,"countgood":..},"2":{...}}.
                        JSONObject jsonObjectGood = new JSONObject();
                        for (int i = 0; i < arraygoods.length; i++) {
                            jsonObject = new JSONObject();
                            jsonObject.put("idgood", arraygoods[i][0]);
                            jsonObject.put("countgood", arraygoods[i][1]);
                            jsonObjectGood.put(String.valueOf(i + 1), jsonObject);
                        }
                        String jsonString = jsonObjectGood.toString();
                        byte[] data = jsonString.getBytes();
                        // NO_WRAP keeps the encoded text on one line so it can sit in a URL
                        // parameter.
                        String encodedString = Base64.encodeToString(data, Base64.NO_WRAP);

                        JSONObject jsonObjectInfo;
                        // A second JSON with the same keys, built from the good id in column 5 or
                        // 4. It is stored locally with the order and not sent.
                        JSONObject jsonObjectGoodInfo = new JSONObject();
                        for (int i = 0; i < arraygoods.length; i++) {
                            jsonObjectInfo = new JSONObject();
                            if (listGoodsInfo[i].length == 6) {
                                jsonObjectInfo.put("idgood", listGoodsInfo[i][5]);
                            } else {
                                jsonObjectInfo.put("idgood", listGoodsInfo[i][4]);
                            }

                            jsonObjectInfo.put("countgood", listGoodsInfo[i][2]);
                            jsonObjectGoodInfo.put(String.valueOf(i + 1), jsonObjectInfo);
                        }
                        String jsonStringInfo = jsonObjectGoodInfo.toString();
                        //отправка заказа
                        databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        sqLiteDatabase = databaseHelper.getReadableDatabase();

                        //заполнение данного заказа
                        newRequest.info = etxInfo.getText().toString();   // ИНФО
                        // Domain, Port and Directory are concatenated with no separators, so each
                        // stored value must carry its own.
                        SharedPreferences spForSetting = getSharedPreferences(
                                getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                        arrayGet[1] = spForSetting.getString("kayLogin", "");
                        // Parts handed to Gets: 0 the URL up to "&info=", 1 the login, 2 the
                        // message text, 3 the goods parameter name, and 4 the encoded goods.
                        arrayGet[0] = spForSetting.getString("domain", "") +
                                spForSetting.getString("Port", "") + spForSetting.getString("Directory", "") +
                                "/trade.php?api=NEW&active=yes&idfrom=" + newRequest.idFrom + "&idfor=" +
                                newRequest.idFor + "&info=";                                            //URL
                        arrayGet[2] = newRequest.info;
                        arrayGet[3] = "&arraygoodsandroid=";
                        arrayGet[4] = encodedString;
                        //запрос на сервер
                        gets.execute(new String[][]{arrayGet});
                        // get() waits for the task's result before the reply is examined.
                        String[] resultGet = gets.get();
                        // Gets reports a failed connection by returning this resource string as
                        // the first element.
                        if (!resultGet[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                            // The reply is split on "||", and the seventh field is split on "##";
                            // its second part is the status. A field such as "x##OK" gives "OK".
                            String checkRequest = resultGet[0].split("\\|\\|")[6].split("##")[1];

                            if (checkRequest.equals("OK")) {

                                databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                                // A writable database is needed for the insert below.
                                sqLiteDatabase = databaseHelper.getWritableDatabase();

                                ContentValues contentValues = new ContentValues();
                                Calendar calendar = Calendar.getInstance();
                                contentValues.put("idFrom", newRequest.idFrom);
                                contentValues.put("idFor", newRequest.idFor);
                                contentValues.put("idPrice", newRequest.idPrice);
                                contentValues.put("info", newRequest.info);
                                // Marks the stored order as already sent, which is what
                                // distinguishes it from SaveRequest's rows.
                                contentValues.put("CheckSend", getString(R.string.Rs_CheckSendApplication_YES));
                                contentValues.put("sum", newRequest.sum);
                                contentValues.put("arraygoodsandroid", encodedString);
                                contentValues.put("arraygoodsInfo", jsonStringInfo);
                                // Both date columns come from one Calendar instance, so they
                                // describe the same moment.
                                contentValues.put("data", dateTime.format(calendar.getTime()));
                                contentValues.put("dateNoTime", dateNoTime.format(calendar.getTime()));
                                sqLiteDatabase.insert("newRequest", null, contentValues);

                                sqLiteDatabase.close();
                                databaseHelper.close();
                                Toast.makeText(getApplicationContext(), R.string.Rs_Complete_SEND, Toast.LENGTH_LONG).show();
                                // The screen closes only after the order row has been inserted.
                                finish();
                            } else {

                                Toast.makeText(getApplicationContext(), R.string.Rs_NotConnectInternet, Toast.LENGTH_SHORT).show();
                                // A reply other than OK keeps the order locally as unsent.
                                SaveRequest();
                            }
                        } else {

                            Toast.makeText(getApplicationContext(), R.string.Rs_NoSend_Error, Toast.LENGTH_LONG).show();
                            // On a failed connection the order is also kept as unsent.
                            SaveRequest();

                        }
                    } else {
                        //если не был выбран ни один продукт
                        Toast.makeText(getApplicationContext(), R.string.Rs_SelectGoods, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exp) {
                    Toast.makeText(getApplicationContext(), R.string.Rs_ErrorSendJSON, Toast.LENGTH_LONG).show();
                    Log.d("JSONException", "exp");
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), R.string.Rs_UserSystemError, Toast.LENGTH_LONG).show();
                    SaveRequest();
                }
            }
        });


        btListGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //если длина строки больше или равна 3
                if (searchOrgs.getText().length() >= 3) {
                    // Check Orgs
                    CursorDataBaseOrganization(searchOrgs.getText().toString(), true);
                    // checkOrgs was just set by the lookup above.
                    if (checkOrgs) {
                        //переход в вью товаров с передачей данных организации
                        Intent intentListGoods = new Intent(getApplicationContext(), ListGoodsActivity.class);
                        // Carries the buyer price id (0), buyer id (2) and sender id (3) to the
                        // goods screen.
                        intentListGoods.putExtra("arrayOrgsInfo", arrayOrgsInfo);
                        // onActivityResult checks only resultCode, so request code 1 is not
                        // otherwise distinguished.
                        startActivityForResult(intentListGoods, 1);
                    } else {

                        Toast.makeText(getApplicationContext(), R.string.Rs_SelectCompany, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), R.string.Rs_SelectCompany, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //изменение даных в каждом спинере

        spinnerFrom.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id of our organization at that position. The value is stored both in the
                // extras for the goods screen and in the order.
                arrayOrgsInfo[3] = String.valueOf(arrayFromId[position]);
                newRequest.idFrom = String.valueOf(arrayFromId[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Saves the order as unsent without contacting the server. It does nothing while no goods
        // have been chosen.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveRequest();
            }
        });
        // Built here, then connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    //результативность выборки товара
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        double totalSum = 0;
        try {
            // Cleared first, so a cancelled or failing result leaves the total blank.
            txTotalSum.setText("");

            if (resultCode == RESULT_OK) {
                // The "dates" extra is an array of String rows. A null data or missing extra
                // throws, and the catch below handles it.
                Object[] obj = (Object[]) data.getSerializableExtra("dates");
                String addTotalSum = "";
                // Each row is then replaced by the returned array itself, so rows keep their
                // original length of five or six.
                listGoodsInfo = new String[obj.length][4];

                for (int i = 0; i < obj.length; i++) {
                    String[] s = (String[]) obj[i];
                    listGoodsInfo[i] = s;
                    // Unit price times count, where the count must parse as an integer. For
                    // example, rows (2.5, 3) and (1.25, 2) give 7.5 + 2.5 = 10.0.
                    totalSum += Double.parseDouble((s[3])) * Integer.parseInt(s[2]);
                }

                // Turns the double into text, e.g. "10.0", which is parsed back as a float below.
                addTotalSum = addTotalSum + totalSum;
                // Must run after listGoodsInfo is assigned, because it reads that array.
                ShowListView();
                // The total is rounded half up to two decimals through a float. floatValue drops
                // trailing zeros, so 37.50 is shown as "37.5".
                BigDecimal totalSumTxt = new BigDecimal(Float.parseFloat(addTotalSum));
                totalSumTxt = totalSumTxt.setScale(2, RoundingMode.HALF_UP);
                // The rounded sum is kept as text in newRequest and later stored with the order.
                newRequest.sum = String.valueOf(totalSumTxt.floatValue());
                txTotalSum.setText("Общая сумма: " + newRequest.sum);

            }
        } catch (Exception e) {
            Log.d("ResultListGoods", e.toString());
            Toast.makeText(mContext, getString(R.string.Rs_UserSystemError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With type true, looks up the exact name and on a match sets checkOrgs, idFor, idPrice and
     * arrayOrgsInfo[0] and [2]. With type false, ignores name and reloads the buyer names into
     * arrayOrgsName.
     */
    void CursorDataBaseOrganization(String name, boolean type) {
        databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();

        if (type) {
            //выборка организации по введённому названию
            Cursor cursor = sqLiteDatabase.query("Organization", new String[]{"idPrices", "name", "id"}, "name = ?",
                    new String[]{name}, null, null, null);
            //если есть такая организация
            if (cursor.getCount() > 0) {
                // If several organizations share the name, the first row returned is used.
                cursor.moveToFirst();
                checkOrgs = true;
                // The buyer's price id is used both for the goods screen and for the stored order.
                arrayOrgsInfo[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex("idPrices")));
                newRequest.idFor = String.valueOf
                        (cursor.getInt(cursor.getColumnIndex("id")));
                arrayOrgsInfo[2] = newRequest.idFor;
                newRequest.idPrice = arrayOrgsInfo[0];
                cursor.close();
            } else {
                //если нет такой орг-ции
                Toast.makeText(getApplicationContext(), "Нету такой компании", Toast.LENGTH_SHORT).show();
                // On a miss, idFor and idPrice keep whatever an earlier successful lookup set.
                checkOrgs = false;
                cursor.close();
            }
        } else {
            // выборка организаций-покупателей
            Cursor cursorOrgs = sqLiteDatabase.query("Organization",
                    new String[]{"id", "name", "type"},
                    "type = ?",
                    new String[]{"покупатель"},
                    null, null, null);

            // The same move(1) stepping as in onCreate fills indexes 0 to count-1.
            arrayOrgsName = new String[cursorOrgs.getCount()];
            for (int i = 1; i <= cursorOrgs.getCount(); i++) {
                cursorOrgs.move(1);

                // "&#34;" is the HTML entity for a double quote, so names are shown with plain
                // quotes.
                arrayOrgsName[i - 1] = cursorOrgs.getString(cursorOrgs.getColumnIndex("name")).
                        replaceAll("&#34;", "\"");

            }
            cursorOrgs.close();
        }
        // Closed in both branches.
        databaseHelper.close();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before start. onStop ends the action before disconnecting.
        client.connect();
        // The action built here is identical to the one in onStop, so end refers to the same view
        // that start began.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Application Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://ua.org.telmelix.tradingagent/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Application Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://ua.org.telmelix.tradingagent/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Builds one display line per chosen good, "name , Количество: count, Цена: price", from
     * listGoodsInfo, which must be non-null.
     */
    void ShowListView() {

        ListView listView = findViewById(R.id.listView_select_goods);
        String[] localArray;
        localArray = new String[listGoodsInfo.length];
        BigDecimal priceGoods;
        String priceGoodsTxt;
        for (int i = 0; i < listGoodsInfo.length; i++) {
            // Each line's price is rounded half up to two decimals, e.g. 2.5 × 3 = 7.5 shows "7.5".
            priceGoods = new BigDecimal(Double.parseDouble(listGoodsInfo[i][3]) * Integer.parseInt(listGoodsInfo[i][2]));
            priceGoods = priceGoods.setScale(2, RoundingMode.HALF_UP);
            // doubleValue drops trailing zeros, so 7.50 is shown as "7.5".
            priceGoodsTxt = String.valueOf(priceGoods.doubleValue());
            localArray[i] = listGoodsInfo[i][1] + " , Количество: " + listGoodsInfo[i][2] + ", Цена: " + priceGoodsTxt;
        }


        // Replaces the list contents on every goods result.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simpllist, localArray);
        listView.setAdapter(arrayAdapter);
    }


    /**
     * Builds the same two JSON strings as the send path, but does not touch Kinds. It inserts the
     * order with CheckSend set to NO and closes the screen, and it does nothing at all when
     * listGoodsInfo is null.
     */
    void SaveRequest() {
        try {


            if (listGoodsInfo != null) {
                JSONObject jsonObject;
                // Columns 0 and 2, exactly as in the send path, so a saved order holds the same
                // encoded goods that sending would use.
                arraygoods = new String[listGoodsInfo.length][2];
                for (int i = 0; i < listGoodsInfo.length; i++) {
                    arraygoods[i][0] = listGoodsInfo[i][0];
                    arraygoods[i][1] = listGoodsInfo[i][2];
                }

                JSONObject jsonObjectGood = new JSONObject();
                for (int i = 0; i < arraygoods.length; i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put("idgood", arraygoods[i][0]);
                    jsonObject.put("countgood", arraygoods[i][1]);
                    jsonObjectGood.put(String.valueOf(i + 1), jsonObject);
                }
                String jsonString = jsonObjectGood.toString();
                byte[] data = jsonString.getBytes();
                // Stored in arraygoodsandroid in the same Base64 form the server parameter uses.
                String encodedString = Base64.encodeToString(data, Base64.NO_WRAP);

                JSONObject jsonObjectInfo;
                JSONObject jsonObjectGoodInfo = new JSONObject();
                for (int i = 0; i < arraygoods.length; i++) {
                    jsonObjectInfo = new JSONObject();
                    // Picks the good id column by row length, exactly as the send path does.
                    if (listGoodsInfo[i].length == 6) {
                        jsonObjectInfo.put("idgood", listGoodsInfo[i][5]);
                    } else {
                        jsonObjectInfo.put("idgood", listGoodsInfo[i][4]);
                    }
                    jsonObjectInfo.put("countgood", listGoodsInfo[i][2]);
                    jsonObjectGoodInfo.put(String.valueOf(i + 1), jsonObjectInfo);
                }
                String jsonStringInfo = jsonObjectGoodInfo.toString();
                databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                sqLiteDatabase = databaseHelper.getReadableDatabase();

                //заполнение данного заказа
                newRequest.info = etxInfo.getText().toString();   // ИНФО
                Calendar calendar = Calendar.getInstance();
                //добавление заказа в базу данных
                databaseHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                // Replaces the helper opened just above with one giving a writable database for
                // the insert.
                sqLiteDatabase = databaseHelper.getWritableDatabase();

                ContentValues contentValues = new ContentValues();
                contentValues.put("idFrom", newRequest.idFrom);
                contentValues.put("idFor", newRequest.idFor);
                contentValues.put("idPrice", newRequest.idPrice);
                contentValues.put("info", newRequest.info);
                // Marks the row as not sent, unlike the send path's YES value.
                contentValues.put("CheckSend", getString(R.string.Rs_CheckSendApplication_NO));
                contentValues.put("sum", newRequest.sum);
                contentValues.put("arraygoodsandroid", encodedString);
                contentValues.put("arraygoodsInfo", jsonStringInfo);
                contentValues.put("data", dateTime.format(calendar.getTime()));
                contentValues.put("dateNoTime", dateNoTime.format(calendar.getTime()));
                sqLiteDatabase.insert("newRequest", null, contentValues);

                sqLiteDatabase.close();
                databaseHelper.close();
                // Closes the screen after saving, including when this was reached as a fallback
                // from a failed send.
                finish();
            }
        } catch (Exception e) {
            // On any error the toast is shown and the activity stays open, so nothing is inserted
            // and the user can try again.
            Toast.makeText(getApplicationContext(),
                    R.string.Rs_UserSystemError, Toast.LENGTH_LONG).show();
        }
    }
}
