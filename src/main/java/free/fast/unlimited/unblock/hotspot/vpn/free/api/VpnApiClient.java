/*
 * Wraps AccountApi so that callers pass only an API domain, and the fixed version-2 paths are
 * appended here. Each call returns the Retrofit Observable unchanged, so errors and threading are
 * left to the subscriber.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api;

import rx.Observable;

import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationRequestBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Result;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerInfo;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerRequestBody;

import java.util.List;

import retrofit2.Retrofit;

/**
 * 薄接口代理, 只处理域名部分
 */
public class VpnApiClient {
    private AccountApi accountApi;

    public VpnApiClient(Retrofit retrofit) {
        // Retrofit generates the AccountApi implementation once, when the client is built.
        accountApi = retrofit.create(AccountApi.class);
    }

    public Observable<Result<List<LocationInfo>>> fetchLocations(String apiDomain, LocationRequestBody requestBody) {
        // The path is appended with plain concatenation, so for a domain D the request goes to D
        // followed by /v2/locations; a trailing slash on D yields a double slash.
        return accountApi.requestLocationInfo(apiDomain + "/v2/locations", requestBody);
    }

    public Observable<Result<List<ServerInfo>>> fetchServers(String apiDomain, ServerRequestBody requestBody) {
        return accountApi.requestServerInfo(apiDomain + "/v2/location/servers", requestBody);
    }

}
