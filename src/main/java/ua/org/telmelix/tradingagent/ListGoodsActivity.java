/*
 * Shows one organisation's goods in a list with a kind selector, lets the user mark goods and
 * counts, and returns the marked goods to the calling activity. On start it checks connectivity
 * with a Gets task. When online it downloads the kind names for the spinner; when offline it reads
 * a cached goods string from the local ListGoods table. Each spinner selection either downloads
 * that kind's goods (fillList) or filters the cached string (useDataBase), and both parse a
 * "||"-separated string into arrayGoods and call fillData. Before each rebuild of the products
 * list shared with BoxAdapter, fillData moves the goods marked in the old list into listGoodsInfo,
 * so the box button can return choices made across several kinds.
 */
package ua.org.telmelix.tradingagent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import ua.org.telmelix.tradingagent.adapter.BoxAdapter;
import ua.org.telmelix.tradingagent.data.Good;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class ListGoodsActivity extends AppCompatActivity {


    /**
     * The same list object is handed to BoxAdapter; fillData clears and refills it in place, so
     * callers notify the adapter instead of creating a new one.
     */
    ArrayList<Good> products;
    BoxAdapter boxAdapter;
    Spinner spinnerType;
    Context mContext;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * One String[n][2] of {idgood, countgood} pairs per saved request row, read in fillList and
     * summed into the previous-count column.
     */
    ArrayList<String[][]> ListGoodsRequest;
    Gets gets;
    String[] get;
    String[] resultGet;
    String[] ArrayGoodsInfo;
    /**
     * Rows of marked goods gathered from earlier lists and from the box. Rows added by fillData
     * have 6 fields with previousCount at 4 and idInfo at 5. Rows added by the box button have 5
     * fields with idInfo at 4.
     */
    ArrayList<String[]> listGoodsInfo;
    List<Good> saveListGood;
    String[] arrayKind;
    /**
     * One row per good: 0 id, 1 name, 2 count, 3 price, 4 previous count (null when none was
     * found), 5 idInfo.
     */
    String[][] arrayGoods;
    /**
     * Taken from the launching intent. Index 0 serves as the price id and the ListGoods key, and
     * index 2 as the idFor of saved requests.
     */
    String[] arrayOrgsInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_goods);

        try {
            spinnerType = findViewById(R.id.sp_select_type);
            Button buttonInBox = findViewById(R.id.bt_box);

            Intent intent = getIntent();
            arrayOrgsInfo = intent.getStringArrayExtra("arrayOrgsInfo");


            mContext = this;
            products = new ArrayList<>();
            listGoodsInfo = new ArrayList<>();

            // проверка доступа к интернету
            Gets gets = new Gets(mContext);
            // get() waits for the task to finish. Its first element equals the connection-error
            // string when the check fails, and that decides between network and local database.
            gets.execute(new String[][]{{Gets.CONNECTION_CHECK_URL}});
            String result = gets.get()[0];

            if (!result.equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);
                // Request pair: the URL built from the saved domain, port and directory, and the
                // saved login key as the second element, the same layout fillList uses.
                String[] _arrayGet = {spForSetting.getString("domain", "") + spForSetting.getString("Port", "") + spForSetting.getString("Directory", "") + "/kinds.php?api=LIST", spForSetting.getString("kayLogin", "")};
                Gets gets1 = new Gets(mContext);
                gets1.execute(new String[][]{_arrayGet});
                String str = gets1.get()[0];
                String[] parsResult = str.split("\\|\\|");

                // первые два вида меняются местами, последним идёт пункт "Все"
                int setLength = Math.max(0, (parsResult.length - 7) / 3);
                // The response has 7 leading fields, then 3 fields per kind with the name in the
                // third, cut at any '#'. With 16 fields setLength is 3: names at 9, 12 and 15 go
                // to arrayKind[1], [0] and [2], and "Все" goes to [3].
                arrayKind = new String[setLength + 1];
                int kindIndex = 7;
                for (int i = 0; i < setLength + 1; i++) {
                    if (i != setLength) {
                        String[] localPars = parsResult[kindIndex + 2].split("#");
                        if (i == 0)
                            arrayKind[1] = localPars[0];
                        else if (i == 1) {
                            arrayKind[0] = localPars[0];
                        } else
                            arrayKind[i] = localPars[0];
                    } else
                        arrayKind[i] = "Все";
                    kindIndex = kindIndex + 3;
                }

                spinnerType.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_list_goods, arrayKind));

            } else {

                Toast.makeText(mContext, getString(R.string.Rs_NotConnectInternet), Toast.LENGTH_SHORT).show();
                // Offline start loads type 1 from the cache. boxAdapter does not exist yet, so the
                // products filled here are picked up by the adapter created just below.
                useDataBase(1);

            }

            // создаем адаптер
            boxAdapter = new BoxAdapter(mContext, products);

            // настраиваем список
            ListView lvMain = findViewById(R.id.listView_Goods);
            lvMain.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            lvMain.setTextFilterEnabled(true);
            lvMain.setAdapter(boxAdapter);

            buttonInBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // формируем массив из данных, которые содержатся в коробке

                        if (boxAdapter.getBox().size() > 0 || listGoodsInfo.size() > 0) {
                            for (Good p : boxAdapter.getBox()) {
                                if (p.box) {
                                    ArrayGoodsInfo = new String[5];
                                    ArrayGoodsInfo[0] = String.valueOf(p.id);
                                    ArrayGoodsInfo[1] = p.name;
                                    ArrayGoodsInfo[2] = p.selectCount;
                                    ArrayGoodsInfo[3] = p.prices;

                                    ArrayGoodsInfo[4] = String.valueOf(p.idInfo);

                                    // Goods from the current list are appended after those saved
                                    // by earlier fillData calls, which keep their own 6-field
                                    // layout.
                                    listGoodsInfo.add(ArrayGoodsInfo);
                                }
                            }

                            // The rows are copied one by one into an Object[] so the whole list
                            // can travel as a single extra.
                            Object[] objArr = new Object[listGoodsInfo.size()];
                            for (int b = 0; b < listGoodsInfo.size(); b++) {
                                objArr[b] = listGoodsInfo.get(b);

                            }


                            // The launching intent is reused as the result, so its own extras,
                            // such as arrayOrgsInfo, go back along with "dates" and "bools".
                            intent.putExtra("dates", objArr);
                            intent.putExtra("bools", false);

                            ListGoodsActivity.this.setResult(RESULT_OK, intent);
                            ListGoodsActivity.this.finish();

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.Rs_UserSelectGoodsOrTakeBack), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // On any failure the activity stays open and only an error toast is shown.
                        Log.d("BoxExcep", e.toString());
                        Toast.makeText(mContext, getString(R.string.Rs_UserSystemError), Toast.LENGTH_SHORT).show();


                    }
                }
            });


            spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    try {

                        Gets gets = new Gets(mContext);
                        gets.execute(new String[][]{{Gets.CONNECTION_CHECK_URL}});
                        String result = gets.get()[0];

                        if (!result.equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                            // Spinner positions start at 0 while fillList and useDataBase count
                            // from 1. For example, the first item, position 0, becomes idType 1
                            // and reads arrayKind[0].
                            fillList(position+1);

                        } else {

                            Toast.makeText(mContext, getString(R.string.Rs_NotConnectInternet), Toast.LENGTH_SHORT).show();
                            // Offline, the position only selects one of useDataBase's fixed names.
                            // A position past the sixth, such as "Все" after six kinds (type 7),
                            // gives no name and so lists every cached good.
                            useDataBase(position+1);

                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception e) {
            // Setup errors are only logged and shown, so listeners set after the failing step stay
            // unset.
            e.printStackTrace();
            Log.d("ListGoodsActExcep", e.toString());
            Toast.makeText(mContext, getString(R.string.Rs_UserSystemError), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Builds arrayGoods from the goods string cached in ListGoods for arrayOrgsInfo[0]. It keeps
     * goods whose kind field equals the fixed name for type, or all goods when type is outside 1
     * to 6, then refills products through fillData.
     */
    private void useDataBase(int type){
        // считываем БД

        try {
            databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            sqLiteDatabase = databaseHelper.getReadableDatabase();

            Cursor cursorGoods = sqLiteDatabase.query("ListGoods",
                    new String[]{"id", "ListGoods"},
                    "id = ?",
                    new String[]{arrayOrgsInfo[0]}, null, null, null);
            // When no row exists nothing is changed, and products keeps whatever it already held.
            cursorGoods.moveToFirst();

            if (cursorGoods.getCount() > 0) {

                String ListGoodsData = cursorGoods.getString(cursorGoods.getColumnIndex("ListGoods"));
                cursorGoods.close();
                String[] listGoodsDB = ListGoodsData.split("\\|\\|");

                String typeToString = "";
                // Within a good the id is two fields before this index, the name at it, the good's
                // id one after, the count two after and the price three after.
                int valueIndex = 9;

                // Types 1 to 6 map to fixed kind names, and any other value leaves typeToString
                // empty, which means all goods.
                switch (type){
                    case 1:
                        typeToString = "Молоко";
                        break;
                    case 2:
                        typeToString = "Кефир";
                        break;
                    case 3:
                        typeToString = "Сметана";
                        break;
                    case 4:
                        typeToString = "Йогурт";
                        break;
                    case 5:
                        typeToString = "Сир";
                        break;
                    case 6:
                        typeToString = "Масло";
                        break;
                }

                int lengthArrayType = 0;
                int searchType = 16;
                // The string has 7 leading fields, then 13 per good. A good's fields start at
                // 7+13k with its kind 9 after that, hence 16. For example, 33 fields give 2 goods,
                // with kinds at 16 and 29.
                int setLengthArray = (listGoodsDB.length - 7) / 13;


                // The first pass only counts matches, so arrayGoods can be sized exactly before
                // the second pass fills it.
                for (int b = 0; b < setLengthArray; b++) {
                    if (listGoodsDB[searchType].equals(typeToString)) {
                        lengthArrayType++;
                    } else if (typeToString.equals("")) {
                        lengthArrayType = setLengthArray;
                    }
                    searchType = searchType + 13;
                }

                // начать разбиение на группы и помещение их в массив
                searchType = 16;
                // Column 4 is never set here, so goods loaded offline carry no previous count.
                arrayGoods = new String[lengthArrayType][6];
                int rowIndex = 0;

                for (int i = 0; i < setLengthArray; i++) {

                    // Matching goods are packed from row 0 through rowIndex. In the all-goods
                    // branch every good is kept, so its row index is simply i.
                    if (listGoodsDB[searchType].equals(typeToString)) {

                        arrayGoods[rowIndex][0] = listGoodsDB[valueIndex - 2];
                        arrayGoods[rowIndex][1] = listGoodsDB[valueIndex];
                        arrayGoods[rowIndex][2] = listGoodsDB[valueIndex + 2];
                        arrayGoods[rowIndex][3] = listGoodsDB[valueIndex + 3];
                        arrayGoods[rowIndex][5] = listGoodsDB[valueIndex + 1];
                        rowIndex++;

                    } else if (typeToString.equals("")) {

                        arrayGoods[i][0] = listGoodsDB[valueIndex - 2];
                        arrayGoods[i][1] = listGoodsDB[valueIndex];
                        arrayGoods[i][2] = listGoodsDB[valueIndex + 2];
                        arrayGoods[i][3] = listGoodsDB[valueIndex + 3];
                        arrayGoods[i][5] = listGoodsDB[valueIndex + 1];
                    }

                    searchType = searchType + 13;
                    valueIndex = valueIndex + 13;
                }

                // fillData must run after arrayGoods is complete, because it rebuilds products
                // from it.
                fillData();

                if (boxAdapter != null) {
                    boxAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e){
            // Errors such as a missing cache row field are only logged, and the list is left
            // unchanged.
            e.printStackTrace();
            Log.d("ExepUseDateBase", e.toString());
        }
    }

    /**
     * Saves the marked goods of the current list into listGoodsInfo, then replaces products with
     * one Good per arrayGoods row. arrayGoods must be set before the call.
     */
    void fillData() {

        if (products.size() > 0) {



            // добавление выбранных значений по + кнопке в List<String[]>
            for (int i = 0; i < products.size(); i++) {

                Good p = products.get(i);

                // Only goods the user marked are kept, so unmarked choices are lost when the list
                // is replaced.
                if (p.box) {
                    ArrayGoodsInfo = new String[6];
                    ArrayGoodsInfo[0] = String.valueOf(p.id);
                    ArrayGoodsInfo[1] = p.name;
                    ArrayGoodsInfo[2] = p.selectCount;
                    ArrayGoodsInfo[3] = p.prices;


                    ArrayGoodsInfo[5] = String.valueOf(p.idInfo);

                    // An empty or missing previous count is stored as "" rather than null.
                    if(p.previousCount != null && !p.previousCount.isEmpty())
                         ArrayGoodsInfo[4] = p.previousCount;
                    else
                        ArrayGoodsInfo[4] = "";
                    listGoodsInfo.add(ArrayGoodsInfo);
                }
            }

            // Clearing the shared list before adding keeps the old kind's goods from staying in
            // the adapter.
            products.clear();
        }
        // заполняем список товарами из массива


        for (int i = 0; i < arrayGoods.length; i++) {

            // id and idInfo are parsed as ints, so a non-numeric field throws to the caller. The
            // price is passed twice, and box is false, so every rebuilt good starts unmarked.
            products.add(new Good(Integer.parseInt(arrayGoods[i][0]), arrayGoods[i][1], arrayGoods[i][2], arrayGoods[i][3], false, arrayGoods[i][3], arrayGoods[i][4], Integer.parseInt(arrayGoods[i][5])));

        }

    }


    /**
     * Downloads the goods of the kind at arrayKind[idType-1] for price id arrayOrgsInfo[0]. It
     * adds to each good the counts already placed in saved requests, then refills products through
     * fillData.
     */
    private void fillList(int idType) {

        try {
            SharedPreferences spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);

            get = new String[2];
            gets = new Gets(this);


            databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            sqLiteDatabase = databaseHelper.getReadableDatabase();

            // The kind name chosen in the spinner is turned into a local kind id through the Kinds
            // table.
            Cursor cursorKinds = sqLiteDatabase.query("Kinds",
                    new String[]{"id", "name"},
                    "name = ?",
                    new String[]{arrayKind[idType-1]}, null, null, null);
            cursorKinds.moveToFirst();

            get[1] = spForSetting.getString("kayLogin", "");

            // When no Kinds row has the name, which can happen for the appended "Все" item, the
            // URL is sent without a kindid parameter.
            if (cursorKinds.getCount() == 0) {
                get[0] = spForSetting.getString("domain", "") + spForSetting.getString("Port", "") + spForSetting.getString("Directory", "") + "/store_goods.php?api=LIST&priceid=" + arrayOrgsInfo[0];
            } else {
                get[0] = spForSetting.getString("domain", "") + spForSetting.getString("Port", "") + spForSetting.getString("Directory", "") + "/store_goods.php?api=LIST&priceid=" + arrayOrgsInfo[0] + "&kindid=";
                get[0] = get[0] + cursorKinds.getString(cursorKinds.getColumnIndex("id"));
            }
            cursorKinds.close();



            gets.execute(new String[][]{get});
            resultGet = gets.get();

            // When the download fails, arrayGoods and products stay as they were and only a toast
            // is shown.
            if (!resultGet[0].equals(mContext.getString(R.string.Rs_ExceptionConnection))) {

                String[] localParse = resultGet[0].split("\\|\\|");

                int valueIndex = 9; //индекс первого значения




                databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                sqLiteDatabase = databaseHelper.getReadableDatabase();
                Cursor cursorRequest;
                JSONObject jsonObject;

                // Previous counts are gathered only when the intent supplied index 2.
                if(arrayOrgsInfo[2] != null) {
                    cursorRequest = sqLiteDatabase.query("newRequest",
                            new String[]{"id", "idFor", "arraygoodsandroid"}, "idFor = ?",
                            new String[]{arrayOrgsInfo[2]}, null, null, null);


                    // ListGoodsRequest is replaced only when rows are found; otherwise pairs
                    // loaded by an earlier call stay in use.
                    if (cursorRequest.getCount() > 0) {
                        int countRequest = cursorRequest.getCount();

                        ListGoodsRequest = new ArrayList<>();


                        byte[] byteJson;
                        String byteJsonToString;
                        int lengthGoods;
                        for (int h = 0; h < countRequest; h++) {
                            // The cursor starts before the first row, so calling moveToNext at
                            // each step visits each of the countRequest rows once.
                            cursorRequest.moveToNext();
                            // The column holds Base64 text of a JSON object, which is decoded to
                            // bytes and then to a string before parsing.
                            byteJson = Base64.decode(cursorRequest.getString(cursorRequest.getColumnIndex("arraygoodsandroid")), Base64.NO_WRAP);// товары заявки в JSON закодированные в bytes
                            //преобразование в json
                            byteJsonToString = new String(byteJson);
                            jsonObject = new JSONObject(byteJsonToString);

                            // список с товарами
                            lengthGoods = jsonObject.length();
                            String[][] localArrayGoods = new String[lengthGoods][2];

                            for (int i = 0; i < lengthGoods; i++) {
                                // Goods are keyed "1" to "n". lengthGoods counts all keys, so a
                                // missing number makes getJSONObject throw, and the call ends in
                                // the catch blocks below.
                                JSONObject objectOfGoods = jsonObject.getJSONObject(String.valueOf(i + 1));
                                localArrayGoods[i][0] = objectOfGoods.getString("idgood");
                                localArrayGoods[i][1] = objectOfGoods.getString("countgood");
                            }

                            ListGoodsRequest.add(localArrayGoods);
                        }
                    }
                    cursorRequest.close();
                }

                int setLengthArray = (localParse.length - 7) / 13; //началу есть строка с 7 лишними данными. После идут данные по 13 значений на 1 товар
                arrayGoods = new String[setLengthArray][6]; // строки (количество товаров), 6 - количество столбцев

                for (int i = 0; i < setLengthArray; i++) {// распределение на массив и чистка определённых значений выбранных

                    // For the second good (i=1), valueIndex is 22: id at 20, name at 22, idInfo at
                    // 23, count at 24 and price at 25.
                    arrayGoods[i][0] = localParse[valueIndex - 2];// id
                    // The server sends double quotes in names as the entity &#34;.
                    arrayGoods[i][1] = localParse[valueIndex].replaceAll("&#34;", "\"");// name
                    arrayGoods[i][2] = localParse[valueIndex + 2]; // countGoods
                    arrayGoods[i][3] = localParse[valueIndex + 3]; // price
                    arrayGoods[i][5] = localParse[valueIndex+ 1]; // idInfo

                    int sumCount = 0;

                    // Counts are summed over every saved request. For example, id "15" listed with
                    // 2 in one request and 3 in another gives column 4 the value "5".
                    if(ListGoodsRequest != null && ListGoodsRequest.size() > 0) {
                        for (int f = 0; f < ListGoodsRequest.size(); f++) {
                            String[][] local = ListGoodsRequest.get(f);

                            for (int q = 0; q < local.length; q++) {
                                if (arrayGoods[i][0].equals(local[q][0])) {
                                    sumCount = sumCount + Integer.parseInt(local[q][1]);
                                    // Column 4 is written only on a match, so goods found in no
                                    // request keep null.
                                    arrayGoods[i][4] = String.valueOf(sumCount); // previousCount
                                }
                            }

                        }

                    }
                    valueIndex = valueIndex + 13;
                }

                fillData();

                if (boxAdapter != null) {
                    boxAdapter.notifyDataSetChanged();
                }

            }

            else {

                Toast.makeText(mContext,mContext.getString( R.string.Rs_NotConnectInternet), Toast.LENGTH_LONG).show();
            }
            if (boxAdapter != null) {
                // This runs in both branches, so the list is redrawn even after a failed download.
                boxAdapter.notifyDataSetChanged();
            }

        } catch (InterruptedException e) {
            // Every failure is only printed, leaving the previous list on screen.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {

        // Only the database and helper from the last open are held in these fields, and they are
        // closed here.
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        super.onDestroy();


    }

}
