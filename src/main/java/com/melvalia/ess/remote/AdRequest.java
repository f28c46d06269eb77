/*
 * Declares a Retrofit GET call returning the ad page list as AdBeans.
 */
package com.melvalia.ess.remote;

import com.melvalia.ess.remote.bean.AdBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AdRequest {
    @GET("cms/adpage")
    Call<List<AdBean>> getall();
}
