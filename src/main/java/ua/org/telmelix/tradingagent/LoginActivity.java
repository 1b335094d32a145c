/*
 * Login screen that signs the user in and copies the server's reference data into the local SQLite
 * database. onCreate checks a stored first-run flag, then wires two buttons: settings opens
 * SettingActivity, and login starts a worker thread. The worker reads the server address from
 * shared preferences and authenticates with the password. It then requests stores, brands, prices,
 * organizations, kinds, goods and per-price goods lists, parsing each "||"-separated reply into
 * table rows. The worker leaves its outcome in the fields message and checkOnComplete and signals
 * a Handler, which on the UI thread either opens MainActivity or restores the form.
 */
package ua.org.telmelix.tradingagent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ua.org.telmelix.tradingagent.dataBase.DatabaseHelper;
import ua.org.telmelix.tradingagent.helper.CheckingConnection;
import ua.org.telmelix.tradingagent.spinner.Welcome;

public class LoginActivity extends AppCompatActivity {

    EditText editPassword;

    Context mContext;
    public static boolean CheckSetting;
    /**
     * Written by the login thread and read by the handler; it holds the toast text for either
     * outcome.
     */
    String message;
    String password;
    /**
     * Set to true only at the very end of a fully completed sync; the handler branches on it to
     * decide between opening the main screen and re-enabling the form.
     */
    boolean checkOnComplete;
    /**
     * Reply of the most recent request: index 0 carries the payload or an error code, and after
     * login index 1 carries the session key.
     */
    String[] _resultGet;
    String[] _arrayGet;
    String _domainWeb;
    String _port;
    String _nameUser;
    String _domainDirectory;
    int _UserId;

    ProgressBar progressBar;
    Gets gets;
    Handler handler;
    SharedPreferences spForSetting;
    DatabaseHelper databaseHelper;
    SQLiteDatabase sqLiteDatabase;
    ContentValues values;

    /**
     * Each array holds one server reply split on "||"; in every list reply the records start at
     * index 7.
     */
    String [] _arrayParsStore, _arrayParsUser, _arrayParsBrands, _arrayParsPrices, _arrayParsOrgs, _arrayParsKinds, _arrayParsGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Button setting = findViewById(R.id.bt_setting);
        final Button login = findViewById(R.id.bt_login);
        editPassword = findViewById(R.id.editPassword);
        mContext = this;
        new CheckingConnection(this);
        progressBar = findViewById(R.id.pb_login);
        // Created in onCreate, so this no-argument Handler is bound to the main thread's Looper.
        // Its handleMessage therefore runs on the UI thread and may touch views that the worker
        // thread must not touch.
        handler = new Handler(){
            public void handleMessage(final Message msg) {
                // On success it starts MainActivity and finishes, so Back does not return to the
                // login form.
                if (checkOnComplete) {
                    Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                }else{
                    // On failure the controls disabled by the click handler are turned back on so
                    // the user can retry.
                    Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    editPassword.setEnabled(true);
                    login.setEnabled(true);
                    setting.setEnabled(true);
                }
            }
        };


