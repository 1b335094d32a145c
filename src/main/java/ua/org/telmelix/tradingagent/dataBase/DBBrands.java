/*
 * Names the Brands table and its two columns for the SQL that DatabaseHelper builds.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBBrands {

    // имя таблицы
    public static final String DATABASE_TABLE = "Brands";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String Name_COLUMN = "name";
}
