package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

/**
 * A server the connect flow made from the fetched ServerInfo and the chosen LocationInfo; saved
 * as JSON by BaseActivity.
 */
public class Server {
    /**
     * ServerInfo.info: the host the VPN connects to
     */
    public String hostName;

    /**
     * LocationInfo.name
     */
    public String countryLong;

    public int locationId;

    /**
     * 1 when the VPN came up with this server, else 0
     */
    public int type;

    /**
     * Every argument is stored exactly as given. Nothing checks that type is 0 or 1.
     */
    public Server(String hostName, String countryLong, int locationId, int type) {
        this.hostName = hostName;
        this.countryLong = countryLong;
        this.locationId = locationId;
        this.type = type;
    }
}
