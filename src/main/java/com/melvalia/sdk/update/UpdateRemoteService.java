/*
 * Retrofit GET of the update JSON path, returning the raw response body.
 */
package com.melvalia.sdk.update;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UpdateRemoteService {
	@GET("ess/android/update.json")
	Call<ResponseBody> send();

}
