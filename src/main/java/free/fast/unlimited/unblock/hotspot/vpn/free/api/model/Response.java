package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

/**
 * A response with no payload: only the code and the message, as in Result.
 */
public class Response {
    /**
     * Both fields are kept as strings. The code is not parsed as a number.
     */
    public String code;
    public String msg;
}
