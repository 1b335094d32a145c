/*
 * Holds ten public strings describing an order, all set by the constructor. The constructor takes
 * idPrice before idKassa, idStore and idCity, which differs from the field order, so callers must
 * pass arguments in parameter order.
 */
package ua.org.telmelix.tradingagent.data;

/**
 * Обьект для обработчика, заказ
 */

public class NewRequest {

    public String active;
    public String idFrom;
    public String idFor;
    public String idCity;
    public String idPrice;
    public String idStore;
    public String idKassa;
    public String sum;
    public String info;
    public String type;

    public NewRequest(String active, String idFrom, String idFor, String idPrice
            , String idKassa, String idStore, String idCity, String sum, String info
            , String type) {
        this.active = active;
        this.idFrom = idFrom;
        this.idFor = idFor;
        this.idCity = idCity;
        this.idPrice = idPrice;
        this.idStore = idStore;
        this.idKassa = idKassa;
        this.sum = sum;
        this.info = info;
        this.type = type;
    }
}
