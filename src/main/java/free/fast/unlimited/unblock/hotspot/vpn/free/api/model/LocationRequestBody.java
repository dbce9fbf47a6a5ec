/*
 * Request body for the location-list call, built through a Builder that also produces the
 * signature. The caller sets the fields, then calls sign(), then build(); sign() reads the
 * builder's values at that moment, so the order of calls determines which values the signature
 * covers.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

import free.fast.unlimited.unblock.hotspot.vpn.free.util.DigestUtil;

/**
 * 用于获取VPN地址的请求参数
 */
public class LocationRequestBody {

    /**
     * Identity ID
     */
    public String dui;
    /**
     * 签名, 应用名+包名+设备类型+dui+ip+language+timeZone+userStatus 的签名(大写)
     */
    public String sign;

    /**
     * App的名称
     */
    public String appName;

    /**
     * 设备类型
     */
    public String devType;

    /**
     * IP地址
     */
    public String ip;

    /**
     * 本地语言
     */
    public String language;

    /**
     * 时区
     */
    public String timeZone;

    /**
     * android包名
     */
    public String appPackageName;

    /**
     * 用户状态
     */
    public int userStatus;

    /**
     * Copies the builder's current values; dui and the signature are taken as they stand, so a
     * builder on which sign() was never called yields a null sign.
     */
    private LocationRequestBody(Builder builder) {
        appName = builder.appName;
        appPackageName = builder.appPackageName;
        devType = builder.devType;
        dui = builder.dui;
        ip = builder.ip;
        language = builder.language;
        timeZone = builder.timeZone;
        userStatus = builder.userStatus;
        sign = builder.sign;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String dui;
        private String appName;
        private String devType;
        private String ip;
        private String language;
        private String timeZone;
        private String appPackageName;
        private int userStatus;
        private String sign;

        private Builder() {
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder devType(String devType) {
            this.devType = devType;
            return this;
        }

        public Builder dui(String dui) {
            this.dui = dui;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder userStatus(int userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public Builder sign() {
            // Java concatenation turns null fields into the text null and appends userStatus as
            // digits; for example, values X, p, d, u, i, en, z and 2 give Xpduienz2.
            String stringOfValues = appName + appPackageName + devType + dui + ip + language + timeZone + userStatus;
            // The hash returned by DigestUtil.md5 is upper-cased, so changing any signed field
            // after this call leaves a stale signature.
            this.sign = DigestUtil.md5(stringOfValues).toUpperCase();
            return this;
        }

        public LocationRequestBody build() {
            return new LocationRequestBody(this);
        }
    }
}
