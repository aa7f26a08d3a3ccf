/*
 * Retrofit interface with one call, which returns a user id's login devices as an RxJava Single
 * wrapped in the server's Result.
 */
package api;

import com.zenrefen.tomatotimetracker.server.LoginDevice;
import com.zenrefen.tomatotimetracker.server.Result;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The account server's device list. */
public interface ApiService {

    @GET("user/devices")
    Single<Result<List<LoginDevice>>> getLoginDevices(@Query("userId") long userId);
}
