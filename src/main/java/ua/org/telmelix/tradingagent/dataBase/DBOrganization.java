/*
 * Names the Organization table's six columns; DatabaseHelper makes id and idPrices not-null
 * integers and the other four text.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBOrganization {

    // имя таблицы
    public static final String DATABASE_TABLE = "Organization";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String ID1C_COLUMN = "id1C";
    public static final String Name_COLUMN = "name";
    public static final String Address_COLUMN = "address";
    public static final String IdPrices_COLUMN = "idPrices";
    public static final String Type_COLUMN = "type";

}
