/*
 * Shows one saved request from the newRequest table, picked by matching the SelectRequest extra
 * against its data column, and writes edits back to that row. GetInfoRequest fills two parallel
 * lists from the row's two JSON columns and looks up names in the Goods table and price data in
 * the Organization table. SetDataInUI turns the named list into the ListView. Tapping a row edits
 * its count in a dialog, and the floating button opens ListGoodsActivity, whose result
 * onActivityResult merges into the list. The edit button then serializes the lists into the row,
 * steered by checkCurrentEdition and listSize.
 */
package ua.org.telmelix.tradingagent;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ua.org.telmelix.tradingagent.data.InfoRequest;
import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;

public class HistoryRequest extends AppCompatActivity {

    private DatabaseHelper databaseHelper;
    private  SQLiteDatabase sqLiteDatabase;
    /**
     * Holds the id and idPrices of the request's idFor organization; the add button passes them to
     * ListGoodsActivity.
     */
    private InfoRequest infoRequest;
    private ListView listView;
    /**
     * Number of goods as loaded; saving compares it with the current list size to detect added
     * goods.
     */
    private int listSize;
    /**
     * Set once either save branch has written the row; it picks between the updated toast and the
     * no-changes toast.
     */
    private boolean checkCurrent;
    /**
     * Set when an existing count changes, either through the dialog buttons or by merging a
     * returned good into a row already listed.
     */
    private boolean checkCurrentEdition;
    private ArrayAdapter<String> arrayAdapter;

    private  TextView countGood;

    /**
     * One entry per loaded good: the id and count decoded from arraygoodsandroid. It never grows
     * after loading.
     */
    private ArrayList<String[]> arrayGoods;
    /**
     * One entry per good: the id used for the Goods lookup, its name, and the current count as
     * text. For loaded goods, index i matches index i of arrayGoods; added goods are appended past
     * its end.
     */
    private ArrayList<String[]> arrayGoodsInfo;
    /**
     * The first-column values of goods added from ListGoodsActivity, kept in the same order they
     * were appended to arrayGoodsInfo.
     */
    private ArrayList<String[]> arrayGoodsNewItem;

    Intent getIntent;
    String selectItem;
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;
        getIntent = getIntent();
        selectItem = getIntent.getStringExtra("SelectRequest");
        infoRequest = new InfoRequest();
        listView = findViewById(R.id.lv_history);


        databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        sqLiteDatabase = databaseHelper.getReadableDatabase();

        Button bt_ok = findViewById(R.id.bt_redaction);
        FloatingActionButton bt_add = findViewById(R.id.bt_add_history);

            bt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intentListGoods = new Intent(mContext, ListGoodsActivity.class);


