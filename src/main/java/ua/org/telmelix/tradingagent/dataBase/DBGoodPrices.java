package ua.org.telmelix.tradingagent.dataBase;

/**
 * Names for the GoodPrices table. Only the id column is defined here.
 */
public class DBGoodPrices {

    // имя таблицы
    public static final String DATABASE_TABLE = "GoodPrices";

    // название хранимых полей
    public static final String ID_COLUMN = "id";

}
