/*
 * Lets the user review and edit the goods of one stored return record, found in the "newReturn"
 * table by the "data" value passed in the "SelectRequest" extra. GetInfoRequest decodes the
 * record's two JSON goods maps, takes names from "Goods" and the source organization from
 * "Organization", and SetDataInUI lists each good with its count. Counts change through the item
 * dialog, and goods picked in ListGoodsActivity come back through onActivityResult, where each is
 * either merged into a matching entry or appended. The save button rewrites both JSON columns of
 * the same row from the in-memory lists, so loading must finish before any edit or save.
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

/**
 * Keeps edits in memory only until the save button writes them back; leaving through the up arrow
 * drops unsaved changes.
 */
public class InfoReturn extends AppCompatActivity {

    /**
     * Receives the source organization id and price id, so the goods picker opens for the same
     * organization.
     */
    private InfoRequest infoRequest;
    private TextView countGood;
    private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private ArrayAdapter<String> arrayAdapter;
    private ListView listView;
    String selectItem;
    Intent getIntent;
    Context mContext;
    /**
     * Set once a save has written the row; it decides between finishing with an update toast and
     * staying open with a no-changes toast.
     */
    private boolean checkCurrent;
    /**
     * Set when a count changes in the dialog or a picked good is merged into an existing entry; it
     * triggers the rewrite of the loaded entries on save.
     */
    private boolean checkCurrentEdition;
    /**
     * One [idgood, countgood] pair per good loaded from the Base64 column, in key order; saving
     * uses only index 0.
     */
    private ArrayList<String[]> arrayGoods;
    /**
     * Number of goods loaded from the record; if arrayGoodsInfo is larger on save, goods were
     * appended.
     */
    private int listSize;
    /**
     * One [id, name, count] entry per list row, in order; loaded goods come first and appended
     * goods follow, and the saved counts are taken from here.
     */
    private ArrayList<String[]> arrayGoodsInfo;
    /**
     * Holds one single-element array per appended good, with the picker row's first field, in the
     * order the goods were appended to arrayGoodsInfo, so arrayGoodsInfo.size() equals
     * arrayGoods.size() plus this list's size.
     */
    private ArrayList<String[]> arrayGoodsNewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_history_request);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mContext = this;
            getIntent = getIntent();
            // Key of the record to edit; it selects the row on load and is the WHERE argument of
            // every update.
            selectItem = getIntent.getStringExtra("SelectRequest");
            infoRequest = new InfoRequest();
            listView = findViewById(R.id.lv_history);
            databaseHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            sqLiteDatabase = databaseHelper.getReadableDatabase();
            Button buttonOk = findViewById(R.id.bt_redaction);
            FloatingActionButton floatingActionButton = findViewById(R.id.bt_add_history);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