                    // The middle slot is left empty. onActivityResult does not check request code
                    // 1 and handles any OK result.
                    String[] arrayOrgsInfo = new String[]{infoRequest.getIdPrice(), "", infoRequest.getOrgsFrom()};
                    intentListGoods.putExtra("arrayOrgsInfo", arrayOrgsInfo);
                    startActivityForResult(intentListGoods, 1);
                }
            });


        // Loading runs before either button can be pressed, so listSize, arrayGoods and
        // infoRequest are already set when the listeners use them.
        GetInfoRequest(selectItem);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String stringArrayGoods;
                    String stringArrayGoodsInfo;

                    // Rewrites both columns from the loaded goods only, pairing each arrayGoods id
                    // with its edited count. arraygoodsandroid is stored as Base64 with NO_WRAP,
                    // matching the flag GetInfoRequest decodes with.
                    if (checkCurrentEdition) {
                        JSONObject jsonArrayGoods = new JSONObject();
                        JSONObject jsonArrayGoodsInfo = new JSONObject();

                        for (int i = 0; i < arrayGoods.size(); i++) {
                            JSONObject jsonTypeGoods = new JSONObject();
                            jsonTypeGoods.put("idgood", arrayGoods.get(i)[0]);
                            jsonTypeGoods.put("countgood", arrayGoodsInfo.get(i)[2]);
                            jsonArrayGoods.put(String.valueOf(i + 1), jsonTypeGoods);

                            JSONObject jsonTypeInfo = new JSONObject();
                            jsonTypeInfo.put("idgood", arrayGoodsInfo.get(i)[0]);
                            jsonTypeInfo.put("countgood", arrayGoodsInfo.get(i)[2]);
                            jsonArrayGoodsInfo.put(String.valueOf(i + 1), jsonTypeInfo);
                        }

                        stringArrayGoods = jsonArrayGoods.toString();
                        stringArrayGoodsInfo = jsonArrayGoodsInfo.toString();
                        byte[] stringArrayGoods_Byte = stringArrayGoods.getBytes();
                        String stringArrayGoods_Base64 = Base64.encodeToString(stringArrayGoods_Byte, Base64.NO_WRAP);

                        ContentValues cv_ = new ContentValues();
                        cv_.put("arraygoodsandroid", stringArrayGoods_Base64);

                        cv_.put("arraygoodsInfo", stringArrayGoodsInfo);
                        sqLiteDatabase.update("newRequest", cv_, "data= ?", new String[]{selectItem});
                        checkCurrent = true;
                    }

                    // Added goods make the list longer than listSize, so both columns are rebuilt
                    // over the whole list. This replaces whatever the branch above wrote.
                    if (listSize != arrayGoodsInfo.size()) {

                        JSONObject jsonInfoParent = new JSONObject();
                        JSONObject jsonParent = new JSONObject();

                        int GoodEdition = 0;

                        for (int i = 0; i < arrayGoodsInfo.size(); i++) {

                            JSONObject jsonInfoChild = new JSONObject();

                            jsonInfoChild.put("idgood", arrayGoodsInfo.get(i)[0]);
                            jsonInfoChild.put("countgood", arrayGoodsInfo.get(i)[2]);
                            jsonInfoParent.put(String.valueOf(i + 1), jsonInfoChild);

                            JSONObject jsonChildObject = new JSONObject();

                            // Positions past the loaded goods take their id from
                            // arrayGoodsNewItem, in order. Example: two loaded goods plus one
                            // added gives size 3; i = 0 and 1 use arrayGoods, and i = 2 uses
                            // arrayGoodsNewItem.get(0).
                            if (i >= arrayGoods.size()) {
                                jsonChildObject.put("idgood", arrayGoodsNewItem.get(GoodEdition)[0]);
                                GoodEdition++;
                            } else {
                                jsonChildObject.put("idgood", arrayGoods.get(i)[0]);
                            }

                            jsonChildObject.put("countgood", arrayGoodsInfo.get(i)[2]);
                            jsonParent.put(String.valueOf(i + 1), jsonChildObject);
                        }

                        stringArrayGoodsInfo = jsonInfoParent.toString();
                        stringArrayGoods = jsonParent.toString();

                        byte[] stringArrayGoods_Byte = stringArrayGoods.getBytes();
                        String stringArrayGoods_Base64 = Base64.encodeToString(stringArrayGoods_Byte, Base64.NO_WRAP);

                        ContentValues cv = new ContentValues();
                        cv.put("arraygoodsandroid", stringArrayGoods_Base64);
                        cv.put("arraygoodsInfo", stringArrayGoodsInfo);
                        sqLiteDatabase.update("newRequest", cv, "data= ?", new String[]{selectItem});

                        checkCurrent = true;
                    }

                    // The activity closes only after a save; with nothing changed it stays open.
                    if (checkCurrent) {
                        Toast.makeText(mContext, "Обновлено", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, "Нету изменений", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {

                    e1.printStackTrace();

                }
            }
        });
        } catch (Exception e){

        }
    }
         /**
          * Both JSON columns are objects keyed "1", "2", …, each entry holding idgood and
          * countgood. The loop reads as many keys as arraygoodsInfo has, so arraygoodsandroid
          * needs at least that many.
          */
         void  GetInfoRequest(String dateRequest){

        try {
        Cursor cursorRequest = sqLiteDatabase.query("newRequest",
            new String[]{
                    "id",
                    "arraygoodsInfo",
                    "data",
                    "CheckSend",
                    "idFor",
                    "idFrom",
                    "info",
                    "arraygoodsandroid"
            }, "data = ?", new String[]{dateRequest}, null, null, null);

            // Only the first row with this data value is read.
            cursorRequest.moveToFirst();

        String stringArrayGoods = cursorRequest.getString(cursorRequest.getColumnIndex("arraygoodsInfo"));

            JSONObject jsonGoodsInfo = new JSONObject(stringArrayGoods);

        byte[] byteArrayGoodsByte = Base64.decode(cursorRequest.getString(cursorRequest.getColumnIndex("arraygoodsandroid")),
                        Base64.NO_WRAP);
        String byteArrayGoodsToString = new String(byteArrayGoodsByte);

        JSONObject jsonGoods = new JSONObject(byteArrayGoodsToString);


        int lengthGoods = jsonGoodsInfo.length();


        arrayGoodsInfo = new ArrayList<>();
        arrayGoods = new ArrayList<>();


            for (int i=0; i<lengthGoods; i++){

            JSONObject jsonGoodInfoType = jsonGoodsInfo.getJSONObject(String.valueOf(i+1));
            JSONObject jsonGoodType = jsonGoods.getJSONObject(String.valueOf(i+1));

            // The name is looked up by the arraygoodsInfo id, not the arraygoodsandroid id.
            Cursor cursorGoods = sqLiteDatabase.query("Goods",
                    new String[]{
                            "id",
                            "name"
                    }, "id = ?", new String[]{jsonGoodInfoType.getString("idgood")}, null, null, null);

            cursorGoods.moveToFirst();

            String[] arrayGoodInfo = new String[3];
            String[] arrayGood = new String[2];

            arrayGoodInfo[0] = jsonGoodInfoType.getString("idgood");
            arrayGoodInfo[1] = cursorGoods.getString(cursorGoods.getColumnIndex("name"));
            arrayGoodInfo[2] = jsonGoodInfoType.getString("countgood");

            arrayGood[0] = jsonGoodType.getString("idgood");
            arrayGood[1] = jsonGoodType.getString("countgood");

            cursorGoods.close();

            arrayGoodsInfo.add(arrayGoodInfo);
            arrayGoods.add(arrayGood);
        }

            listSize = arrayGoodsInfo.size();

        // idFor selects the Organization row whose id and idPrices are stored in infoRequest.
        int idFor = Integer.parseInt(cursorRequest.getString(cursorRequest.getColumnIndex("idFor")));
        Cursor cursorSearchFrom = sqLiteDatabase.query("Organization",
                new String[]{"id",
                        "idPrices",
                        "name"
                }, "id = ?", new String[]{String.valueOf(idFor)}, null, null, null);

            cursorSearchFrom.moveToFirst();

        infoRequest.setOrgsFrom(cursorSearchFrom.getString(cursorSearchFrom.getColumnIndex("id")));
        infoRequest.setIdPrice(String.valueOf(cursorSearchFrom.getInt(cursorSearchFrom.getColumnIndex("idPrices"))));
        cursorSearchFrom.close();
        cursorRequest.close();

        // The list is drawn only after every lookup has succeeded; an exception before this point
        // skips drawing.
        SetDataInUI();


        }  catch (JSONException e1) {

    } catch (Exception e){
            e.printStackTrace();
        }
    }

    void SetDataInUI(){

        // Each row reads as the name, then " количество: ", then the count. A new adapter is built
        // on every call, so list edits show only once this runs.
        String[] array = new String[arrayGoodsInfo.size()];

        for (int i=0; i<array.length; i++){
            array[i] = arrayGoodsInfo.get(i)[1] + " количество: " + arrayGoodsInfo.get(i)[2];
        }

       arrayAdapter =
                new ArrayAdapter<>(mContext, R.layout.simpllist, array);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener( onItemClickListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        if( resultCode == RESULT_OK )
        {

            // The dates extra arrives as an Object[] of String[] rows. Index 0 goes to
            // arrayGoodsNewItem, 1 is the name and 2 the count. The good id sits at index 5 in
            // six-element rows and at index 4 otherwise.
            Object[] o = (Object[]) intent.getSerializableExtra("dates");
            String[][] listGoodsInfo = new String[o.length][5];
            for(int r=0;r<o.length;r++) listGoodsInfo[r] = (String[])o[r];

            boolean check;

            // Keep ids of goods added by earlier results so saving can still find them
            if (arrayGoodsNewItem == null) {
                arrayGoodsNewItem = new ArrayList<>();
            }

            for (int m=0; m<listGoodsInfo.length; m++){

                check = false;

                // A returned good already in the list adds its count to that row instead of making
                // a new one. Example: listed id 7 with count 3 plus a returned row for id 7 with
                // count 2 leaves one row with count 5.
                for (int u=0; u<arrayGoodsInfo.size(); u++){
                    if (listGoodsInfo[m].length == 6) {
                        if (listGoodsInfo[m][5].equals(arrayGoodsInfo.get(u)[0])){
                            arrayGoodsInfo.get(u)[2] = String.valueOf(Integer.valueOf(arrayGoodsInfo.get(u)[2]) + Integer.valueOf(listGoodsInfo[m][2]));
                            check = true;
                            break;
                        }
                    } else {
                        if (listGoodsInfo[m][4].equals(arrayGoodsInfo.get(u)[0])){
                            arrayGoodsInfo.get(u)[2] = String.valueOf(Integer.valueOf(arrayGoodsInfo.get(u)[2]) + Integer.valueOf(listGoodsInfo[m][2]));
                            check = true;
                            break;
                        }
                    }
                }
                if (check) checkCurrentEdition = true;
                // Unmatched goods go into arrayGoodsInfo but not arrayGoods; the listSize
                // comparison on save detects this difference.
                if (!check){

                    String[] arrayAdd;
                    if (listGoodsInfo[m].length == 6) {
                        arrayAdd = new String[]{listGoodsInfo[m][5], listGoodsInfo[m][1], listGoodsInfo[m][2]};
                    } else {
                        arrayAdd = new String[]{listGoodsInfo[m][4], listGoodsInfo[m][1], listGoodsInfo[m][2]};
                    }

                        arrayGoodsNewItem.add(new String[]{listGoodsInfo[m][0]});
                        arrayGoodsInfo.add(arrayAdd);
                }
            }

            SetDataInUI();
            arrayAdapter.notifyDataSetChanged();
        }



        super.onActivityResult(requestCode, resultCode, intent);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            final Dialog dialog;
            dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_history);
            dialog.setTitle("Выберите количество");

             countGood = dialog.findViewById(R.id.tx_count_good_history);
            ImageButton bt_pl_g = dialog.findViewById(R.id.bt_plus_history);
            ImageButton bt_mn_g = dialog.findViewById(R.id.bt_minus_history);


            // The dialog starts from the row's current count; changes stay in countGood until OK
            // copies them back.
            countGood.setText(arrayGoodsInfo.get(position)[2]);

            Button dialogButton = dialog.findViewById(R.id.bt_ok);

            dialog.show();

            bt_pl_g.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int g =Integer.parseInt(countGood.getText().toString());
                    checkCurrentEdition = true;
                    g=g+1;
                    countGood.setText(String.valueOf(g));
                }

            });
            bt_mn_g.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int h =Integer.parseInt(countGood.getText().toString());
                    // The minus button never takes the count below 1; at 1 a press does nothing
                    // and sets no flag.
                    if(h!=1){h=h-1;
                        countGood.setText(String.valueOf(h));
                        checkCurrentEdition = true;}

                }
            });

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Writes the dialog text back as the row's count, then rebuilds the adapter so
                    // the row shows the new value.
                    arrayGoodsInfo.get(position)[2] = countGood.getText().toString();

                    SetDataInUI();

                    arrayAdapter.notifyDataSetChanged();
                    dialog.dismiss();

                }
            });
        }
    };



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity without saving.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
