package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that VpnApiClient takes. AccountApi's relative paths need a base URL, for
 * which the first host of VpnServerList serves; the location and server calls name their host.
 */
public class ApiServiceFactory {

    /**
     * A base URL such as http://127.0.0.1:8080: when set, every API call goes to that server (the
     * VPN API stand-in) instead of the hosts as written, with the Host header still naming the
     * host asked for. Unset, the hosts stay as written.
     */
    public static final String API_URL_PROPERTY = "vpn.api.url";

    public static Retrofit create(Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The property is read on each create call, so it must be set before the Retrofit is
        // built.
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        if (apiUrl != null) {
            // HttpUrl.get throws on a malformed URL, so a bad property value fails create.
            HttpUrl target = HttpUrl.get(apiUrl);
            client.addInterceptor(chain -> {
                Request request = chain.request();
                // Only scheme, host and port are replaced. Path and query stay as in the request.
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                // The Host header keeps the host the call was written for, so the target can still
                // tell which host was asked for.
                return chain.proceed(request.newBuilder().url(url).header("Host", request.url().host()).build());
            });
        }
        return new Retrofit.Builder()
                .baseUrl(VpnServerList.INSTANCE.getServersView().get(0) + "/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
