/*
 * Holds a login's email and password in public final fields set only through the chained Builder;
 * any field never given to the Builder is null in the built object.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class LoginBody {
    public final String userEmail;
    public final String password;

    /**
     * The builder's values are copied once, so setting the builder again later does not change
     * this object.
     */
    private LoginBody(Builder builder) {
        userEmail = builder.userEmail;
        password = builder.password;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String userEmail;
        private String password;

        private Builder() {
        }

        public Builder userEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public LoginBody build() {
            return new LoginBody(this);
        }
    }
}
