/*
 * Immutable pair of service start and end date strings, built through a Builder so that the final
 * fields are set only once.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class BuyVPNBody {

    public final String vpnServiceStartDate;
    public final String vpnServiceEndDate;

    private BuyVPNBody(Builder builder) {
        vpnServiceStartDate = builder.vpnServiceStartDate;
        vpnServiceEndDate = builder.vpnServiceEndDate;
    }

    /**
     * Any date not set on the builder stays null in the built body.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String vpnServiceStartDate;
        private String vpnServiceEndDate;

        private Builder() {
        }

        public Builder vpnServiceStartDate(String vpnServiceStartDate) {
            this.vpnServiceStartDate = vpnServiceStartDate;
            return this;
        }

        public Builder vpnServiceEndDate(String vpnServiceEndDate) {
            this.vpnServiceEndDate = vpnServiceEndDate;
            return this;
        }

        public BuyVPNBody build() {
            return new BuyVPNBody(this);
        }
    }
}
