/*
 * Declares a Retrofit form POST that prepares a payment and returns an RxJava Observable of the
 * raw response.
 */
package com.melvalia.ess.remote;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface EssPayService {
    @FormUrlEncoded
    @POST("wepay/wepay/appPayPrepare")
    Observable<ResponseBody> preparedPay(@Header("x-auth-token") String token, @FieldMap Map<String, String> map);
}
