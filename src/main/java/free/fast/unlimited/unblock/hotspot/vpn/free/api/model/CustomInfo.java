package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

/**
 * Request body for requestVPNInfo, holding app, device and locale details plus a signature. The
 * values are filled through a Builder, but the fields stay public and mutable after build.
 */
public class CustomInfo {
    public String appName;
    public int freeUser;
    public String devType;
    public String ip;
    public String language;
    public String timeZone;
    public String appPackageName;
    public String sign;

    private CustomInfo(Builder builder) {
        appName = builder.appName;
        appPackageName = builder.appPackageName;
        devType = builder.devType;
        // freeUser is an int, so it is 0 when the builder never sets it.
        freeUser = builder.freeUser;
        ip = builder.ip;
        language = builder.language;
        timeZone = builder.timeZone;
        sign = builder.sign;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String appName;
        private String appPackageName;
        private String devType;
        private int freeUser;
        private String ip;
        private String language;
        private String timeZone;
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

        public Builder freeUser(int freeUser) {
            this.freeUser = freeUser;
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

        /**
         * Unlike the location and server request builders, this takes the signature as given and
         * does not compute it from the other fields.
         */
        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * Copies the builder's current values; changing the builder afterwards does not affect an
         * object that is already built.
         */
        public CustomInfo build() {
            return new CustomInfo(this);
        }
    }
}
