/*
 * Keeps one process-wide Retrofit instance with a Gson converter, built on first use; the
 * synchronized static method stops two first callers from each building one.
 */
package vpn.master.network;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;

    /** The client is built once, with the base URL of the first call. */
    public static synchronized Retrofit getClient(Context context, String baseUrl) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
