/*
 * Builds and caches the single Retrofit instance every screen uses, always with a Gson converter.
 */
package com.priteno.Webservices;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /** The server's address: the stand-in server on this machine (stubs/server.js). */
    public static String BASE_URL = "http://127.0.0.1:8765/";
    private static Retrofit retrofit;

    public static Retrofit getHttpClient() {
        // Built again only when the address has changed.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            // Retrofit needs a base URL ending in a slash to resolve the relative paths in
            // ApiInterface.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
