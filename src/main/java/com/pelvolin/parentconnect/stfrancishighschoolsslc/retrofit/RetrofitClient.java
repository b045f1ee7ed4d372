package com.pelvolin.parentconnect.stfrancishighschoolsslc.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the school server. Callbacks run on the main thread, since the
 * version check shows dialogs from them.
 */
public class RetrofitClient {
    /**
     * The school server's address; a test points it at a server on this machine.
     */
    public static String BASE_URL = "https://www.school-portal.example/api/";

    /**
     * A new client is built on each call, so a BASE_URL set before the call takes effect.
     * Retrofit's builder throws unless the base URL ends in "/".
     */
    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posted callbacks run only when the main looper runs them; under
                        // Robolectric that is when the looper is idled.
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
