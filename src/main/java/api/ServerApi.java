/*
 * Retrofit interface for the app server's account, subscription and payment endpoints. create
 * builds an instance with Gson parsing and RxJava2 support, so subscribe answers a Single while
 * the other calls give a Call to enqueue or execute. Every endpoint except login and wechatLogin
 * identifies the user by a token string, and each reply comes wrapped in Result.
 */
package api;

import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.User;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.AliPayOrder;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.WxPayOrder;

import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The app server: account, subscription and orders. */
public interface ServerApi {

    /**
     * Default base address; create passes it through ServerHost.url, so the host actually used is
     * whatever that method returns for it.
     */
    String BASE_URL = "http://server.example:8080/";

    /**
     * Builds a new Retrofit client on each call. The Gson converter is needed for the Result
     * bodies and the RxJava2 adapter for the Single return type.
     */
    static ServerApi create() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerHost.url(BASE_URL))
                .build()
                .create(ServerApi.class);
    }

    /** Expiry time of the subscription in ms; not successful when there is none. */
    @GET("vip/subscribe")
    Single<Result<Long>> subscribe(@Query("token") String token);

    /** time: the phone's clock, refused with 4009 when it is far from the server's. */
    @FormUrlEncoded
    @POST("user/login")
    Call<Result<User>> login(@Field("id") long id, @Field("password") String password,
                             @Field("time") long time, @Field("device") String device);

    /**
     * Signs in with a WeChat openid and access token instead of an id and password.
     */
    @FormUrlEncoded
    @POST("user/wechatLogin")
    Call<Result<User>> wechatLogin(@Field("openid") String openid, @Field("access_token") String accessToken);

    @GET("user/info")
    Call<Result<User>> getUserInfo(@Query("token") String token);

    @FormUrlEncoded
    @POST("user/password")
    Call<Result<User>> setPassword(@Field("token") String token, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/logout")
    Call<Result<Object>> logout(@Field("token") String token);

    @FormUrlEncoded
    @POST("user/delete")
    Call<Result<Object>> deleteAccount(@Field("token") String token);

    /** type: 1 half year, 2 "一研为定"; payType 2 = Alipay. */
    @FormUrlEncoded
    @POST("pay/order")
    Call<Result<AliPayOrder>> createAliPayOrder(@Field("token") String token, @Field("type") int type, @Field("payType") int payType);

    /** payType 1 = WeChat. */
    @FormUrlEncoded
    @POST("pay/order")
    Call<Result<WxPayOrder>> createWxPayOrder(@Field("token") String token, @Field("type") int type, @Field("payType") int payType);
}
