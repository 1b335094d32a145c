/*
 * Names the Goods table and its id, name and count columns, which DatabaseHelper uses to create
 * it.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBGoods {

    // имя таблицы
    public static final String DATABASE_TABLE = "Goods";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String NAME_COLUMN = "name";
    public static final String COUNT_COLUMN = "count";
}