Intent intent = new Intent(mContext, ListGoodsActivity.class);
                    // Passes the price id, an empty middle field and the source organization id;
                    // the picker returns its choices through onActivityResult with request code 1.
                    intent.putExtra("arrayOrgsInfo", new String[]{infoRequest.getIdPrice(), "", infoRequest.getOrgsFrom()});
                    startActivityForResult(intent, 1);
                }
            });
            // Runs after the FAB listener is set but before the save listener; both the picker and
            // the save read the fields it fills.
            GetInfoRequest(selectItem);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rewrites only the loaded goods: each key "i+1" pairs the id from
                        // arrayGoods with the count from arrayGoodsInfo, so count edits reach both
                        // columns.
                        if (checkCurrentEdition) {
                            JSONObject jsonObjectGood = new JSONObject();
                            JSONObject jsonObjectGoodInfo = new JSONObject();
                            for (int i = 0; i < arrayGoods.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("idgood", arrayGoods.get(i)[0]);
                                jsonObject.put("countgood", arrayGoodsInfo.get(i)[2]);
                                jsonObjectGood.put(String.valueOf(i + 1), jsonObject);

                                JSONObject jsonObjectInfo = new JSONObject();
                                jsonObjectInfo.put("idgood", arrayGoodsInfo.get(i)[0]);
                                jsonObjectInfo.put("countgood", arrayGoodsInfo.get(i)[2]);
                                jsonObjectGoodInfo.put(String.valueOf(i + 1), jsonObjectInfo);

                            }
                            String jsonToString = jsonObjectGood.toString();
                            String jsonToStringInfo = jsonObjectGoodInfo.toString();
                            // The "arraygoodsandroid" column holds its JSON Base64-encoded without
                            // line breaks, matching the NO_WRAP decode in GetInfoRequest.
                            String jsonToBase64 = Base64.encodeToString(jsonToString.getBytes(), Base64.NO_WRAP);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("arraygoodsandroid", jsonToBase64);
                            contentValues.put("arraygoodsInfo", jsonToStringInfo);
                            sqLiteDatabase.update("newReturn", contentValues, "data= ?", new String[]{selectItem});
                            checkCurrent = true;
                        }
                        // Runs when goods were appended and rebuilds both maps over every entry,
                        // so it overwrites the write above when both apply. Example: with 2 loaded
                        // goods and 1 appended, keys "1" and "2" take ids from arrayGoods and key
                        // "3" takes arrayGoodsNewItem[0][0].
                        if (listSize != arrayGoodsInfo.size()) {
                            JSONObject jsonObjectGoodInfo = new JSONObject();
                            JSONObject jsonObjectGood = new JSONObject();
                            int i2=0;
                            for (int i = 0; i < arrayGoodsInfo.size(); i++) {
                                JSONObject jsonObjectInfo = new JSONObject();
                                jsonObjectInfo.put("idgood", arrayGoodsInfo.get(i)[0]);
                                jsonObjectInfo.put("countgood", arrayGoodsInfo.get(i)[2]);
                                jsonObjectGoodInfo.put(String.valueOf(i + 1), jsonObjectInfo);
                                JSONObject jsonObject = new JSONObject();
                                // entries past the loaded goods are the newly added ones, in order
                                if (i >= arrayGoods.size()) {
                                     jsonObject.put("idgood", arrayGoodsNewItem.get(i2)[0]);
                                     i2++;
                                } else {
                                    jsonObject.put("idgood", arrayGoods.get(i)[0]);
                                }
                                jsonObject.put("countgood", arrayGoodsInfo.get(i)[2]);
                                jsonObjectGood.put(String.valueOf(i + 1), jsonObject);
                            }
                            String jsonToStringInfo = jsonObjectGoodInfo.toString();
                            String jsonToString = jsonObjectGood.toString();
                            String jsonToBase64 = Base64.encodeToString(jsonToString.getBytes(), Base64.NO_WRAP);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("arraygoodsandroid", jsonToBase64);
                            contentValues.put("arraygoodsInfo", jsonToStringInfo);

                            sqLiteDatabase.update("newReturn", contentValues, "data= ?", new String[]{selectItem});
                            checkCurrent = true;
                        }
                        // The screen closes only after a write; otherwise it stays open.
                        if (checkCurrent) {
                            Toast toast = Toast.makeText(mContext, "Обновлено", Toast.LENGTH_LONG);
                            toast.show();
                            finish();
                        } else {
                            Toast toast = Toast.makeText(mContext, "Нету изменений", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
        } catch (Exception error) {
        }
    }

    /**
     * Opens a count dialog for the tapped row, starting from that entry's stored count.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_history);
            dialog.setTitle("Выберите количество");
            countGood = dialog.findViewById(R.id.tx_count_good_history);
            ImageButton plus = dialog.findViewById(R.id.bt_plus_history);
            ImageButton minus = dialog.findViewById(R.id.bt_minus_history);
            countGood.setText(arrayGoodsInfo.get(position)[2]);
            Button ok = dialog.findViewById(R.id.bt_ok);
            dialog.show();
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int countLocal;
                    countLocal = Integer.parseInt(countGood.getText().toString());
                    // Each press marks the record as edited, before OK is tapped.
                    checkCurrentEdition = true;
                    countGood.setText(String.valueOf(countLocal + 1));
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int countLocal;
                    countLocal = Integer.parseInt(countGood.getText().toString());
                    // The count stops at 1; pressing minus at 1 changes nothing and marks no edit.
                    if (countLocal != 1) {
                        countGood.setText(String.valueOf(countLocal - 1));
                        checkCurrentEdition = true;
                    }
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK copies the shown count into arrayGoodsInfo; the list is then rebuilt
                    // from it.
                    arrayGoodsInfo.get(position)[2] = countGood.getText().toString();
                    SetDataInUI();
                    arrayAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
        }
    };

    void GetInfoRequest(String dataRequest) {
        try {
            // Reads the first row whose "data" matches the selected key.
            Cursor cursorReturn = sqLiteDatabase.query("newReturn", new String[]{"id", "arraygoodsInfo", "data", "CheckSend", "idFor", "idFrom", "info", "arraygoodsandroid"}, "data = ?", new String[]{dataRequest}, null, null, null);
            cursorReturn.moveToFirst();
            // "arraygoodsInfo" holds plain JSON keyed "1" to n, each value with "idgood" and
            // "countgood".
            String stringArrayGoods = cursorReturn.getString(cursorReturn.getColumnIndex("arraygoodsInfo"));
            JSONObject jsonObjectInfo = new JSONObject(stringArrayGoods);

            String jsonGoods = cursorReturn.getString(cursorReturn.getColumnIndex("arraygoodsandroid"));
            byte[] byteJsonGoods = Base64.decode(jsonGoods, Base64.NO_WRAP);
            String byteJsonGoodsToString = new String(byteJsonGoods);
            JSONObject jsonObjectGoods = new JSONObject(byteJsonGoodsToString);

            // The key count of the plain map sets the loop length; the encoded map is read with
            // the same keys, so both must hold entries "1" to n.
            int lengthGoods = jsonObjectInfo.length();
            arrayGoodsInfo = new ArrayList<>();
            arrayGoods = new ArrayList<>();
            for (int i = 0; i < (lengthGoods); i++) {
                JSONObject objectOfGoodsInfo = jsonObjectInfo.getJSONObject(String.valueOf(i + 1));
                JSONObject objectOfGoods = jsonObjectGoods.getJSONObject(String.valueOf(i + 1));
                // The good's name comes from the "Goods" table, looked up by the id from the plain
                // map.
                Cursor cursorGoods = sqLiteDatabase.query("Goods", new String[]{"id", "name"}, "id = ?", new String[]{objectOfGoodsInfo.getString("idgood")}, null, null, null);
                cursorGoods.moveToFirst();
                String[] localGoodsInfo = new String[3];
                String[] localGoods = new String[2];
                localGoodsInfo[0] = objectOfGoodsInfo.getString("idgood");
                localGoodsInfo[1] = cursorGoods.getString(cursorGoods.getColumnIndex("name"));
                localGoodsInfo[2] = objectOfGoodsInfo.getString("countgood");
                localGoods[0] = objectOfGoods.getString("idgood");
                localGoods[1] = objectOfGoods.getString("countgood");
                cursorGoods.close();
                arrayGoodsInfo.add(localGoodsInfo);
                arrayGoods.add(localGoods);
            }
            // Recorded after loading so the save button can tell whether goods were appended
            // since.
            listSize=arrayGoodsInfo.size();

            // idFrom is read as text and parsed to int before the organization lookup.
            int idFrom = Integer.parseInt(cursorReturn.getString(cursorReturn.getColumnIndex("idFrom")));
            Cursor cursorSearchFrom = sqLiteDatabase.query("Organization", new String[]{"id", "idPrices", "name"}, "id = ?", new String[]{String.valueOf(idFrom)}, null, null, null);
            cursorSearchFrom.moveToFirst();
            infoRequest.setOrgsFrom(cursorSearchFrom.getString(cursorSearchFrom.getColumnIndex("id")));
            infoRequest.setIdPrice(String.valueOf(cursorSearchFrom.getInt(cursorSearchFrom.getColumnIndex("idPrices"))));
            cursorSearchFrom.close();
            cursorReturn.close();

            SetDataInUI();
        } catch (JSONException error) {
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /**
     * Builds a new adapter on each call from arrayGoodsInfo, one "name количество: count" row per
     * entry, and re-attaches the item listener.
     */
    void SetDataInUI() {
        String[] goodsToList = new String[arrayGoodsInfo.size()];
        for (int i = 0; i < goodsToList.length; i++) {
            goodsToList[i] = arrayGoodsInfo.get(i)[1] + " количество: " + arrayGoodsInfo.get(i)[2];
        }
        arrayAdapter = new ArrayAdapter<>(mContext, R.layout.simpllist, goodsToList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return is handled; the request code is not checked.
        if (resultCode == RESULT_OK) {
            Object[] dates;
            dates = (Object[]) data.getSerializableExtra("dates");
            // Each row is then replaced by the picker's own array, so its length is whatever the
            // picker sent, not 5.
            String[][] listGoodsInfoResult = new String[dates.length][5];
            for (int i = 0; i < dates.length; i++) {
                listGoodsInfoResult[i] = (String[]) dates[i];
            }
            // keep goods added earlier, they are still in arrayGoodsInfo
            if (arrayGoodsNewItem == null) {
                arrayGoodsNewItem = new ArrayList<>();
            }
            for(int i=0; i<listGoodsInfoResult.length; i++){
                boolean localCheckSearch=false;
                    for (int i2=0; i2<arrayGoodsInfo.size(); i2++) {
                        // A 6-field row carries the good id at index 5 and any other row at index
                        // 4; index 1 is the name, index 2 the count, and index 0 is what gets
                        // saved as the id for a new good.
                        if (listGoodsInfoResult[i].length==6) {
                            if (listGoodsInfoResult[i][5].equals(arrayGoodsInfo.get(i2)[0])) {
                                // A picked good already in the list adds its count to the stored
                                // one, e.g. a stored "3" plus a picked "2" becomes "5", and the
                                // search stops.
                                arrayGoodsInfo.get(i2)[2] = String.valueOf(Integer.valueOf(arrayGoodsInfo.get(i2)[2]) + Integer.valueOf(listGoodsInfoResult[i][2]));
                                localCheckSearch = true;
                                break;
                            } else {
                                // The flag resets on each mismatch, but the break on a match means
                                // it ends true exactly when some entry matched, and false on an
                                // empty list.
                                localCheckSearch = false;
                            }
                        }else{
                            if (listGoodsInfoResult[i][4].equals(arrayGoodsInfo.get(i2)[0])) {
                                arrayGoodsInfo.get(i2)[2] = String.valueOf(Integer.valueOf(arrayGoodsInfo.get(i2)[2]) + Integer.valueOf(listGoodsInfoResult[i][2]));
                                localCheckSearch = true;
                                break;
                            } else {
                                localCheckSearch = false;
                            }

                        }

                    }

                    // A merge changes a loaded count, so it needs the rewrite of loaded entries on
                    // save.
                    if (localCheckSearch) checkCurrentEdition = true;
                    if(!localCheckSearch){
                        String[] arrayInfo = null;
                        if(listGoodsInfoResult[i].length==6) {
                        arrayInfo=new String[]{listGoodsInfoResult[i][5], listGoodsInfoResult[i][1], listGoodsInfoResult[i][2]};
                        }else{
                            arrayInfo=new String[]{listGoodsInfoResult[i][4], listGoodsInfoResult[i][1], listGoodsInfoResult[i][2]};
                        }
                        // The new-item list and arrayGoodsInfo grow together, so their tail
                        // entries stay aligned for the save loop.
                        arrayGoodsNewItem.add(new String[]{listGoodsInfoResult[i][0]});
                        arrayGoodsInfo.add(arrayInfo);
                    }

            }
            // Rebuilds the adapter so the merged and appended goods show.
            SetDataInUI();
            arrayAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
