/*
 * Retrofit declarations of the two GET calls, relative to the client's base URL, both answered
 * with the ServerListResponse wrapper.
 */
package vpn.master.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import vpn.master.model.ServerListResponse;

public interface ApiService {
    /** The list of servers, in data.servers. */
    @GET("servers")
    Call<ServerListResponse> getServers();

    /** One server with its connection data, in data.server. */
    @GET("servers/{id}")
    Call<ServerListResponse> getServer(@Path("id") String id);
}
