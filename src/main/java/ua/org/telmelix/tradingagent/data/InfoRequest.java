/*
 * A plain holder of seven string values, each read and written through its own getter and setter
 * with no check or conversion; each value stays null until its setter runs.
 */
package ua.org.telmelix.tradingagent.data;

public class InfoRequest {

    private String idPrice;
    /**
     * Setters assign the fields that start with a capital letter without this, because the
     * parameter names differ in case.
     */
    private String DataReturn;
    private String OrgsFor;
    private String OrgsFrom;
    /**
     * A String field that only shares its name with the DataRequest class in this package.
     */
    private String DataRequest;
    private String TotalSumm;
    private String TypeReturn;

    public String getIdPrice() {
        return idPrice;
    }

    public void setIdPrice(String idPrice) {
        this.idPrice = idPrice;
    }

    public String getTypeReturn() {
        return TypeReturn;
    }

    public void setTypeReturn(String typeReturn) {
        TypeReturn = typeReturn;
    }

    public String getDataReturn() {
        return DataReturn;
    }

    public void setDataReturn(String dataReturn) {
        DataReturn = dataReturn;
    }

    public String getOrgsFor() {
        return OrgsFor;
    }

    public void setOrgsFor(String orgsFor) {
        OrgsFor = orgsFor;
    }

    public String getOrgsFrom() {
        return OrgsFrom;
    }

    public void setOrgsFrom(String orgsFrom) {
        OrgsFrom = orgsFrom;
    }

    public String getDataRequest() {
        return DataRequest;
    }

    public void setDataRequest(String dataRequest) {
        DataRequest = dataRequest;
    }

    public String getTotalSumm() {
        return TotalSumm;
    }

    public void setTotalSumm(String totalSumm) {
        TotalSumm = totalSumm;
    }

}
