/*
 * Generic response envelope, with a string code, a message and a payload of type T, whose fields
 * are filled in by response conversion.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class Result<T> {
    public String code;
    public T value;
    public String msg;
}
