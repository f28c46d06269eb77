/*
 * Hosts a bridge-enabled WebView that loads a bundled HTML page and exposes native functions to
 * its JavaScript by name. onCreateView configures the view and registers the handlers from
 * registJsFuncs plus getBaseUrlAndToken. Only then does it load the page, so the handlers are in
 * place before the page runs. Handlers answer through their CallBackFunction, some also starting
 * activities or a payment request as side effects. downloadAndOpen is the asynchronous path: a
 * worker thread reuses or fetches a file and posts the outcome to the handler field, which opens
 * the file and closes the progress dialog. Subclasses change which page loads by overriding
 * getPageName.
 */
package com.melvalia.ess.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.melvalia.ess.location.JsBridgeLocationActivity;
import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.common.NewBridgeWebView;
import com.melvalia.ess.pingan.PinganActivity;
import com.melvalia.ess.util.EncryptUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;
import com.melvalia.ess.util.Openfiles;
import com.melvalia.ess.wxapi.WxpayBean;
import com.melvalia.sdk.update.AppUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class NoticeFragment extends Fragment {

    /**
     * Message codes posted by the download thread and dispatched in handleMessage;
     * DOWNLOAD_SUCCESS carries the File in msg.obj, DOWNLOAD_ERROR carries no object.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_ERROR = 2;
    NewBridgeWebView webView;
    /**
     * Replaced on each downloadAndOpen call; the worker thread and handleMessage read this field
     * when they run, so they dismiss whichever dialog was stored here most recently.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
     * rather than on the download thread, which lets it show toasts and start activities.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops results that arrive after the fragment is detached, since getContext() and
            // startActivity need an attached host.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    File file = (File) msg.obj;
                    // Openfiles builds the viewing intent from the saved path; the dialog is
                    // dismissed only after the activity has been started.
                    Intent intent = Openfiles.getWordFileIntent(file.getAbsolutePath(), getContext());
                    startActivity(intent);
                    mProgressDialog.dismiss();
                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(getContext(), "文件下载失败！", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_js_bridge, container, false);
        webView = view.findViewById(R.id.webViewJs);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        //这里的设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDisplayZoomControls(false);//zoom控件不显示

        // Shares gesture ownership with the parent: every touch first claims the gesture for the
        // WebView, and on ACTION_MOVE the parent may intercept again when |x - lastX| is smaller
        // than |y - lastY|, otherwise the WebView keeps it.
        webView.setOnTouchListener(new View.OnTouchListener() { // 对WebView设置触摸事件监听
            private int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.getParent().requestDisallowInterceptTouchEvent(true); // 让父容器不拦截该手势
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int offsetY = y - lastY;
                        int offsetX = x - lastX;
                        if (Math.abs(offsetX) < Math.abs(offsetY)) {
                            webView.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            webView.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                // Returning false leaves the event to the WebView's own touch handling, so page
                // scrolling and taps still work.
                return false;
            }
        });

        // DefaultHandler answers bridge messages sent without a registered handler name.
        webView.setDefaultHandler(new DefaultHandler());
        // The openFileChooser variants have empty bodies and never invoke the callback they
        // receive, so no file is supplied to the page through them.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
            }
            public boolean onShowFileChooser (WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams){
                return true;
            }
        });
        // Registration happens before loadUrl below so the handlers already exist when the page
        // starts calling into the bridge.
        registJsFuncs();
        webView.registerHandler("getBaseUrlAndToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String urlbase = MyApplication.BASE_URL;
                // Drops the last character of BASE_URL, e.g. a trailing slash: "a/b/" becomes
                // "a/b"; an empty BASE_URL would make substring throw.
                String baseUrl = urlbase.substring(0, urlbase.length() - 1);
                // Missing token reads as "abc", which is then passed to aesDecrypt like any stored
                // value.
                String xAuthToken = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("x-auth-token", "abc");
                String xAuthTokeDecode = "";
                try {
                    // The decrypted token is returned only when isOwnPage() is true; for other
                    // pages, or when decryption throws, the part after the comma stays empty.
                    if (webView.isOwnPage()) {
                        xAuthTokeDecode = EncryptUtils.aesDecrypt(xAuthToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reply format is "baseUrl,token", e.g. "a/b,t1", or "a/b," when no token is
                // returned.
                String retStr = baseUrl + "," + xAuthTokeDecode;
                function.onCallBack(retStr);
            }
        });


        // Picks the district query parameter: P when the user holds that permission, A otherwise.
        if (MySharedPreferencesUtil.checkPermission("ess:district:panzhihua")) {
            webView.loadUrl("file:///android_asset/www/dist/" + getPageName() + "?district=P");
        } else {
            webView.loadUrl("file:///android_asset/www/dist/" + getPageName() + "?district=A");
        }
        return view;
    }

    /**
     * 标签页加载的页面，其它标签页覆写
     */
    protected String getPageName() {
        return "noticeTab.html";
    }


    /**
     * Called from onCreateView after webView is assigned; calling it earlier would dereference a
     * null webView.
     */
    public void registJsFuncs() {
        webView.registerHandler("getSysInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String retStr = "";
                // data.equals throws if the page sends null; an unrecognised key replies with an
                // empty string. "version" replies as code;name, e.g. "12;1.2.0".
                if (data.equals("version")) {
                    String versionCode = "" + AppUtils.getVersionCode(getActivity());
                    String versionName = "" + AppUtils.getVersionName(getActivity());
                    retStr = versionCode + ";" + versionName;
                } else if (data.equals("loginName")) {
                    String loginName = MySharedPreferencesUtil.getValueByKey("loginName");
                    retStr = loginName;
                } else if (data.equals("uuid")) {
                    String uuid = MySharedPreferencesUtil.getValueByKey("uuid");
                    retStr = uuid;
                }


                function.onCallBack(retStr);
            }
        });
        webView.registerHandler("gotoPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Clears the stored token before opening the login screen, then finishes the main
                // activity through its static instance; this handler never calls function, so the
                // page gets no reply.
                if ("login".equals(data)) {
                    SharedPreferences sharedPreferences = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("x-auth-token", "").apply();
                    Intent intent = new Intent(getActivity(), MainLoginActivity.class);
                    startActivity(intent);
                    FragmentMainActivity.instance.finish();
                } else if ("".equals(data)) {
                }
            }
        });
        webView.registerHandler("openLocalPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String localBaseUrl = "file:///android_asset/www/dist/";
                String[] datas = data.split(";");
                String title = datas[0];
                String url = localBaseUrl + datas[1];
                Intent intent = new Intent(getActivity(), JsBridgeLocationActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
                function.onCallBack("ok");
            }
        });

        webView.registerHandler("openPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String[] datas = data.split(";");
                String title = datas[0];
                String url = datas[1];
                Intent intent = null;
                // Routes by title: one keyword opens PinganActivity, a title containing "url"
                // hands the address to an external viewer via ACTION_VIEW, and anything else opens
                // JsBridgeLocationActivity.
                if (title.contains("工资理财")) {
                    intent = new Intent(getActivity(), PinganActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                } else if (title.contains("url")) {
                    Uri uri = Uri.parse(url);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent2);   //启动该activity
                } else {
                    intent = new Intent(getActivity(), JsBridgeLocationActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                }

                // Null only on the ACTION_VIEW branch, which has already started its own activity.
                if (intent != null) {
                    startActivity(intent);
                }
                // The page gets "ok" whichever branch ran.
                function.onCallBack("ok");
            }
        });

        webView.registerHandler("wxAppPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Gson gson = new Gson();
                    // data is JSON mapped onto WxpayBean; a parse error, or any other exception up
                    // to sendReq, lands in the catch below and shows the failure toast.
                    WxpayBean res = gson.fromJson(data, WxpayBean.class);
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = res.getPartnerId();
                    req.prepayId = res.getPrepayId();
                    req.nonceStr = res.getNonceStr();
                    req.timeStamp = res.getTimeStamp();
                    // packageValue is fixed; the other request fields are copied from the page's
                    // JSON.
                    req.packageValue = "Sign=WXPay";
                    req.sign = res.getSign();
                    // false means the request was not handed to the payment app; the payment
                    // result itself does not come back through this handler.
                    boolean r = api.sendReq(req);
                    if (!r) {
                        Toast.makeText(getActivity(), "打开微信支付失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("wepay", r + "");
                    }
                } catch (Exception ex)

                {
                    Log.d("wepay-ex", "" + ex.getMessage());
                    Toast.makeText(getActivity(), "打开微信支付失败!", Toast.LENGTH_SHORT).show();
                }

                // The reply is empty whether or not the request was sent, so the page cannot tell
                // the outcome from it.
                function.onCallBack("");
            }
        });

        webView.registerHandler("downloadAndOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The dialog is non-cancelable and is passed to Openfiles.downLoad below, so it
                // stays up until the worker or handleMessage dismisses it.
                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                Log.d("fileopen--", data);
                // Expects "url,path"; the saved name is path from its last slash, slash included,
                // e.g. "u,docs/a.doc" gives "/a.doc". A path without a slash makes lastIndexOf
                // return -1 and substring throw.
                String[] datas = data.split(",");
                final String url = datas[0];
                String fileName = datas[1];
                String filename = datas[1].substring(fileName.lastIndexOf("/"));
                Log.d("fileopen--", url);
                final File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + filename);


                Log.d("flie--", Environment.getExternalStorageDirectory().getAbsolutePath());
                Log.d("flie--", file.getAbsolutePath());

                // Disk and network work run off the main thread; results reach the UI only as
                // handler messages.
                new Thread() {
                    public void run() {

                        File savedFile = new File(file.getAbsolutePath());
                        // A file already at that path is reused without downloading again,
                        // whatever its contents.
                        if (savedFile.exists()) {

                            Message msg = Message.obtain();
                            msg.obj = savedFile;
                            msg.what = DOWNLOAD_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            // A null return marks failure and becomes DOWNLOAD_ERROR.
                            File downloadfile = Openfiles.downLoad(url, file.getAbsolutePath(), mProgressDialog);

                            Message msg = Message.obtain();

                            if (downloadfile != null) {
                                msg.obj = downloadfile;
                                msg.what = DOWNLOAD_SUCCESS;
                                mProgressDialog.dismiss();
                            } else {
                                msg.what = DOWNLOAD_ERROR;
                                mProgressDialog.dismiss();
                            }

                            handler.sendMessage(msg);

                        }
                    }
                }.start();


                // Replies with an empty string at once, before the download finishes; the outcome
                // shows only as the opened file or the error toast.
                function.onCallBack("");
            }
        });
    }
}
