package app.base.api;

import com.zenrefen.tomatotimetracker.server.Purchase;
import com.zenrefen.tomatotimetracker.server.Upgrade;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The static files of the version host (version and purchase config) and the legacy Alipay order
 * server.
 */
public interface VersionService {
    @GET("version.json")
    Call<Upgrade> checkVersion();

    @GET("purchase.json")
    Call<Purchase> getPurchase();

    /** Answers the Alipay order string as plain text. */
    @FormUrlEncoded
    @POST("createOrder")
    Call<String> createOrder(@Field("amount") float amount);
}