        /**-----------------------------Проверка на первый запуск----------------------------*/
        Intent windowsWelcome = new Intent(mContext,Welcome.class);
        // The same preferences file also holds the server address, the session key and the
        // first-run flag.
        spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay),MODE_PRIVATE);
        // The flag is written only after a successful sync, so a device that has already synced
        // skips the form. It opens MainActivity with Welcome started on top and closes this
        // activity; otherwise only Welcome is shown above the login form.
        if(spForSetting.getBoolean(getString(R.string.Rs_SharedBoolKay),false)){
            startActivity(new Intent(this,MainActivity.class));
            startActivity(windowsWelcome);
            finish();
        }else{
            startActivity(windowsWelcome);
        }


        /**--------------------------Вход в приложение------------------------------------------*/
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty password skips the network work entirely and only shows the
                // enter-password toast.
                password = editPassword.getText().toString();
                boolean isNotEmpty = !password.equals("") & password.length() > 0;
                if (isNotEmpty) {
                    // Input and buttons stay disabled while the thread runs, which prevents a
                    // second concurrent login; the handler re-enables them on failure.
                    progressBar.setVisibility(View.VISIBLE);
                    editPassword.setEnabled(false);
                    login.setEnabled(false);
                    setting.setEnabled(false);

                    Thread loginThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Reset first so that any early exit, including an exception, reports
                            // failure.
                            checkOnComplete = false;
                            try {
                                gets = new Gets(mContext);
                                spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay),MODE_PRIVATE);
                                // With no saved domain the request is never made and the
                                // Rs_NotConnectInternet message is reported.
                                if(!spForSetting.getString("domain","").isEmpty() && !spForSetting.getString("domain","").equals("")) {
                                    _domainWeb = spForSetting.getString("domain", "");
                                    _port = spForSetting.getString("Port", "");
                                    _domainDirectory = spForSetting.getString("Directory", "");
                                    String urlLogin = _domainWeb + _port + _domainDirectory + "/auth.php?api=LOGIN&pass=" + Uri.encode(password);
                                    _arrayGet = new String[1];
                                    _arrayGet[0] = urlLogin;
                                    // Each request passes a fresh array to a new Gets instance and
                                    // takes the String[] reply from get(). Login sends only the
                                    // URL; later calls add the session key as the second element.
                                    gets.execute(_arrayGet);
                                    _resultGet = gets.get();
                                    // A reply equal to the Rs_ExceptionConnection string leads to
                                    // the "enter server data" message instead of any parsing.
                                    if (!mContext.getString(R.string.Rs_ExceptionConnection).equals(_resultGet[0])) {
                                        // The null test comes before equals, so a missing payload
                                        // is treated like the E001 code as an authentication
                                        // failure.
                                        if (_resultGet[0] == null || _resultGet[0].equals("E001")) {
                                            checkOnComplete = false;
                                            message = getString(R.string.Rs_FieldAuth);
                                        }else if (_resultGet[0].equals("ErrorArgument") || _resultGet[0].equals("404")) {
                                            checkOnComplete = false;
                                            message = "Некорректные данные сервера";
                                        }else{
                                            // Any other reply is taken as a successful login; its
                                            // index 1 is the session key for all following
                                            // requests.
                                            spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                                            spForSetting.edit().putString("kayLogin", _resultGet[1]).apply();
                                            String KeySession = _resultGet[1];
                                            // User record fields used below: 0 is the numeric id,
                                            // 3 the full name, 6 the stock id, 7 the cashbox id,
                                            // and 8 a "#"-separated access value whose first part
                                            // is kept.
                                            _arrayParsUser = _resultGet[0].split("\\|\\|");
                                            _arrayGet = new String[2];
                                            //**************************************получение складов**************************************//
                                            _arrayGet[0]= _domainWeb + _port + _domainDirectory + "/stores.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            // Stores must be fetched before the database is
                                            // opened, although rows are written only afterwards.
                                            _arrayParsStore = _resultGet[0].split("\\|\\|");

                                            /**------------------------------Создаем базу данных и записываем информацию-----------------------------*/
                                            databaseHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                                            sqLiteDatabase = databaseHelper.getWritableDatabase();
                                            values = new ContentValues();

                                            /**-----------------Записываем данные в User--------*/
                                            _UserId = Integer.parseInt(_arrayParsUser[0]);
                                            // A non-numeric id at index 0 makes parseInt throw;
                                            // the catch then reports a system error and nothing is
                                            // written.
                                            _nameUser = _arrayParsUser[3];
                                            String []arrayAccess = _arrayParsUser[8].split("#");

                                            values.put("id", _UserId);
                                            values.put("fullName", _nameUser);
                                            values.put("idStock",_arrayParsUser[6]);
                                            values.put("idCashbox",_arrayParsUser[7]);
                                            values.put("accessLevel",arrayAccess[0]);
                                            sqLiteDatabase.insert("User",null,values);

                                            /**-----------------Записываем данные в Stock-------*/
                                            int position = 7;
                                            // Stores come in triples of id, 1C id and a
                                            // "#"-separated name. With 13 elements the loop reads
                                            // records at 7 and 10. A trailing partial record makes
                                            // position + 2 pass the end, and the catch turns that
                                            // into the error message.
                                            while (position < _arrayParsStore.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsStore[position + 2].split("#");
                                                values.put("id", _arrayParsStore[position]);
                                                values.put("id1C", _arrayParsStore[position + 1]);
                                                values.put("name", localPars[0]);
                                                sqLiteDatabase.insert("Stock", null, values);
                                                position = position + 3;
                                            }

                                            /**------------------------------Запрашиваем список доступных брендов товаров-----------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/brands.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsBrands = _resultGet[0].split("\\|\\|");
                                            position = 7;
                                            // Brands come in pairs of id and "#"-separated name,
                                            // so the index moves by 2.
                                            while (position < _arrayParsBrands.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsBrands[position + 1].split("#");
                                                values.put("id",_arrayParsBrands[position]);
                                                values.put("name",localPars[0]);
                                                sqLiteDatabase.insert("Brands",null,values);
                                                position = position + 2;
                                            }


                                            /**-----------------------------------Запрашиваем список существующих цен------------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/prices.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsPrices = _resultGet[0].split("\\|\\|");
                                            position = 7;
                                            // Counts the price records read. The final loop reuses
                                            // this count as the range of price ids it asks for.
                                            int checkLengthArrayPrices = 0;
                                            while (position < _arrayParsPrices.length) {
                                                checkLengthArrayPrices++;
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsPrices[position + 2].split("#");
                                                values.put("id", _arrayParsPrices[position]);
                                                values.put("id1C", _arrayParsPrices[position+1]);
                                                values.put("name", localPars[0]);

                                                sqLiteDatabase.insert("Prices",null,values);
                                                position = position + 3;
                                            }
                                            /**----------------------------------Запрашиваем список организаций--------------------------*/

                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/orgs.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsOrgs = _resultGet[0].split("\\|\\|");
                                            position = 7;
                                            // Organizations have six fields: id, 1C id, name,
                                            // address, type and a "#"-separated price id. The name
                                            // has the HTML entity for a double quote turned back
                                            // into a quote character.
                                            while (position < _arrayParsOrgs.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsOrgs[position + 5].split("#");
                                                values.put("id", _arrayParsOrgs[position]);
                                                values.put("id1C", _arrayParsOrgs[position+1]);
                                                values.put("name", _arrayParsOrgs[position + 2].replaceAll("&#34;","\""));
                                                values.put("address", _arrayParsOrgs[position + 3]);
                                                values.put("type",_arrayParsOrgs[position+4]);
                                                values.put("idPrices",localPars[0]);

                                                sqLiteDatabase.insert("Organization", null, values);
                                                position = position + 6;
                                            }
                                            /**----------------------------------Запрашиваем список видов номенклатуры--------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/kinds.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsKinds = _resultGet[0].split("\\|\\|");
                                            position = 7;
                                            // Kinds use the same triple layout as stores and
                                            // prices.
                                            while (position < _arrayParsKinds.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsKinds[position + 2].split("#");
                                                values.put("id", _arrayParsKinds[position]);
                                                values.put("id1C", _arrayParsKinds[position+1]);
                                                values.put("name", localPars[0]);

                                                sqLiteDatabase.insert("Kinds", null, values);
                                                position = position + 3;
                                            }

                                            /**----------------------------------Запрашиваем список товаров--------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/goods.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            // The quote entity is replaced on the whole reply
                                            // before splitting, so every goods field is unescaped.
                                            _arrayParsGoods = _resultGet[0].replaceAll("&#34;","\"").split("\\|\\|");
                                            position = 7;

                                            // Goods records are 13 fields wide and only fields 0
                                            // and 2 are stored. Integer division drops a trailing
                                            // partial record: with 33 elements, (33 - 7) / 13 = 2
                                            // records, at 7 and 20.
                                            int setLengthArray = (_arrayParsGoods.length - 7)/13;
                                            for(int z = 0; z < setLengthArray; z++){
                                                    values = new ContentValues();
                                                    values.put("id", _arrayParsGoods[position]);
                                                    values.put("name", _arrayParsGoods[position + 2]);

                                                    sqLiteDatabase.insert("Goods", null, values);
                                                position = position + 13;
                                            }

                                            /**----------------------------------Запрашиваем список списков товаров--------------------------*/

                                            for(int i = 1; i <= checkLengthArrayPrices; i++){
                                                _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/store_goods.php?api=LIST&priceid="+i;
                                                _arrayGet[1] = KeySession;
                                                gets = new Gets(mContext);
                                                gets.execute(_arrayGet);
                                                _resultGet = gets.get();
                                                values = new ContentValues();
                                                // Each reply is stored whole, unparsed, as one row
                                                // keyed by the requested price number.
                                                values.put("id", String.valueOf(i));
                                                values.put("ListGoods",_resultGet[0].replaceAll("&#34;","\""));
                                                sqLiteDatabase.insert("ListGoods", null, values);
                                            }
                                            // Reached only when every request and insert
                                            // succeeded. The inserts run without a transaction, so
                                            // an exception partway keeps the rows already written
                                            // and skips this close.
                                            databaseHelper.close();
                                            SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                                            // Setting the flag here makes the next launch skip the
                                            // login form, through the check in onCreate.
                                            sp.edit().putBoolean(mContext.getString(R.string.Rs_SharedBoolKay),true).apply();
                                            checkOnComplete = true;
                                            message = mContext.getString(R.string.Rs_Welcome) + _nameUser;
                                        }
                                    } else {
                                        // The connection-exception reply from the login request
                                        // ends up here.
                                        checkOnComplete = false;
                                        message = "Введите данные сервера";
                                    }

                                }else{
                                    checkOnComplete = false;
                                    message = getString(R.string.Rs_NotConnectInternet);
                                }
                            }catch (Exception e){
                                // Any exception from parsing, indexing, a request or the database
                                // lands here with one generic message.
                                checkOnComplete = false;
                                message = getString(R.string.Rs_UserSystemError);
                            }
                            // Sent after the try/catch, so the handler also runs when an exception
                            // was caught; its what value is not read.
                            handler.sendEmptyMessage(1);
                        }

                    });
                    // All network and database work runs on this thread; only the handler touches
                    // the UI.
                    loginThread.start();
                }else{
                    // The toast uses the activity's context directly because the click listener
                    // runs on the UI thread.
                    Toast.makeText(mContext,getString(R.string.Rs_EnterPassword),Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**----------------------------Преход на настроечное меню сервера--------------------------------*/
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login thread later reads the domain, Port and Directory values from the same
                // preferences file.
                Intent intentSetting = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intentSetting);
            }
        });
    }
}
