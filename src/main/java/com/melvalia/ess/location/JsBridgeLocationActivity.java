/*
 * Shows a bridged WebView page whose title and URL come from the launching intent, and exposes
 * native handlers that the page's script calls by name. onCreate starts a location client, sets up
 * a custom action bar and the web view, registers the handlers, then loads the URL at once or on
 * every resume. The handlers return app, device, session and stored location data, open other
 * screens, send a payment request, download and open files, and start a scanner. Downloads run on
 * a worker thread and report back through the main-thread Handler, and scan results come back in
 * onActivityResult and are pushed to the page with callHandler.
 */
package com.melvalia.ess.location;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.common.NewBridgeWebView;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.pingan.DeviceInfo;
import com.melvalia.ess.pingan.PinganActivity;
import com.melvalia.ess.scanner.SimpleScannerActivity;
import com.melvalia.ess.util.AMapLocationListenrImpl;
import com.melvalia.ess.util.EncryptUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;
import com.melvalia.ess.util.Openfiles;
import com.melvalia.ess.util.Tools;
import com.melvalia.ess.wxapi.WxpayBean;
import com.melvalia.sdk.update.AppUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import github.nisrulz.easydeviceinfo.base.EasyDeviceMod;
import github.nisrulz.easydeviceinfo.base.EasyLocationMod;
import github.nisrulz.easydeviceinfo.base.EasyNetworkMod;
import github.nisrulz.easydeviceinfo.base.EasySimMod;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener so that the back button in the custom action bar, wired
 * in onCreate, can finish it.
 */
