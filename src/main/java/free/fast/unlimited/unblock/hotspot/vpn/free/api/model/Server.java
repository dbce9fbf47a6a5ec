package free.fast.unlimited.unblock.hotspot.vpn.free.api.model;

public class Server {
}
