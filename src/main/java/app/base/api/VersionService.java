package app.base.api;

import com.zenrefen.tomatotimetracker.server.Upgrade;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The static files of the version host.
 */
public interface VersionService {
    @GET("version.json")
    Call<Upgrade> checkVersion();
}
