/*
 * Retrofit GET call returning the FAQ JSON file as an unparsed ResponseBody.
 */
package com.melvalia.ess.remote;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface EssFaqService {
    @GET("ess/faq/faq.json")
    Call<ResponseBody> getFaqList();
}
