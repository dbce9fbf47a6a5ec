/*
 * Immutable registration request with e-mail, password, birthday and sex, each set once through a
 * Builder.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class RegisterBody {
    public final String userEmail;
    public final String password;
    public final String birthDay;
    public final String sex;

    private RegisterBody(Builder builder) {
        userEmail = builder.userEmail;
        password = builder.password;
        birthDay = builder.birthDay;
        sex = builder.sex;
    }

    /**
     * Any field not set on the builder stays null in the built body.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String userEmail;
        private String password;
        private String birthDay;
        private String sex;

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

        public Builder birthDay(String birthDay) {
            this.birthDay = birthDay;
            return this;
        }

        public Builder sex(String sex) {
            this.sex = sex;
            return this;
        }

        /**
         * Copies the builder's current values into the final fields, so the built object does not
         * change when the builder does.
         */
        public RegisterBody build() {
            return new RegisterBody(this);
        }
    }
}
