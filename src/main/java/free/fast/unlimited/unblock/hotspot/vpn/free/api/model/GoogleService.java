package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class GoogleService {

    /**
     * 订阅名
     */
    public String time;

    /**
     * 订阅的金额
     */
    public long price;

    /**
     * 货币代码
     */
    public String price_currency_code;

    /**
     * serviceName is stored in the field named time.
     */
    public GoogleService(String serviceName, long price, String priceCurrencyCode) {
        this.time = serviceName;
        this.price = price;
        this.price_currency_code = priceCurrencyCode;
    }
}
