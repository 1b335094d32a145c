/*
 * Names the newRequest table and its thirteen columns, which DatabaseHelper creates with id as the
 * integer primary key and the rest as text. TOTALSUM_COLUMN names the column sum, and DATE_COLUMN
 * names the column data.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBNewRequest {

    // имя таблицы
    public static final String DATABASE_TABLE = "newRequest";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String NAMEGOODARRAY_COLUMN = "nameGoodsArray";
    public static final String IDFROM_COLUMN = "idFrom";
    public static final String IDFOR_COLUMN = "idFor";
    public static final String IDPRICE_COLUMN = "idPrice";
    public static final String CHECKSEND_COLUMN = "CheckSend";
    public static final String INFO_COLUMN = "info";
    public static final String TOTALSUM_COLUMN = "sum";
    public static final String ARRAYGOODSANDROID_COLUMN = "arraygoodsandroid";
    public static final String ARRAYGOODSINFO_COLUMN = "arraygoodsInfo";
    public static final String URLLINE_COLUMN = "urlLine";
    /**
     * The stored name is dateNoTime, while the matching constant in DBNewReturn names a column
     * dataNoTime.
     */
    public static final String DATENOTIME_COLUMN = "dateNoTime";
    public static final String DATE_COLUMN = "data";
}