public class JsBridgeLocationActivity extends AppCompatActivity implements
        View.OnClickListener {
    private final String TAG = "MainActivity";
    private ImageButton imageButtonBack;
    private TextView textViewTitle;
    //定位需要的声明
    public AMapLocationClient mLocationClient = null;//定位发起端

    /**
     * Built and applied in startlocatioin, and kept as a field next to the client that uses it.
     */
    public AMapLocationClientOption mLocationOption = null;
    int RESULT_CODE = 0;
    /**
     * Empty until onCreate copies the intent's "url" extra. isloadOnResume, onCreate and onResume
     * all read it to decide when the page loads.
     */
    private String url = "";

    /**
     * Created while the activity is being built on the main thread, so it runs on the main looper.
     * The download worker thread uses it to hand back the file or the failure so that UI work
     * (starting an activity, toasts, dismissing the dialog) happens on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the saved or freshly downloaded File. Openfiles builds the intent
                // that opens it, and the progress dialog created by the downloadAndOpen handler is
                // closed afterwards.
                case DOWNLOAD_SUCCESS: //下载成功
                    File file = (File) msg.obj;
                    Intent intent = Openfiles.getWordFileIntent(file.getAbsolutePath(), JsBridgeLocationActivity.this);
                    startActivity(intent);
                    mProgressDialog.dismiss();
                    break;
                case DOWNLOAD_ERROR: //下载失败
                    Toast.makeText(JsBridgeLocationActivity.this, "文件下载失败！", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pages whose URL contains "newEnrolment" are loaded in onResume rather than onCreate, so they
     * reload each time the activity comes back to the front. If the intent carried no "url" extra,
     * url is null and this call throws.
     */
    public Boolean isloadOnResume() {
        if (url.contains("newEnrolment")) {
            return true;
        } else {
            return false;
        }
    }

    NewBridgeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_bridge);

        webView = (NewBridgeWebView) findViewById(R.id.webViewJs);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // Overwrites the empty default, so a launch without a "url" extra leaves url null.
        url = intent.getStringExtra("url");
        // Location starts before the view setup. The client is created here and must exist before
        // onDestroy, which stops it without a null check.
        startlocatioin();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);


        // Replaces the default title with an inflated layout that holds the title text and a back
        // button, both on the same light grey background as the bar.
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_back_title_layout, null);
        actionBar.setCustomView(actionbarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));

        textViewTitle = (TextView) actionbarLayout.findViewById(R.id.myactionbar_title2);
        textViewTitle.setText(title);

        imageButtonBack = (ImageButton) actionbarLayout.findViewById(R.id.left_imbt);
        imageButtonBack.setOnClickListener(this);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);


        webView.setDefaultHandler(new DefaultHandler());
        registJsFuncs();
        // Replies with "base,token". The base URL loses its last character and the stored token is
        // decrypted only when the web view reports that it shows its own page. Otherwise the token
        // part is empty, giving "base,".
        webView.registerHandler("getBaseUrlAndToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String baseUrl = MyApplication.BASE_URL;
                // Drops the final character, for example a trailing slash. A 20-character base
                // becomes its first 19 characters. An empty base makes substring throw.
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                // With no stored token the fixed default is handed to decryption. If decryption
                // throws, the stack trace is printed and the token part stays empty.
                String xAuthToken = userinfoSetting.getString("x-auth-token", "abc");
                String xAuthTokeDecode = "";
                try {
                    if (webView.isOwnPage()) {
                        xAuthTokeDecode = EncryptUtils.aesDecrypt(xAuthToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String retStr = baseUrl + "," + xAuthTokeDecode;
                function.onCallBack(retStr);
            }
        });
        // Pages that reload on resume are skipped here so that they are not loaded twice during
        // the first start, once now and once in onResume.
        if (isloadOnResume() == false) {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds a new client on the application context with a listener from the util package, asks
     * for high-accuracy fixes with addresses, and starts it. The client and option are public
     * fields reused by onDestroy.
     */
    public void startlocatioin() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListenrImpl(getApplicationContext()));
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // The client was assigned just above, so this check always passes.
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            // Stopping first means a repeated call restarts the same client rather than starting
            // it twice.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    /**
     * Each name passed to registerHandler is the identifier the page's script uses to call that
     * handler. All of them capture this activity, so they run against its webView, handler and
     * mProgressDialog fields.
     */
    public void registJsFuncs() {
        //获取系统信息
        webView.registerHandler("getSysInfo", new BridgeHandler() {
            @SuppressLint("MissingPermission")
            @Override
            public void handler(String data, CallBackFunction function) {
                String retStr = "";
                // The request string picks the data: "version", "loginName", "uuid" or
                // "deviceInfo". Any other value replies with an empty string, and a null request
                // throws here.
                if (data.equals("version")) {
                    String versionCode = AppUtils.getVersionCode(JsBridgeLocationActivity.this) + "";
                    String versionName = AppUtils.getVersionName(JsBridgeLocationActivity.this) + "";
                    // For example, version code 12 and name "1.2.0" give "12;1.2.0".
                    retStr = versionCode + ";" + versionName;
                } else if (data.equals("loginName")) {
                    String loginName = MySharedPreferencesUtil.getValueByKey("loginName");
                    retStr = loginName;
                } else if (data.equals("uuid")) {
                    String uuid = MySharedPreferencesUtil.getValueByKey("uuid");
                    retStr = uuid;
                } else if (data.equals("deviceInfo")) {
                    EasyDeviceMod easyDeviceMod = new EasyDeviceMod(getApplication());
                    EasyLocationMod easyLocationMod = new EasyLocationMod(getApplication());
                    EasySimMod easySimMod = new EasySimMod(getApplication());
                    EasyNetworkMod easyNetworkMod = new EasyNetworkMod(getApplication());

                    int type = easyDeviceMod.getDeviceType(JsBridgeLocationActivity.this);
                    String deviceStr = "";
                    // Maps the library's device type to the codes noted below. 0 becomes "3", 1
                    // becomes "1", 2 and 3 both become "2", anything above 3 becomes "4", and only
                    // a negative value reaches "0".
                    if (type == 0) {
                        deviceStr = "3";
                    } else if (type == 1) {
                        deviceStr = "1";
                    } else if (type == 2) {
                        deviceStr = "2";
                    } else if (type == 3) {
                        deviceStr = "2";
                    } else if (type > 3) {
                        deviceStr = "4";
                    } else {
                        deviceStr = "0";
                    }

                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceID(easyDeviceMod.getIMEI());
                    deviceInfo.setDeviceName(easyDeviceMod.getDevice());
                    deviceInfo.setDeviceType(deviceStr);  //（0：未知设备，1：平板，2：电视/盒子，3：手机,4:web浏览器，5：web终端）
                    deviceInfo.setFullDeviceNumber("");
                    // Latitude and longitude are joined with a slash. getLatLong is called once
                    // for each half.
                    deviceInfo.setLbs(easyLocationMod.getLatLong()[0] + "/" + easyLocationMod.getLatLong()[1]);
                    deviceInfo.setIpType("04"); //IP类型（00：未知网络，01：互联网不带鉴权，02：互联网带鉴权，03：10网段，04：172网段，05：192网段）
                    deviceInfo.setSourceIP(easyNetworkMod.getIPv4Address());
                    deviceInfo.setMacAddr(easyNetworkMod.getWifiMAC());
                    deviceInfo.setSimCardCount(easySimMod.getNumberOfActiveSim() + "");

                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    tm.getLine1Number();


                    Gson gson = new Gson();
                    // The whole DeviceInfo bean is serialized with Gson, so the page receives a
                    // JSON object whose keys follow the bean's fields.
                    retStr = gson.toJson(deviceInfo);
                }
                // Every branch ends here, so the page always gets one reply, which may be empty.
                function.onCallBack(retStr);
            }

        });

        webView.registerHandler("gotoPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // No branch of this handler calls the callback, so the page gets no reply. "login"
                // clears the stored token before opening the login screen.
                if ("login".equals(data)) {
                    SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    userinfoSetting.edit().putString("x-auth-token", "").apply();
                    Intent intent = new Intent(JsBridgeLocationActivity.this, MainLoginActivity.class);
                    startActivity(intent);
                    // Also finishes the main screen through its static instance when one exists,
                    // so that it does not stay beneath the login screen.
                    if (FragmentMainActivity.instance != null) {
                        FragmentMainActivity.instance.finish();
                    }
                } else if (data.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(data));
                    startActivity(intent);
                } else if ("".equals(data)) {
                }
            }
        });
        // Relative page paths from the script are appended to this asset folder inside the app
        // package.
        String localBaseUrl = "file:///android_asset/www/dist/";
        webView.registerHandler("openLocalPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("urldata-", data);
                // Expects "title;relative/path". For example "Help;help.html" opens a new instance
                // of this activity on the asset page help.html. Without a ';' the second index is
                // missing and the handler throws.
                String[] datas = data.split(";");
                String title = datas[0];
                String url = localBaseUrl + datas[1];
                Intent intent = new Intent(JsBridgeLocationActivity.this, JsBridgeLocationActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
                function.onCallBack("ok");
            }
        });

        webView.registerHandler("openPage", new BridgeHandler() {
            @SuppressLint("MissingPermission")
            @Override
            public void handler(String data, CallBackFunction function) {
                // Same "title;url" format as openLocalPage, but the URL is used as given, with no
                // base added.
                String[] datas = data.split(";");
                String title = datas[0];
                String url = datas[1];
                Intent intent = null;
                // The title decides the target. The first matching rule wins, so a title that
                // matches the first phrase and also contains "url" still goes to PinganActivity.
                if (title.contains("工资理财")) {  //打开平安金融专用
                    intent = new Intent(JsBridgeLocationActivity.this, PinganActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                } else if (title.contains("url")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    intent = new Intent(JsBridgeLocationActivity.this, JsBridgeLocationActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                }

                // Only the two in-app branches set intent. The external-view branch has already
                // started its own activity.
                if (intent != null) {
                    startActivity(intent);
                }
                function.onCallBack("ok");

            }

        });
        // Turns the page's JSON into a WxpayBean, copies its fields into a PayReq with a fixed
        // package value and the app id, and sends the request through the payment SDK.
        webView.registerHandler("wxAppPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Gson gson = new Gson();
                    Log.d("wepay", data);
                    // A JSON parse error or a null field in the bean (each value is trimmed below)
                    // jumps to the catch block and shows the failure toast.
                    WxpayBean res = gson.fromJson(data, WxpayBean.class);
                    IWXAPI api = WXAPIFactory.createWXAPI(JsBridgeLocationActivity.this, "WECHAT_APP_ID");
                    api.registerApp("WECHAT_APP_ID");
                    PayReq req = new PayReq();

                    Log.d("wepay", res.getPrepayId());

                    req.appId = "WECHAT_APP_ID";
                    req.partnerId = res.getPartnerId().trim();
                    req.prepayId = res.getPrepayId().trim();
                    req.nonceStr = res.getNonceStr().trim();
                    req.timeStamp = res.getTimeStamp().trim();

                    req.packageValue = "Sign=WXPay";
                    req.sign = res.getSign().trim();

                    Log.d("wepay", res.getSign());
                    // sendReq reports only whether the request could be handed off. The payment
                    // outcome does not come back through this handler.
                    boolean r = api.sendReq(req);
                    if (!r) {
                        Toast.makeText(JsBridgeLocationActivity.this, "打开微信支付失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("wepay", "true");
                    }
                } catch (Exception e) {
                    Log.d("we-ex", "" + e.getMessage());
                    Toast.makeText(JsBridgeLocationActivity.this, "打开微信支付失败!", Toast.LENGTH_SHORT).show();

                }
                // The same fixed text is sent in every case, whether the request was sent, refused
                // or threw.
                function.onCallBack("调用成功");
            }

        });

        webView.registerHandler("downloadAndOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //进度条
                mProgressDialog = new ProgressDialog(JsBridgeLocationActivity.this);
                // The dialog is stored in the shared field, so the worker thread and the
                // main-thread Handler can both dismiss it. It cannot be cancelled by the user.
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                Log.d("fileopen--", data);
                // Expects "url,path". Only the last '/' segment of the path is kept as the local
                // file name.
                String[] datas = data.split(",");

                String url = datas[0];

                String fileName = datas[1];
                // The substring keeps the slash, so "docs/a.pdf" gives "/a.pdf". A path with no
                // '/' makes lastIndexOf return -1 and substring throw.
                String filename = datas[1].substring(fileName.lastIndexOf("/"));
                Log.d("fileopen--", url);
                // Files go straight into the root of external storage, so a second request for the
                // same name finds the earlier copy.
                final File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + filename);
                Log.d("flie--", Environment.getExternalStorageDirectory().getAbsolutePath());
                Log.d("flie--", file.getAbsolutePath());
                //通过url下载待打开的文件
                new Thread() {
                    @Override
                    public void run() {
                        File savedFile = new File(file.getAbsolutePath());
                        // A file already on disk is opened without downloading it again, even if
                        // the remote file has changed.
                        if (savedFile.exists()) {
                            Message msg = Message.obtain();
                            msg.obj = savedFile;
                            msg.what = DOWNLOAD_SUCCESS;
                            handler.sendMessage(msg);
                        } else {

                            // Runs on the worker thread and gets the dialog, presumably to report
                            // progress. A null result means the download failed.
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
                            // The dialog is dismissed here and again by the Handler, so both code
                            // paths end with it closed.
                            handler.sendMessage(msg);

                        }

                    }
                }.start();
                // The page gets its reply right away, before the download finishes, so the reply
                // does not tell it whether the file opened.
                function.onCallBack("");
            }

        });
        //打开二维码扫描
        webView.registerHandler("openTwoDim", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("twodim-------------{}", "ddd");
                Intent intentScan = new Intent(JsBridgeLocationActivity.this, SimpleScannerActivity.class);
                intentScan.setPackage(getApplicationContext().getPackageName());
                // The scanner is started with REQUEST_CODE. Its result is read in onActivityResult
                // and sent to the page there, not through this handler's callback.
                startActivityForResult(intentScan, REQUEST_CODE);
            }
        });

        webView.registerHandler("getLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SharedPreferences locationSetting = MyApplication.getContextObject().getSharedPreferences("userlocation", Context.MODE_PRIVATE);
                // Returns the string stored under "location" in the "userlocation" preferences, or
                // an empty string if nothing is stored. The current position is not fetched here.
                String locationStr = locationSetting.getString("location", "");
                function.onCallBack(locationStr);
            }
        });

    }

    /**
     * The Handler's what values, so a download result is either a success carrying a File or an
     * error with no object.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_ERROR = 2;

    @Override
    public void onClick(View v) {
        // Only the custom back button is registered with this listener, so a click on any other
        // view does nothing.
        if (imageButtonBack.equals(v)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The action bar's home item closes this page like the custom back button does. Other
            // items go to the default handling.
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages picked by isloadOnResume reload on every resume, including the first one right
        // after onCreate.
        if (isloadOnResume()) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the client made in startlocatioin before the activity is torn down.
        // If onCreate had failed before creating it, this would throw.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * Set fresh on each downloadAndOpen call. A second call before the first finishes replaces it,
     * so both the thread and the Handler then use the newer dialog.
     */
    private ProgressDialog mProgressDialog;

    static class Location {
        String address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes are handled alike. Only RESULT_OK sends anything to the page.
        if (requestCode == REQUEST_CODE || requestCode == REQUEST_CODE_TM) {
            if (resultCode == RESULT_OK) {
                JSONObject obj = new JSONObject();
                try {
                    String resultStr = intent.getStringExtra("SCAN_RESULT");
                    Log.d(LOG_TAG, resultStr);
                    // The scanned text's characters are turned into ISO-8859-1 bytes and read back
                    // as UTF-8, to test whether the text was really UTF-8 that had been read as
                    // Latin-1.
                    String UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                    boolean is_CN = Tools.isChineseCharacter(UTF_Str);
                    System.out.println("000---" + is_CN);
                    boolean is_special = Tools.isSpecialCharacter(resultStr);
                    System.out.println("000---" + is_special);
                    // If that reading contains Chinese characters and the raw text has no special
                    // characters, the raw text is sent. Otherwise the same bytes are decoded as
                    // GB2312 and that string is sent.
                    if (is_CN && !is_special) {
                        obj.put(TEXT, resultStr);
                    } else {
                        String GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                        obj.put(TEXT, GB_Str);
                    }
                    obj.put(FORMAT, intent.getStringExtra("SCAN_RESULT_FORMAT"));
                    obj.put(CANCELLED, false);

                    // Only the chosen text is passed to the page's "functionInJsGetTwoDim"
                    // function. The format and cancelled flag stay in the local JSON object, and
                    // the reply just shows a toast.
                    webView.callHandler("functionInJsGetTwoDim", obj.getString(TEXT), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Toast.makeText(JsBridgeLocationActivity.this, "网页在获取你的位置", Toast.LENGTH_LONG).show();

                        }

                    });
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "This should never happen");
                } catch (Exception e) {
                    Log.d(LOG_TAG, "This should never happen, error:" + e.getMessage());
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan builds an empty result object, and the page is not called in
                // this branch.
                JSONObject obj = new JSONObject();
                try {
                    obj.put(TEXT, "");
                    obj.put(FORMAT, "");
                    obj.put(CANCELLED, true);
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "This should never happen");
                }
            }
        }
    }

    /**
     * Request codes that onActivityResult accepts as scanner results.
     */
    public static final int REQUEST_CODE = 12;
    public static final int REQUEST_CODE_TM = 13;
    public static final String LOG_TAG = "scanner";

    /**
     * Keys of the JSON result object built in onActivityResult.
     */
    private static final String CANCELLED = "cancelled";
    private static final String FORMAT = "format";
    private static final String TEXT = "text";

}
