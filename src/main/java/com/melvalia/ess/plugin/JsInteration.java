/*
 * Bridge object whose annotated methods WebView JavaScript can call, giving page scripts a no-op
 * returnLogin and a read of the auth token kept in the private userinfo preferences.
 */
package com.melvalia.ess.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class JsInteration {

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public JsInteration(Context context) {
        this.context = context;
    }



    @JavascriptInterface
    public void returnLogin() {
    }


    @JavascriptInterface
    public String back(){
        SharedPreferences userinfo = context
                .getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token has been saved.
        String x_auth_token = userinfo.getString("x-auth-token","");

        return x_auth_token;
    }


}
