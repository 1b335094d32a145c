/*
 * Names the Kinds table and its four columns; DatabaseHelper creates all four, with id not null
 * and the others as text.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBKinds {

    // имя таблицы
    public static final String DATABASE_TABLE = "Kinds";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String ID1C_COLUMN = "id1C";
    public static final String Count_COLUMN = "count";
    public static final String Name_COLUMN = "name";

}
