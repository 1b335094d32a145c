/*
 * Creates the app's SQLite schema: eleven tables whose names and columns come from the DB constant
 * classes and are built once as create-table strings. SQLiteOpenHelper calls onCreate when the
 * database file does not yet exist. onCreate runs the statements in order inside one try block, so
 * a failure stops the statements that follow it. onUpgrade does nothing, so a higher version
 * leaves the existing tables unchanged. The constructor takes name and version from the caller
 * rather than using DATABASE_NAME and DATABASE_VERSION itself.
 */
package ua.org.telmelix.tradingagent.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DatabaseHelper extends SQLiteOpenHelper{

    // имя файла базы данных
    public static final String DATABASE_NAME = "TradingAgent.db";

    // версия БД
    public static final int DATABASE_VERSION = 1;

    // конструктор
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens the file lazily, so onCreate runs on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, name, factory, version);
    }

    // SQL запросы на создание таблицы
    private static final String DATABASE_CREATE = "create table " +
            DBNewRequest.DATABASE_TABLE
            + " ("+DBNewRequest.ID_COLUMN+" INTEGER PRIMARY KEY, "
            +DBNewRequest.NAMEGOODARRAY_COLUMN+" text, "
            +DBNewRequest.IDFROM_COLUMN+" text, "
            +DBNewRequest.IDFOR_COLUMN+" text, "
            +DBNewRequest.IDPRICE_COLUMN+" text, "
            +DBNewRequest.CHECKSEND_COLUMN+" text, "
            +DBNewRequest.INFO_COLUMN+" text, "
            +DBNewRequest.TOTALSUM_COLUMN+" text, "
            +DBNewRequest.ARRAYGOODSANDROID_COLUMN+" text, "
            +DBNewRequest.ARRAYGOODSINFO_COLUMN+" text, "
            +DBNewRequest.DATENOTIME_COLUMN+" text, "
            +DBNewRequest.DATE_COLUMN+" text, "
            +DBNewRequest.URLLINE_COLUMN+" text"+");";

    /**
     * This table and the reference tables after it, up to Brands, declare no primary key, so the
     * schema allows duplicate ids. Only newRequest, newReturn, HTMLCODE and ListGoods use INTEGER
     * PRIMARY KEY, which SQLite fills in when an insert leaves id out.
     */
    private static final String DATABASE_CREATE_User = "create table " + DBUser.DATABASE_TABLE
            + " (" + DBUser.ID_COLUMN + " integer not null, "
            + DBUser.FullName_COLUMN + " text, "
            + DBUser.IDStock_COLUMN+ " integer not null, "
            + DBUser.IDCashbox_COLUMN + " integer not null, "
            + DBUser.AccessLevel_COLUMN + " integer not null" + ");";

    private static final String DATABASE_CREATE_Stock = "create table " + DBStock.DATABASE_TABLE
            + " (" + DBStock.ID_COLUMN + " integer not null, "
            + DBStock.ID1C_COLUMN + " text, "
            + DBStock.Name_COLUMN + " text" + ");";

    private static final String DATABASE_CREATE_Prices = "create table " + DBPrices.DATABASE_TABLE
            + " (" + DBPrices.ID_COLUMN + " integer not null, "
            + DBPrices.ID1C_COLUMN + " text, "
            + DBPrices.Name_COLUMN + " text" + ");";

    private static final String DATABASE_CREATE_Kinds = "create table " + DBKinds.DATABASE_TABLE
            + " (" + DBKinds.ID_COLUMN + " integer not null, "
            + DBKinds.ID1C_COLUMN + " text, "
            + DBKinds.Count_COLUMN + " text, "
            + DBKinds.Name_COLUMN + " text" + ");";

    private static final String DATABASE_CREATE_Goods = "create table " + DBGoods.DATABASE_TABLE
            + " (" + DBGoods.ID_COLUMN + " integer not null, "
            + DBGoods.NAME_COLUMN + " text, "
            + DBGoods.COUNT_COLUMN + " text" + ");";

    /**
     * idPrices is a not-null integer here, so every insert must give it a value.
     */
    private static final String DATABASE_CREATE_Organization = "create table " + DBOrganization.DATABASE_TABLE
            + " (" + DBOrganization.ID_COLUMN + " integer not null, "
            + DBOrganization.ID1C_COLUMN + " text, "
            + DBOrganization.Name_COLUMN + " text, "
            + DBOrganization.Address_COLUMN + " text, "
            + DBOrganization.IdPrices_COLUMN + " integer not null, "
            + DBOrganization.Type_COLUMN + " text" + ");";

    private static final String DATABASE_CREATE_Brands = "create table " + DBBrands.DATABASE_TABLE
            + " (" + DBBrands.ID_COLUMN + " integer not null, "
            + DBBrands.Name_COLUMN + " text" + ");";

    /**
     * Has the same column set as newRequest plus dateReturn and type, in a different order and
     * with dataNoTime in place of dateNoTime.
     */
    private static final String DATABASE_CREATE_NewReturn = "create table " + DBNewReturn.DATABASE_TABLE
            + " ("+DBNewReturn.ID_COLUMN+" INTEGER PRIMARY KEY, "
            + DBNewReturn.NAMEGOODARRAY_COLUMN + " text, "
            + DBNewReturn.IDFROM_COLUMN + " text, "
            + DBNewReturn.IDFOR_COLUMN + " text, "
            + DBNewReturn.IDPRICE_COLUMN + " text, "
            + DBNewReturn.CHECKSEND_COLUMN + " text, "
            + DBNewReturn.INFO_COLUMN + " text, "
            + DBNewReturn.TOTALSUM_COLUMN + " text, "
            + DBNewReturn.ARRAYGOODSANDROID_COLUMN + " text, "
            + DBNewReturn.DATE_COLUMN + " text, "
            + DBNewReturn.URLLINE_COLUMN + " text, "
            + DBNewReturn.DATERETURN_COLUMN + " text, "
            + DBNewReturn.ARRAYGOODSINFO_COLUMN + " text, "
            + DBNewReturn.DATENOTIME_COLUMN + " text, "
            + DBNewReturn.TYPE_COLUMN + " text" + ");";

    /**
     * Like newRequest and ListGoods, its id is an INTEGER PRIMARY KEY, so inserts can leave it
     * out.
     */
    private static final String DATABASE_CREATE_Html = "create table " + DBHtml.DATABASE_TABLE
            + " ("+DBHtml.ID_COLUMN+" INTEGER PRIMARY KEY, "
            + DBHtml.CODE_COLUMN + " text" + ");";

    private static final String DATABASE_CREATE_LISTGOODS = "create table " + DBListGoods.DATABASE_TABLE
            + " ("+DBListGoods.ID_COLUMN+" INTEGER PRIMARY KEY, "
            + DBListGoods.LISTGOODS_COLUMN + " text" + ");";

    // этот метод будет вызван при создании БД
    @Override
    public void onCreate(SQLiteDatabase db) {

      // The eleven statements run in this order and none depends on another, since no table has a
      // foreign key; an exception from any one of them skips the rest.
      try{  // вызов метода execSQL выполнит SQL-запрос
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE_User);
        db.execSQL(DATABASE_CREATE_Stock);
        db.execSQL(DATABASE_CREATE_Prices);
        db.execSQL(DATABASE_CREATE_Kinds);
        db.execSQL(DATABASE_CREATE_Goods);
        db.execSQL(DATABASE_CREATE_Organization);
        db.execSQL(DATABASE_CREATE_Brands);
        db.execSQL(DATABASE_CREATE_NewReturn);
        db.execSQL(DATABASE_CREATE_Html);
        db.execSQL(DATABASE_CREATE_LISTGOODS);
      }
      catch (Exception e)
      {
          Toast.makeText(null,"Exception Data Base",Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * The body is empty, so opening with a higher version only records the new number and alters
     * no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Код вызовется, когда вы увеличите версию БД
    }
}
