/*
 * Provides the shared HTTP stack: one OkHttpClient whose interceptor stamps each request with the
 * stored auth token, and one Retrofit on top of it using Gson. Both are singletons, so their setup
 * runs only at the first injection.
 */
package com.melvalia.ess.dgmoudle;

import android.os.Handler;
import android.os.Looper;

import com.melvalia.ess.MyApplication;
import com.melvalia.ess.util.MySharedPreferencesUtil;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class RetorfiModule {

    /**
     * 每个请求带上已保存的令牌（x-auth-token）
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any x-auth-token the request already has, and the token is
                // read per request, so a newly saved token applies to the next call without
                // rebuilding the client.
                Request request = chain.request().newBuilder()
                        .header("x-auth-token", MySharedPreferencesUtil.getAuthToken())
                        .build();
                return chain.proceed(request);
            }
        }).build();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient client) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(MyApplication.BASE_URL)
                .client(client)
                // 回调在主线程执行（Retrofit 只在 Dalvik 上自行如此）
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
