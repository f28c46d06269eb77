/*
 * Retrofit GET call fetching a BpmTokenReturn; callers must enqueue or execute it.
 */
package com.melvalia.ess.remote;

import com.melvalia.ess.remote.bean.BpmTokenReturn;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BpmTokenService {
    @GET("auth/bpmtoken")
    Call<BpmTokenReturn> getBpmtoken();
}
