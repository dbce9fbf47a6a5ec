package de.blinkt.openvpn.core;

/**
 * Stands in for the device-level VPN engine (an OpenVPN engine behind a VpnService tunnel, whose
 * state OpenVPN for Android's VpnStatus reports), which cannot run here. connect() brings the
 * tunnel to the given host up at once, disconnect() takes it down, and isVPNActive() reports it.
 */
public class VpnStatus {
    private static volatile String connectedHost;

    public static void connect(String host) {
        connectedHost = host;
    }

    public static void disconnect() {
        connectedHost = null;
    }

    public static boolean isVPNActive() {
        return connectedHost != null;
    }
}
