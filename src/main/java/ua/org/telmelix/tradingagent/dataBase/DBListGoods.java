/*
 * Names the ListGoods table, whose one text column is also called ListGoods and sits beside an
 * integer primary key.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBListGoods {
    // имя таблицы
    public static final String DATABASE_TABLE = "ListGoods";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String LISTGOODS_COLUMN = "ListGoods";
}
