/*
 * Describes a subscription product by name, price and currency code. The constructor stores its
 * three arguments without checking them.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class GoogleService {

    /**
     * 订阅名
     */
    public String serviceName;

    /**
     * 订阅的金额
     */
    public long price;

    /**
     * 货币代码
     */
    public String price_currency_code;

    public GoogleService(String serviceName, long price, String priceCurrencyCode) {
        this.serviceName = serviceName;
        this.price = price;
        this.price_currency_code = priceCurrencyCode;
    }
}
