/*
 * Reads device identifiers: the Android ID from secure settings, and a local IPv4 address found by
 * walking the network interfaces.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first non-loopback IPv4 address of the network interfaces, or null when there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them and the first
            // match wins; a SocketException is printed and then gives null, as when nothing
            // matches.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
