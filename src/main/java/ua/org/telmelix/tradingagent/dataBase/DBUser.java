/*
 * Names the User table's five columns; DatabaseHelper declares all of them except fullName as
 * not-null integers.
 */
package ua.org.telmelix.tradingagent.dataBase;

public class DBUser {
    // имя таблицы
    public static final String DATABASE_TABLE = "User";

    // название хранимых полей
    public static final String ID_COLUMN = "id";
    public static final String FullName_COLUMN = "fullName";
    public static final String IDStock_COLUMN = "idStock";
    public static final String IDCashbox_COLUMN = "idCashbox";
    public static final String AccessLevel_COLUMN = "accessLevel";
}
