/*
 * A VPN server entry returned by the servers call, with the two type constants naming the values
 * used in premium.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

import java.util.List;

public class ServerInfo {
    public static final int SERVER_TYPE_FREE = 0;
    public static final int SERVER_TYPE_PREMIUM = 1;
    /**
     * 服务器ID
     */
    public int serverId;

    public String info;

    /**
     * 备份
     */
    public List<String> backup;

    /**
     * 地址类型, 0: 表示免费服务器, 1: 表示付费的服务器
     */
    public int premium;
}
