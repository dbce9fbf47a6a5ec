/*
 * Declares the Retrofit HTTP endpoints as RxJava Observables, so each request is sent when the
 * returned Observable is subscribed. Methods with a fixed path are resolved against the Retrofit
 * instance's base URL. The three @Url methods instead take a full address from the caller, which
 * is how VpnApiClient reaches a separate API domain. Endpoints returning ResponseBody give callers
 * the raw response to parse themselves, while the others are converted into Response or Result
 * models.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.api;

import rx.Observable;

import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.CustomInfo;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.EmptyBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ForgetPasswdBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationInfo;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LocationRequestBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.LoginBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.RegisterBody;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Response;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.Result;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerInfo;
import free.fast.unlimited.unblock.hotspot.vpn.free.api.model.ServerRequestBody;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AccountApi {
    /**
     * Posts an EmptyBody because the endpoint takes no parameters but is still called with POST.
     */
    @POST("status")
    Observable<ResponseBody> inquireVPNInfo(@Body EmptyBody body);

    @POST("getSystemTime")
    Observable<ResponseBody> loadStartTime(@Body EmptyBody body);

    /**
     * Unlike the other endpoints, this one is a GET, and the two dates are sent as query
     * parameters rather than in a body.
     */
    @GET("buyVpnService")
    Observable<ResponseBody> reportVPNInfo(@Query("vpnServiceStartDate") String startDate, @Query("vpnServiceEndDate") String endDate);

    @POST("findPassword")
    Observable<ResponseBody> findPasswd(@Body ForgetPasswdBody body);

    /**
     * The url argument replaces the base URL entirely, so it must be a complete address.
     */
    @POST
    Observable<Response> requestVPNInfo(@Url String url, @Body CustomInfo customInfo);

    @POST
    Observable<Result<List<LocationInfo>>> requestLocationInfo(@Url String url, @Body LocationRequestBody body);

    @POST
    Observable<Result<List<ServerInfo>>> requestServerInfo(@Url String url, @Body ServerRequestBody body);

    @POST("registerUser")
    Observable<ResponseBody> register(@Body RegisterBody registerBody);

    @POST("loginUser")
    Observable<ResponseBody> login(@Body LoginBody loginBody);
}
