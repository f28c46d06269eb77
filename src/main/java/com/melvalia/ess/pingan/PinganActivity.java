/*
 * Loads the salary-finance page. After injection it sets up a JavaScript-enabled bridge WebView
 * and a custom action bar. The bar's title comes from the "title" intent extra, and its back
 * button finishes the screen. It then asks the server for the page URL and loads it. A network
 * error, a non-200 status, a missing body or a missing URL all show the same toast.
 */
package com.melvalia.ess.pingan;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.common.NewBridgeWebView;
import com.melvalia.ess.remote.PinganService;
import com.melvalia.ess.remote.bean.PinganReturn;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 工资理财（平安）页面：向后台取签名地址后加载
 */
public class PinganActivity extends AppCompatActivity {

    @Inject
    Retrofit retrofit;

    NewBridgeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).getRetorfiComponent().inject(this);
        setContentView(R.layout.activity_js_bridge);
        webView = (NewBridgeWebView) findViewById(R.id.webViewJs);
        // Both settings are applied before any page loads, so the first page already runs scripts
        // and has DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        // Hides the default title so only the custom view's title shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated without a parent; setCustomView attaches it to the action bar.
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_back_title_layout, null);
        actionBar.setCustomView(actionbarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
        ((TextView) actionbarLayout.findViewById(R.id.myactionbar_title2)).setText(getIntent().getStringExtra("title"));
        actionbarLayout.findViewById(R.id.left_imbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        retrofit.create(PinganService.class).getPinganUrl().enqueue(new Callback<PinganReturn>() {
            @Override
            public void onResponse(Call<PinganReturn> call, Response<PinganReturn> response) {
                // Only status 200 counts, so other 2xx codes also lead to the toast.
                if (response.code() == 200 && response.body() != null && response.body().getPinganUrl() != null) {
                    webView.loadUrl(response.body().getPinganUrl());
                } else {
                    Toast.makeText(PinganActivity.this, "获取工资理财地址失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PinganReturn> call, Throwable t) {
                Toast.makeText(PinganActivity.this, "获取工资理财地址失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
