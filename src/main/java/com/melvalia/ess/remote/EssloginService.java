/*
 * Declares the Retrofit calls for mobile login, the forgot-password flow, the card QR image and
 * notices. The form POSTs send each map entry as one field, and the path calls splice their
 * arguments into the URL.
 */
package com.melvalia.ess.remote;

import com.melvalia.ess.remote.bean.CardQrReturn;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface EssloginService {
    @FormUrlEncoded
    @POST("auth/mobile-login")
    Call<LoginReturn> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("auth/forgot/sendVerifyCode")
    Call<MessReturn> sendVerify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("auth/forgot/change")
    Call<MessReturn> changePsd(@FieldMap Map<String, String> map);

    @GET("hr/card/qrimage")
    Call<CardQrReturn> getCardQr();

    @GET("cms/notice")
    Call<ResponseBody> send();

    /**
     * Same endpoint as send, but returned as an RxJava Observable, with the token passed
     * explicitly in the x-auth-token header.
     */
    @GET("cms/notice")
    Observable<ResponseBody> send2(@Header("x-auth-token") String token);

    @GET("auth/forgot/captcha/{uuid}")
    Call<ResponseBody> testToken(@Path("uuid") String token);

    /**
     * Both arguments are substituted into the URL path, and no request body is sent.
     */
    @POST("auth/forgot/verify/{token}/{verifyCode}")
    Call<MessReturn> verify(@Path("token") String token, @Path("verifyCode") String verifyCode);
}
