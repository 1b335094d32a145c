/*
 * Names the newReturn table, which DatabaseHelper creates with these fifteen columns: id as the
 * integer primary key and the rest as text. It shares most of its column names with newRequest and
 * adds dateReturn and type.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBNewReturn {

    // имя таблицы
    public static final String DATABASE_TABLE = "newReturn";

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
    public static final String DATERETURN_COLUMN = "dateReturn";
    public static final String TYPE_COLUMN = "type";
    /**
     * Stored as dataNoTime, not dateNoTime as in the newRequest table, so code that handles both
     * tables cannot reuse one column name here.
     */
    public static final String DATENOTIME_COLUMN = "dataNoTime";
    public static final String DATE_COLUMN = "data";
}
