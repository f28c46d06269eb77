/*
 * Routes Retrofit responses by HTTP status before subclasses see them. A 200 goes to onSuc. A 401
 * calls onBackToLogin and shows an expiry toast, and neither onSuc nor onFail runs. Any other code
 * becomes a RuntimeException that is passed to onFailure. onFailure picks a toast by exception
 * type and then always calls onFail with the exception message.
 */
package com.melvalia.ess.remote.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.melvalia.ess.MainLoginActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于处理网络返回后对回应码的处理
 */
public abstract class MyCallBack<T extends CallBackEntity> implements Callback<T> {
    private Context context;

    public MyCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Log.d("response---", response.raw() + "");
        // Only exactly 200 counts as success, so a 201 or 204 also goes to onFailure.
        int responseCode = response.raw().code();
        if (responseCode==200) {
            onSuc(response);
        }else if (responseCode==401){
            onBackToLogin();
            Toast.makeText(context,"登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            onFailure(call, new RuntimeException("response err,msg=" + response.raw() + ""));
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            Toast.makeText(context,"网络连接超时", Toast.LENGTH_LONG).show();
        } else if (t instanceof ConnectException) {
            Toast.makeText(context,"网络连接失败1", Toast.LENGTH_LONG).show();
        } else if (t instanceof RuntimeException) {
            Toast.makeText(context,"网络连接失败2", Toast.LENGTH_LONG).show();
        }
        // Reached for every failure, including ones that show no toast, such as a plain
        // IOException.
        onFail(t.getMessage());
    }

    abstract public void onSuc(Response<T> response);

    abstract public void onFail(String str);

    public void onBackToLogin(){
        Intent intent = new Intent(context, MainLoginActivity.class);
        context.startActivity(intent);
    }
}
