/*
 * Retrofit GET call whose PinganReturn body carries a single URL string.
 */
package com.melvalia.ess.remote;

import com.melvalia.ess.remote.bean.PinganReturn;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PinganService {
    @GET("hr/pingan/sign")
    Call<PinganReturn> getPinganUrl();
}
