/*
 * Records a purchased subscription product: its ID, its purchase time as a long, and whether it
 * renews automatically.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class SubscriptProduct {
    public String productId;
    public long purchaseTime;
    public boolean autoRenewing;

    private SubscriptProduct(Builder builder) {
        productId = builder.productId;
        purchaseTime = builder.purchaseTime;
        autoRenewing = builder.autoRenewing;
    }

    /**
     * Builder values left unset default to null, 0 and false.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productId;
        private long purchaseTime;
        private boolean autoRenewing;

        private Builder() {
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder purchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder autoRenewing(boolean autoRenewing) {
            this.autoRenewing = autoRenewing;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder afterwards does not affect
         * an object already built.
         */
        public SubscriptProduct build() {
            return new SubscriptProduct(this);
        }
    }
}
