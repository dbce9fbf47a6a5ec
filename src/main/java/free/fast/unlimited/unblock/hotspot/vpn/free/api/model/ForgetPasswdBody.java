/*
 * Request body carrying the e-mail address sent to the password-recovery endpoint.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class ForgetPasswdBody {
    public final String userEmail;

    public ForgetPasswdBody(String userEmail) {
        this.userEmail = userEmail;
    }
}
