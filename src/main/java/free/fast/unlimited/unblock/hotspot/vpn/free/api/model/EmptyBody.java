package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

/**
 * 空的请求体
 */
public class EmptyBody {

}
