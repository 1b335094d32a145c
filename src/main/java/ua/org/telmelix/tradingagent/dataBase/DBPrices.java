/*
 * Names the Prices table and its id, id1C and name columns; only id is declared not null.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBPrices {

    // имя таблицы
    public static final String DATABASE_TABLE = "Prices";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String ID1C_COLUMN = "id1C";
    public static final String Name_COLUMN = "name";

}
