/*
 * Carries one order line as public fields that BoxAdapter reads and changes in place. The
 * constructor leaves selectCount null, which BoxAdapter treats as no quantity chosen yet; prices,
 * sum and the counts are kept as strings.
 */
package ua.org.telmelix.tradingagent.data;

/**
 * Обьект для обработчика, товар в списке заказа
 */
public class Good {

    public int id;
    public String name;
    public String count;
    public String prices;
    public boolean box;
    public String selectCount;
    public String sum;
    public String previousCount;
    public int idInfo;

    public Good(int id, String _name, String _count, String _prices, boolean _box, String sum, String previousCount, int idInfo) {
        this.name = _name;
        this.count = _count;
        this.prices = _prices;
        this.box = _box;
        this.id = id;
        this.sum = sum;
        this.previousCount = previousCount;
        this.idInfo = idInfo;
    }
}
