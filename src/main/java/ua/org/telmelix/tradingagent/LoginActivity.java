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
    String message;
    String checkPasswordEquals;
    boolean checkOnComplete;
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

    String [] _arrayParsStore, _arrayParsUser, _arrayParsBrends, _arrayParsPrices, _arrayParsOrgs, _arrayParsKinds, _arrayParsGoods;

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
        handler = new Handler(){
            public void handleMessage(final Message msg) {
                if (checkOnComplete) {
                    Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                }else{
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
        spForSetting = getSharedPreferences(getString(R.string.Rs_SharedKay),MODE_PRIVATE);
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
                checkPasswordEquals = editPassword.getText().toString();
                boolean isEmpty = !checkPasswordEquals.equals("") & checkPasswordEquals.length() > 0;
                if (isEmpty) {
                    progressBar.setVisibility(View.VISIBLE);
                    editPassword.setEnabled(false);
                    login.setEnabled(false);
                    setting.setEnabled(false);

                    Thread myThready = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkOnComplete = false;
                            try {
                                gets = new Gets(mContext);
                                spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay),MODE_PRIVATE);
                                if(!spForSetting.getString("domain","").isEmpty() && !spForSetting.getString("domain","").equals("")) {
                                    _domainWeb = spForSetting.getString("domain", "");
                                    _port = spForSetting.getString("Port", "");
                                    _domainDirectory = spForSetting.getString("Directory", "");
                                    String urlLogin = _domainWeb + _port + _domainDirectory + "/auth.php?api=LOGIN&pass=" + Uri.encode(checkPasswordEquals);
                                    _arrayGet = new String[1];
                                    _arrayGet[0] = urlLogin;
                                    gets.execute(_arrayGet);
                                    _resultGet = gets.get();
                                    if (!mContext.getString(R.string.Rs_ExceptionConnection).equals(_resultGet[0])) {
                                        if (_resultGet[0] == null || _resultGet[0].equals("E001")) {
                                            checkOnComplete = false;
                                            message = getString(R.string.Rs_FieldAuth);
                                        }else if (_resultGet[0].equals("ErrorArgument") || _resultGet[0].equals("404")) {
                                            checkOnComplete = false;
                                            message = "Некорректные данные сервера";
                                        }else{
                                            spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                                            spForSetting.edit().putString("kayLogin", _resultGet[1]).apply();
                                            String KeySession = _resultGet[1];
                                            _arrayParsUser = _resultGet[0].split("\\|\\|");
                                            _arrayGet = new String[2];
                                            //**************************************получение складов**************************************//
                                            _arrayGet[0]= _domainWeb + _port + _domainDirectory + "/stores.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsStore = _resultGet[0].split("\\|\\|");

                                            /**------------------------------Создаем базу данных и записываем информацию-----------------------------*/
                                            databaseHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                                            sqLiteDatabase = databaseHelper.getWritableDatabase();
                                            values = new ContentValues();

                                            /**-----------------Записываем данные в User--------*/
                                            _UserId = Integer.parseInt(_arrayParsUser[0]);
                                            _nameUser = _arrayParsUser[3];
                                            String []arrayAccess = _arrayParsUser[8].split("#");

                                            values.put("id", _UserId);
                                            values.put("fullName", _nameUser);
                                            values.put("idStock",_arrayParsUser[6]);
                                            values.put("idCashbox",_arrayParsUser[7]);
                                            values.put("accessLevel",arrayAccess[0]);
                                            sqLiteDatabase.insert("User",null,values);

                                            /**-----------------Записываем данные в Stock-------*/
                                            int setting = 7;
                                            while (setting < _arrayParsStore.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsStore[setting + 2].split("#");
                                                values.put("id", _arrayParsStore[setting]);
                                                values.put("id1C", _arrayParsStore[setting + 1]);
                                                values.put("name", localPars[0]);
                                                sqLiteDatabase.insert("Stock", null, values);
                                                setting = setting + 3;
                                            }

                                            /**------------------------------Запрашиваем список доступных брендов товаров-----------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/brands.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsBrends = _resultGet[0].split("\\|\\|");
                                            setting = 7;
                                            while (setting < _arrayParsBrends.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsBrends[setting + 1].split("#");
                                                values.put("id",_arrayParsBrends[setting]);
                                                values.put("name",localPars[0]);
                                                sqLiteDatabase.insert("Brands",null,values);
                                                setting = setting + 2;
                                            }


                                            /**-----------------------------------Запрашиваем список существующих цен------------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/prices.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsPrices = _resultGet[0].split("\\|\\|");
                                            setting = 7;
                                            int checkLengthArrayPrices = 0;
                                            while (setting < _arrayParsPrices.length) {
                                                checkLengthArrayPrices++;
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsPrices[setting + 2].split("#");
                                                values.put("id", _arrayParsPrices[setting]);
                                                values.put("id1C", _arrayParsPrices[setting+1]);
                                                values.put("name", localPars[0]);

                                                sqLiteDatabase.insert("Prices",null,values);
                                                setting = setting + 3;
                                            }
                                            /**----------------------------------Запрашиваем список организаций--------------------------*/

                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/orgs.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsOrgs = _resultGet[0].split("\\|\\|");
                                            setting = 7;
                                            while (setting < _arrayParsOrgs.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsOrgs[setting + 5].split("#");
                                                values.put("id", _arrayParsOrgs[setting]);
                                                values.put("id1C", _arrayParsOrgs[setting+1]);
                                                values.put("name", _arrayParsOrgs[setting + 2].replaceAll("&#34;","\""));
                                                values.put("address", _arrayParsOrgs[setting + 3]);
                                                values.put("type",_arrayParsOrgs[setting+4]);
                                                values.put("idPrices",localPars[0]);

                                                sqLiteDatabase.insert("Organization", null, values);
                                                setting = setting + 6;
                                            }
                                            /**----------------------------------Запрашиваем список видов номенклатуры--------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/kinds.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsKinds = _resultGet[0].split("\\|\\|");
                                            setting = 7;
                                            while (setting < _arrayParsKinds.length) {
                                                values = new ContentValues();
                                                String[] localPars = _arrayParsKinds[setting + 2].split("#");
                                                values.put("id", _arrayParsKinds[setting]);
                                                values.put("id1C", _arrayParsKinds[setting+1]);
                                                values.put("name", localPars[0]);

                                                sqLiteDatabase.insert("Kinds", null, values);
                                                setting = setting + 3;
                                            }

                                            /**----------------------------------Запрашиваем список товаров--------------------------*/
                                            _arrayGet = new String[2];
                                            _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/goods.php?api=LIST";
                                            _arrayGet[1] = KeySession;
                                            gets = new Gets(mContext);
                                            gets.execute(_arrayGet);
                                            _resultGet = gets.get();
                                            _arrayParsGoods = _resultGet[0].replaceAll("&#34;","\"").split("\\|\\|");
                                            setting = 7;

                                            int setLengthArray = (_arrayParsGoods.length - 7)/13;
                                            for(int z = 0; z < setLengthArray; z++){
                                                    values = new ContentValues();
                                                    values.put("id", _arrayParsGoods[setting]);
                                                    values.put("name", _arrayParsGoods[setting + 2]);

                                                    sqLiteDatabase.insert("Goods", null, values);
                                                setting = setting + 13;
                                            }

                                            /**----------------------------------Запрашиваем список списков товаров--------------------------*/

                                            for(int i = 1; i <= checkLengthArrayPrices; i++){
                                                _arrayGet[0] = _domainWeb + _port + _domainDirectory + "/store_goods.php?api=LIST&priceid="+i;
                                                _arrayGet[1] = KeySession;
                                                gets = new Gets(mContext);
                                                gets.execute(_arrayGet);
                                                _resultGet = gets.get();
                                                values = new ContentValues();
                                                values.put("id", String.valueOf(i));
                                                values.put("ListGoods",_resultGet[0].replaceAll("&#34;","\""));
                                                sqLiteDatabase.insert("ListGoods", null, values);
                                            }
                                            databaseHelper.close();
                                            SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), MODE_PRIVATE);
                                            sp.edit().putBoolean(mContext.getString(R.string.Rs_SharedBoolKay),true).apply();
                                            checkOnComplete = true;
                                            message = mContext.getString(R.string.Rs_Welcome) + _nameUser;
                                        }
                                    } else {
                                        checkOnComplete = false;
                                        message = "Введите данные сервера";
                                    }

                                }else{
                                    checkOnComplete = false;
                                    message = getString(R.string.Rs_NotConnectInternet);
                                }
                            }catch (Exception e){
                                checkOnComplete = false;
                                message = getString(R.string.Rs_UserSystemError);
                            }
                            handler.sendEmptyMessage(1);
                        }

                    });
                    myThready.start();
                }else{
                    Toast.makeText(mContext,getString(R.string.Rs_EnterPassword),Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**----------------------------Преход на настроечное меню сервера--------------------------------*/
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetting = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intentSetting);
            }
        });
    }
}
