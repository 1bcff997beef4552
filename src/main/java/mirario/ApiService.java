/*
 * Retrofit description of the backend calls, with a factory that builds a client against the
 * current server address. Version checks are decoded by fastjson into Response<AppVersionInfo>.
 * Every other call returns the raw body as a ResponseBodyWrapper for the caller to parse. All
 * calls share one OkHttp client, so its connection pool and threads are reused even though a new
 * Retrofit instance is built each time.
 */
package mirario;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.mirario.superapp.service.model.AppVersionInfo;
import com.mirario.superapp.service.model.Response;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    OkHttpClient CLIENT = new OkHttpClient();

    // 服务地址可能变化，每次按当前地址创建，回调在主线程
    static ApiService getInstance() {
        Handler main = new Handler(Looper.getMainLooper());
        // ResponseBodyWrapper's factory goes before fastjson's because Retrofit asks converter
        // factories in order; it claims only ResponseBodyWrapper returns and leaves the rest to
        // fastjson.
        return new Retrofit.Builder()
                .baseUrl(AppConstants.serverUrl)
                .client(CLIENT)
                .callbackExecutor(main::post)
                .addConverterFactory(ResponseBodyWrapper.FACTORY)
                .addConverterFactory(new Retrofit2ConverterFactory())
                .build()
                .create(ApiService.class);
    }

    @GET("app/version/check")
    Call<Response<AppVersionInfo>> checkVersion(@Query("clientType") String clientType, @Query("deviceType") String deviceType,
                                                @Query("channel") String channel, @Query("version") String version);

    /**
     * The token goes into Authorization as given, with no scheme prefix added; the tests compare
     * the header to the stored token.
     */
    @GET("app/splash/list")
    Call<ResponseBodyWrapper> getSplashUsers(@Header("Authorization") String token);

    @GET("user/settings")
    Call<ResponseBodyWrapper> getUserInfo(@Header("Authorization") String token);

    @GET("app/vpn/config")
    Call<ResponseBodyWrapper> getVpnConfig();

    @GET("user/online")
    Call<ResponseBodyWrapper> checkOnlineStatus(@Header("Authorization") String token, @Query("type") String type);

    /**
     * A full URL replaces the base address; sending the stored ETag as If-None-Match lets the
     * server answer 304 when the package is unchanged.
     */
    @GET
    Call<ResponseBodyWrapper> downloadResource(@Url String url, @Header("If-None-Match") String etag);
}
