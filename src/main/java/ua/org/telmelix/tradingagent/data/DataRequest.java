/*
 * Holds four public strings, nameFor, summ, date and status, each set directly from the
 * constructor argument of the same name.
 */
package ua.org.telmelix.tradingagent.data;

/**
 * Обьект для обработчика, заявка
 */
public class DataRequest {
    public String nameFor;
    public String   summ;
    public String   date;
    public String status;

    public DataRequest(String nameFor, String summ, String date, String status){
        this.nameFor = nameFor;
        this.summ = summ;
        this.date = date;
        this.status = status;
    }
}
