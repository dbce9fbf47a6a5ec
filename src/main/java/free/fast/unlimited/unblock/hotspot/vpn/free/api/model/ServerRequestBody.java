/*
 * Request body for the server-list call, built through a Builder that also computes the signature.
 * Set the fields first, then call sign(), then build(), because sign() reads the builder's values
 * when it is called.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

import free.fast.unlimited.unblock.hotspot.vpn.free.util.DigestUtil;

/**
 * 用于获取VPN服务器的请求参数
 */
public class ServerRequestBody {

    /**
     * Identity ID
     */
    public String dui;
    /**
     * 语言环境
     */
    public String locale;

    /**
     * 签名, dui+firstRunDate+locale+locationId+serverWanted+userStatus 的签名(大写)
     */
    public String sign;

    /**
     * APP第一次运行日期
     */
    public String firstRunDate;

    /**
     * IP地址
     */
    public String ip;

    /**
     * 服务器地址的ID
     */
    public int locationId;

    /**
     * 用户状态
     */
    public int userStatus;

    /**
     * 服务器名
     */
    public String serverWanted;

    /**
     * VPN传输层协议类型
     */
    public int protocol;

    private ServerRequestBody(Builder builder) {
        dui = builder.dui;
        firstRunDate = builder.firstRunDate;
        // The builder stores the locale under the name locate; it is copied into the locale field
        // here.
        locale = builder.locate;
        locationId = builder.locationId;
        serverWanted = builder.serverWanted;
        userStatus = builder.userStatus;
        protocol = builder.protocol;
        ip = builder.ip;
        sign = builder.sign;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String dui;
        private String locate;
        private String firstRunDate;
        private String serverWanted;
        private String ip;
        private int userStatus;
        private int locationId;
        private int protocol;
        private String sign;

        private Builder() {
        }

        public Builder dui(String dui) {
            this.dui = dui;
            return this;
        }

        public Builder locate(String locate) {
            this.locate = locate;
            return this;
        }

        public Builder locationId(int locationId) {
            this.locationId = locationId;
            return this;
        }

        public Builder userStatus(int userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public Builder firstRunDate(String firstRunDate) {
            this.firstRunDate = firstRunDate;
            return this;
        }

        public Builder serverWanted(String serverWanted) {
            this.serverWanted = serverWanted;
            return this;
        }

        public Builder protocol(int protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder sign() {
            // Only these six values are signed; protocol and ip are sent in the body but left out
            // of the signature. Nulls become the text null, and ints are appended as digits; for
            // example, dui u, date f, locate en, location 7, server s and status 1 give ufen7s1.
            String stringOfValues = dui + firstRunDate + locate + locationId + serverWanted + userStatus;
            // The hash is upper-cased, and setting any signed field after this call leaves the
            // signature stale.
            this.sign = DigestUtil.md5(stringOfValues).toUpperCase();
            return this;
        }

        public ServerRequestBody build() {
            return new ServerRequestBody(this);
        }
    }
}
