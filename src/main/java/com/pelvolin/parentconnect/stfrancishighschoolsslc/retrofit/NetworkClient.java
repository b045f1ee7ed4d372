/*
 * Declares the version-check request to the school server, whose JSON answer Retrofit's Gson
 * converter turns into a BaseResponse.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc.retrofit;

import com.pelvolin.parentconnect.stfrancishighschoolsslc.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The school server's API, as HomeScreenActivity.versionCheck calls it.
 */
public interface NetworkClient {

    /**
     * A relative path, so it is joined to the "/api/" prefix of RetrofitClient.BASE_URL.
     */
    @GET("checkVersion")
    Call<BaseResponse> checkVersion(@Query("packageName") String packageName, @Query("schoolCode") String schoolCode);
}
