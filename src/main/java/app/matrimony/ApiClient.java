/*
 * Builds and caches one Retrofit instance for the JSON API. It uses Gson for request and reply
 * bodies, and OkHttp with three-minute connect, read and write timeouts.
 */
package app.matrimony;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;
import okhttp3.OkHttpClient;

public class ApiClient {

    private static Retrofit client=null;
    public static Retrofit getClient(){

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        httpClientBuilder.connectTimeout(180, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(180, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(180, TimeUnit.SECONDS);

        // Only the first call builds the instance. Later calls return the cached one, and the
        // OkHttp builder made above goes unused.
        if(client==null){
            client = new Retrofit.Builder()
                    .baseUrl(backend.BackendUrl.resolve("https://matrimony.example/apps/matrimony/matrimony_api/v1.0/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClientBuilder.build())
                    .build();
        }
        return client;
    }
}
