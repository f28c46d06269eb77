/*
 * Runs the login screen. It slides the form in, fills in the last saved login name, and sends the
 * credentials plus device details to the login service through an injected Retrofit instance. A
 * reply that carries a mobile number switches the form into SMS-code mode: rows Lin4/Lin5 appear
 * and a 120-second countdown starts on the request-code button. A successful reply with an
 * x-auth-token header stores the encrypted token, profile fields, permission set and encrypted
 * password in the "userinfo" preferences, then opens FragmentMainActivity. When a per-user flag in
 * "tempData" is set, a biometric prompt at startup replays that login through fingerLogin. The
 * fields flag_reqVeri and tagCount, together with line5's visibility, control whether a code is
 * checked and sent.
 */
package com.melvalia.ess;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalia.ess.changepsd.ChangepsdActivity;
import com.melvalia.ess.dgmoudle.RetorfiComponent;
import com.melvalia.ess.faq.FaqMainActivity;
import com.melvalia.ess.fragment.FragmentMainActivity;
import com.melvalia.ess.push.PushUtils;
import com.melvalia.ess.remote.EssloginService;
import com.melvalia.ess.remote.LoginReturn;
import com.melvalia.ess.util.EncryptUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;
import com.melvalia.ess.util.fingerpoint.BiometricPromptManager;
import com.melvalia.ess.util.fingerpoint.EncryptWithKeyStore;
import com.melvalia.sdk.update.UpdateChecker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 登陆
 */
public class MainLoginActivity extends AppCompatActivity implements KeyboardChangeListener.KeyBoardListener,
        TextWatcher {


    /**
     * Request code for READ_PHONE_STATE; onRequestPermissionsResult matches on it to refresh
     * DEVICE_ID or show a toast.
     */
    private static final int PHONE_STATE = 3;

    /**
     * Filled by inject() from the application's component, which onCreate calls before any
     * listener can build a login call from it.
     */
    @Inject
    Retrofit retrofit;

    @Inject
    OkHttpClient client;

    SharedPreferences prf;
    SharedPreferences.Editor editor;
    /**
     * The device's Android ID from getUuid(). It is re-read before each login and after a granted
     * phone-state permission, sent as "uuid", and saved on success.
     */
    private String DEVICE_ID;

    private EditText username;
    private EditText password;
    private EditText verifycode;
    private Button loginbutton;
    /**
     * Counts replies that asked for an SMS code; only the first of them, while the count is still
     * 0, starts the countdown automatically.
     */
    private int tagCount = 0;
    private ProgressDialog progressDialog = null;
    private Context context;
    private Button button_reqVeri;
    /**
     * True for ordinary logins. The request-code button sets it to false just before triggering a
     * login, so that request sends an empty verifyCode. Every login request resets it to true once
     * its map is built.
     */
    Boolean flag_reqVeri = true;
    private KeyboardChangeListener mKeyboardChangeListener;
    private RelativeLayout line5;
    private LinearLayout seperateLin6;
    /**
     * Created in initFinger only when fingerprint login is flagged for the saved user; it stays
     * null otherwise.
     */
    private BiometricPromptManager mManager;

    private int heightGlo;
    private float initfy;

    /**
     * Builds the screen, attaches all listeners, then starts the update check and the fingerprint
     * prompt. Those two come last because fingerLogin reads username, line5 and loginbutton, which
     * must be set up first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so retrofit is non-null before any click handler or fingerLogin
        // uses it.
        inject();

        setContentView(R.layout.activity_main);

        // The six form rows slide in from 800 px to the left over one second. With a repeat count
        // of 0 the animation plays once.
        TranslateAnimation animation = new TranslateAnimation(-800.0f, 0.0f, 0.0f, 0.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        // The login button mirrors the rows, sliding in from 800 px to the right over the same
        // second.
        TranslateAnimation animationLoginBtn = new TranslateAnimation(800.0f, 0.0f, 0.0f, 0.0f);
        animationLoginBtn.setDuration(1000);
        animationLoginBtn.setRepeatCount(0);
        animationLoginBtn.setRepeatMode(Animation.REVERSE);
        LinearLayout line1 = (LinearLayout) findViewById(R.id.Line1);
        LinearLayout line2 = (LinearLayout) findViewById(R.id.Line2);
        LinearLayout line3 = (LinearLayout) findViewById(R.id.Lin3);
        LinearLayout line4 = (LinearLayout) findViewById(R.id.Lin4);
        line5 = (RelativeLayout) findViewById(R.id.Lin5);
        LinearLayout line6 = (LinearLayout) findViewById(R.id.Lin6);
        ImageView imageView5 = (ImageView) findViewById(R.id.imageView5);
        loginbutton = (Button) findViewById(R.id.button);
        seperateLin6 = (LinearLayout) findViewById(R.id.seperateLin6);
        button_reqVeri = (Button) findViewById(R.id.button_reqVeri);

        line1.setAnimation(animation);
        line1.startAnimation(animation);
        line2.setAnimation(animation);
        line2.startAnimation(animation);
        line3.setAnimation(animation);
        line3.startAnimation(animation);
        line4.setAnimation(animation);
        line4.startAnimation(animation);
        line5.setAnimation(animation);
        line5.startAnimation(animation);
        line6.setAnimation(animation);
        line6.startAnimation(animation);
        loginbutton.setAnimation(animationLoginBtn);
        loginbutton.startAnimation(animationLoginBtn);

        // The logo fades from 10% to full opacity over five seconds.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(5000);

        imageView5.startAnimation(aa);

        // The code rows stay hidden until a reply carries a mobile number. line5's visibility is
        // what validation, the request map and afterTextChanged test to decide whether a code is
        // in play.
        line4.setVisibility(View.GONE);
        line5.setVisibility(View.GONE);


        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        verifycode = (EditText) findViewById(R.id.verifycode);
        // Restores the login name saved after the last successful login; an empty or missing value
        // leaves the field blank.
        SharedPreferences userInfo = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String usernameTxt = userInfo.getString("loginName", "");
        if (usernameTxt != null && !"".equals(usernameTxt)) {
            username.setText(usernameTxt);
        }

        // All three fields share this activity as their TextWatcher; afterTextChanged enables the
        // button once the required fields are filled.
        username.addTextChangedListener(this);
        password.addTextChangedListener(this);
        verifycode.addTextChangedListener(this);

        // The button starts disabled with the inactive background; afterTextChanged swaps in
        // btn_login when it enables it.
        loginbutton.setEnabled(false);
        loginbutton.setBackgroundResource(R.drawable.btn_bg);
        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard also covers performClick from the request-code button, so nothing is
                // sent while the button is disabled.
                if (loginbutton.isEnabled()) {
                    // While button_reqVeri is not clickable, a typed code is required and must be
                    // exactly six characters; for example "12345" stops here with the code-error
                    // dialog.
                    if (!button_reqVeri.isClickable()) {
                        if (verifycode.getText().toString().equals("")) {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "请输入短信验证码！");
                            builder.create().show();
                            return;
                        }
                        if (verifycode.getText().toString().length() != 6) {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "验证码错误！");
                            builder.create().show();
                            return;
                        }
                    } else {
                        // When the request button is clickable, the code rows are shown and no
                        // request-code click is pending, an empty code asks the user to request a
                        // new one.
                        if (verifycode.getText().toString().equals("") && line5.getVisibility() == View.VISIBLE && flag_reqVeri == true) {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "请重新获取短信验证码！");
                            builder.create().show();
                            return;
                        }
                    }


                    // Disabling the button blocks repeat submits while the call is in flight; the
                    // progress dialog is dismissed in onResponse, in onFailure, or in the
                    // empty-name branch.
                    loginbutton.setEnabled(false);
                    progressDialog = ProgressDialog.show(MainLoginActivity.this, "", "获取数据中...", true);

                    // On Android 6 and later, the phone-state permission is requested first.
                    // DEVICE_ID is read from the Android ID on both paths, so the request does not
                    // wait for the permission answer.
                    if (!isMarshmallow()) {
                        DEVICE_ID = getUuid();
                    } else {
                        requestPermission(Manifest.permission.READ_PHONE_STATE, PHONE_STATE);
                        DEVICE_ID = getUuid();
                    }

                    // create our new retrofit instance eissential Service
                    EssloginService service = retrofit.create(EssloginService.class);
                    // create map
                    Map<String, String> loginMap = new HashMap<>();
                    String userNameEdit = username.getText().toString();
                    // An empty name shows a prompt and drops the progress dialog without building
                    // a request.
                    if (userNameEdit.isEmpty()) {
                        AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "输入用户名");
                        builder.create().show();
                        progressDialog.dismiss();

                    } else {
                        // Pads a short numeric login name to eight digits, e.g. "1234" becomes
                        // "00001234"; a name with letters is sent as typed.
                        if (userNameEdit.length() < 8 && userNameEdit.matches("\\d+")) {
                            userNameEdit = String.format("%08d", Integer.parseInt(userNameEdit));
                        }
                        // The padded name is written back so the field, the value sent and the
                        // loginName saved on success all match.
                        username.setText(userNameEdit);
                        loginMap.put("username", userNameEdit);
                        loginMap.put("password", password.getText().toString());
                        loginMap.put("host", "");
                        loginMap.put("uuid", DEVICE_ID);
                        // Device details go with every login: model, Android release, manufacturer
                        // and build serial.
                        loginMap.put("model", Build.MODEL);
                        loginMap.put("platform", "Android");
                        loginMap.put("platformVersion", "" + Build.VERSION.RELEASE);
                        loginMap.put("manufacturer", Build.MANUFACTURER);
                        loginMap.put("serial", Build.SERIAL);
                        loginMap.put("mobile", "");
                        // The typed code is sent only when the code rows are visible and the
                        // request-code button did not trigger this call; otherwise an empty
                        // verifyCode is sent.
                        if (line5.getVisibility() == View.VISIBLE && flag_reqVeri == true) {
                            loginMap.put("verifyCode", verifycode.getText().toString());
                        } else {
                            loginMap.put("verifyCode", "");
                        }
                        // Resets the flag as soon as the map is built, so the next manual login
                        // sends the typed code again.
                        flag_reqVeri = true;
                        Call<LoginReturn> tt = service.login(loginMap);
                        tt.enqueue(new Callback<LoginReturn>() {
                            @Override
                            public void onResponse(Call<LoginReturn> call, Response<LoginReturn> response) {
                                // Retrofit delivers this callback on the main thread, so the views
                                // can be changed directly. The button is disabled again, and each
                                // branch below re-enables it except a successful login, which
                                // finishes the activity.
                                progressDialog.dismiss();
                                loginbutton.setEnabled(false);
                                // The default reply is unsuccessful with no mobile and no message,
                                // so an empty body or an unreadable error body falls through to
                                // the failure dialog.
                                LoginReturn loginReturn = new LoginReturn();
                                loginReturn.setSuccess(false);
                                // For non-200 codes, the error body is parsed into a LoginReturn
                                // so the server's message can be shown. If reading it throws an
                                // IOException, the message becomes the server-error text plus the
                                // code, e.g. a 500 gives "登录失败，服务器异常500".
                                if (response.code() != 200) {
                                    Gson gson = new Gson();
                                    TypeAdapter<LoginReturn> adapter = gson.getAdapter(LoginReturn.class);
                                    try {
                                        if (response.errorBody() != null) {
                                            loginReturn = adapter.fromJson(response.errorBody().string());
                                        }
                                        loginReturn.setSuccess(false);
                                    } catch (IOException e) {
                                        loginReturn.setMessage("登录失败，服务器异常" + response.code());

                                    }
                                } else {
                                    // A 200 with a null body keeps the unsuccessful default reply.
                                    try {
                                        if (response.body() != null) {
                                            loginReturn = response.body();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // A mobile number in the reply means SMS verification is needed.
                                // The code rows are shown, the number is put into the prompt text,
                                // and the button is re-enabled for the second submit.
                                if (loginReturn.getMobile() != null) {
                                    loginbutton.setEnabled(true);
                                    // 需要短信验证码
                                    line4.setVisibility(View.VISIBLE);
                                    line5.setVisibility(View.VISIBLE);
                                    EditText editPh = (EditText) findViewById(R.id.editTextPh);
                                    editPh.setText("给" + loginReturn.getMobile() + "发送验证码");
                                    // Only the first SMS reply hides the separator and starts a
                                    // 120,000 ms countdown with 1,000 ms ticks; later replies only
                                    // raise tagCount.
                                    if (tagCount == 0 && line5.getVisibility() == View.VISIBLE) {
                                        seperateLin6.setVisibility(View.GONE);
                                        CountDownTimerUtils cdtu = new CountDownTimerUtils(button_reqVeri, 120000, 1000);
                                        cdtu.start();
                                    }
                                    tagCount++;
                                } else if (loginReturn.getSuccess()) {
                                    //成功
                                    String userName = loginReturn.getUsername();
                                    String photo = loginReturn.getPhoto();
                                    // The session token comes from the response header, not from
                                    // the body.
                                    String xAuthToken = response.headers().get("x-auth-token");
                                    // Taken from the field, which at this point holds the padded
                                    // name written back before the request.
                                    String loginName = username.getText().toString().trim();
                                    // Tags later crash reports with the login name.
                                    CrashReport.setUserId(loginName);
                                    List<String> permissions = loginReturn.getPermissions();
                                    // The list is copied into a set because SharedPreferences
                                    // stores string collections only as sets; duplicate
                                    // permissions collapse.
                                    Set<String> set = new HashSet<String>();
                                    if (!permissions.isEmpty()) {
                                        for (String permission : permissions) {
                                            set.add(permission);
                                        }
                                    }

                                    // Only a non-null token moves on to storing the session and
                                    // opening the main screen; otherwise a token-error dialog is
                                    // shown and the button is re-enabled.
                                    if (xAuthToken != null && xAuthToken != "") {
                                        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = userinfoSetting.edit();
                                        String xTokenEncode = "";
                                        String psd = password.getText().toString();
                                        try {
                                            // The token is stored AES-encrypted through
                                            // EncryptUtils; if encryption throws, an empty string
                                            // is stored in its place.
                                            xTokenEncode = EncryptUtils.aesEncrypt(xAuthToken);
                                        } catch (Exception e) {

                                        }
                                        editor.putString("x-auth-token", xTokenEncode);
                                        editor.putString("loginName", loginName);
                                        editor.putString("username", userName);
                                        editor.putString("photo", photo);
                                        editor.putStringSet("permissions", set);
                                        editor.putString("uuid", DEVICE_ID);
                                        // The password is encrypted with the key-store helper
                                        // under loginName. fingerLogin decrypts it with the same
                                        // name, so both must use the same key.
                                        editor.putString("psd", EncryptWithKeyStore.getInstance().encryptString(psd, loginName));
                                        // commit() writes synchronously, so FragmentMainActivity
                                        // can read these values as soon as it starts.
                                        editor.commit();
                                        Intent intent = new Intent(MainLoginActivity.this, FragmentMainActivity.class);
                                        intent.putExtra("x-auth-token", xAuthToken);
                                        intent.putExtra("loginName", loginName);
                                        intent.putExtra("username", userName);
                                        intent.putExtra("photo", photo);
                                        // The main screen gets the raw token as an extra. This
                                        // activity finishes so Back does not return here, and the
                                        // push alias and tags are bound to the new user afterward.
                                        MainLoginActivity.this.startActivity(intent);
                                        MainLoginActivity.this.finish();
                                        PushUtils.bindAlias(MyApplication.getContextObject(), loginName);
                                        PushUtils.setTags(MyApplication.getContextObject(), MySharedPreferencesUtil.getUserPushTags());
                                    } else {
                                        AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "获取令牌异常，请联系运维");
                                        builder.create().show();
                                        loginbutton.setEnabled(true);
                                    }
                                } else if (!(loginReturn.getStatus() == "200" && loginReturn.getSuccess())) {
                                    //失败
                                    if (loginReturn.getMessage() == null) {
                                        AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "验证码错误");
                                        builder.create().show();
                                        loginbutton.setEnabled(true);
                                    } else {
                                        AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", loginReturn.getMessage());
                                        builder.create().show();
                                        loginbutton.setEnabled(true);
                                    }
                                }


                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                progressDialog.dismiss();
                                loginbutton.setEnabled(true);
                                Log.d("loginTest", "" + t.getMessage());
                                CrashReport.postCatchedException(t);
                                AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "登录失败，网络异常" + t.getMessage());
                                builder.create().show();
                            }
                        });
                    }
                }
            }
        });
        // Starts the two-minute countdown, clears flag_reqVeri and clicks login. The resulting
        // request therefore carries an empty verifyCode, and only goes out if the login button is
        // enabled.
        button_reqVeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountDownTimerUtils cdtu = new CountDownTimerUtils(button_reqVeri, 120000, 1000);
                cdtu.start();
                flag_reqVeri = false;
                loginbutton.performClick();
            }
        });
        // Registers this activity to receive onKeyboardChange callbacks with the keyboard height.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        mKeyboardChangeListener.onGlobalLayout();

        // 登陆edittext失焦事件
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            int touch_flag = 0;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, any non-empty value shorter than eight characters gets leading
                // zeros. Unlike the login-time padding it does not require digits, so "1234"
                // becomes "00001234" and "ab" becomes "000000ab".
                if (!hasFocus) {
                    String strEt = ((EditText) v).getText().toString();

                    int len = strEt.length();
                    if (strEt.length() < 8 && strEt != null && !strEt.equals("")) {
                        for (int i = 0; i < 8 - len; i++) {
                            strEt = "0" + strEt;
                        }
                        username.setText(strEt);
                    }


                }
            }
        });
        // call by phone
        final TextView textView3 = (TextView) findViewById(R.id.textView3);
        // Tapping the contact text asks for confirmation and then opens the dialer with that text
        // as the number. ACTION_DIAL only fills in the dialer, so no call permission is used.
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainLoginActivity.this);
                builder.setMessage(textView3.getText());
                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) throws SecurityException {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + textView3.getText()));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        // forgetpsd Button
        final TextView textViewForgetPsd = (TextView) findViewById(R.id.textViewForgetPsd);
        // The forgotten-password link opens the password-change screen.
        textViewForgetPsd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLoginActivity.this, ChangepsdActivity.class);
                startActivity(intent);
            }
        });

        final TextView textViewFaq = (TextView) findViewById(R.id.textViewFaq);
        // The FAQ screen opens without a transition animation.
        textViewFaq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLoginActivity.this, FaqMainActivity.class);
                // 不带切换动画打开
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        checkUpdate();
        initFinger();

    }

    /**
     * 检查版本
     */
    public void checkUpdate() {
        String msg = "https://updates.example/ess/android/update.json";
        if (MyApplication.UPDATE_PATH != null){
           msg = MyApplication.UPDATE_PATH;
        }
        UpdateChecker.checkForDialog(this,msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int Install_Permission = 10086 + 2;

        if (resultCode == RESULT_OK && requestCode == Install_Permission) {
            checkUpdate();
        }
    }

    /**
     * Runs the update check and then, on Android 8 or later with a target SDK of 26 or higher,
     * sends the user to the unknown-sources setting if the app cannot yet request package
     * installs.
     */
    private void checkInstallPerm() {
        // 检查安装权限
        String msg = "https://updates.example/ess/android/update.json";
        if (MyApplication.UPDATE_PATH != null){
            msg = MyApplication.UPDATE_PATH;
        }
        UpdateChecker.checkForDialog(this,msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int sdkVersion = getApplicationInfo().targetSdkVersion;
            if (sdkVersion >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getApplicationContext().getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    Toast.makeText(getApplicationContext(), "安装未知应用权限", Toast.LENGTH_LONG).show();
                    startInstallPermissionSettingActivity();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        int Install_Permission = 10086 + 2;
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, Install_Permission);
    }


    /**
     * 指纹初始化
     */
    public void initFinger() {

        String loginName = MySharedPreferencesUtil.getValueByKey("loginName");
        Log.d("finger", loginName);
        SharedPreferences sp = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        String finger = sp.getString(loginName, "0");
        if ("0".equals(finger)) {
            Log.d("finger", "0");
        } else {
            mManager = BiometricPromptManager.from(this);
            if (mManager.isBiometricPromptEnable()) {
                mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onUsePassword() {
                        Toast.makeText(MainLoginActivity.this, "onUsePassword", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceeded() {
                        Toast.makeText(MainLoginActivity.this, "onSucceeded", Toast.LENGTH_SHORT).show();
                        fingerLogin();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(MainLoginActivity.this, "onFailed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int code, String reason) {
                        Toast.makeText(MainLoginActivity.this, "onError", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainLoginActivity.this, "onCancel", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Sends the same request as the login button, but takes the username from the saved loginName
     * and the password from its decrypted stored copy. The username field must still be non-empty,
     * which the onCreate pre-fill normally ensures.
     */
    public void fingerLogin() {
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String loginName = userinfoSetting.getString("loginName", "");
        String psd = userinfoSetting.getString("psd", "");
        // Decrypts with loginName as the key name, the same one used when the password was stored
        // after a manual login.
        String psdDecode = EncryptWithKeyStore.getInstance().decryptString(psd, loginName);
        progressDialog = ProgressDialog.show(MainLoginActivity.this, "", "获取数据中...", true);

        if (!isMarshmallow()) {
            DEVICE_ID = getUuid();
        } else {
            requestPermission(Manifest.permission.READ_PHONE_STATE, PHONE_STATE);
            DEVICE_ID = getUuid();
        }

        // create our new retrofit instance essential Service
        EssloginService service = retrofit.create(EssloginService.class);
        // create map
        Map<String, String> loginMap = new HashMap<>();
        String userNameEdit = username.getText().toString();
        if (userNameEdit.isEmpty()) {
            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "输入用户名");
            builder.create().show();
            progressDialog.dismiss();

        } else {
            // The padded field value is only written back to the field; the request itself uses
            // the saved loginName.
            if (userNameEdit.length() < 8 && userNameEdit.matches("\\d+")) {
                userNameEdit = String.format("%08d", Integer.parseInt(userNameEdit));
            }
            username.setText(userNameEdit);
            loginMap.put("username", loginName);
            loginMap.put("password", psdDecode);
            loginMap.put("host", "");
            loginMap.put("uuid", DEVICE_ID);
            loginMap.put("model", Build.MODEL);
            loginMap.put("platform", "Android");
            loginMap.put("platformVersion", "" + Build.VERSION.RELEASE);
            loginMap.put("manufacturer", Build.MANUFACTURER);
            loginMap.put("serial", Build.SERIAL);
            loginMap.put("mobile", "");
            // Uses the same verifyCode rule as the button path, so a code typed before the prompt
            // completes can be sent.
            if (line5.getVisibility() == View.VISIBLE && flag_reqVeri == true) {
                loginMap.put("verifyCode", verifycode.getText().toString());
            } else {
                loginMap.put("verifyCode", "");
            }
            flag_reqVeri = true;
            Call<LoginReturn> tt = service.login(loginMap);
            tt.enqueue(new Callback<LoginReturn>() {
                @Override
                public void onResponse(Call<LoginReturn> call, Response<LoginReturn> response) {
                    progressDialog.dismiss();
                    loginbutton.setEnabled(false);
                    LoginReturn loginReturn = new LoginReturn();
                    loginReturn.setSuccess(false);
                    if (response.code() != 200) {
                        Gson gson = new Gson();
                        TypeAdapter<LoginReturn> adapter = gson.getAdapter(LoginReturn.class);
                        try {
                            if (response.errorBody() != null) {
                                loginReturn = adapter.fromJson(response.errorBody().string());
                            }
                            loginReturn.setSuccess(false);
                        } catch (IOException e) {
                            loginReturn.setMessage("登录失败，服务器异常" + response.code());

                        }
                    } else {
                        try {
                            if (response.body() != null) {
                                loginReturn = response.body();
                            }
                        } catch (Exception e) {

                        }
                    }
                    // A reply asking for SMS verification cannot be completed here. The user is
                    // told fingerprint login is not possible and the button is re-enabled for a
                    // manual login.
                    if (loginReturn.getMobile() != null) {
                        Toast.makeText(MainLoginActivity.this, "首次登录不能用指纹", Toast.LENGTH_SHORT).show();
                        loginbutton.setEnabled(true);
                    } else if (loginReturn.getSuccess()) {
                        //成功
                        String userName = loginReturn.getUsername();
                        String photo = loginReturn.getPhoto();
                        String xAuthToken = response.headers().get("x-auth-token");
                        String loginName = username.getText().toString().trim();
                        CrashReport.setUserId(loginName);
                        List<String> permissions = loginReturn.getPermissions();
                        Set<String> set = new HashSet<String>();
                        if (!permissions.isEmpty()) {
                            for (String permission : permissions) {
                                set.add(permission);
                            }
                        }

                        if (xAuthToken != null && xAuthToken != "") {
                            SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = userinfoSetting.edit();
                            String xTokenEncode = "";
                            try {
                                xTokenEncode = EncryptUtils.aesEncrypt(xAuthToken);
                            } catch (Exception e) {

                            }
                            // Unlike the button path, this also stores the reply's bpmtoken and
                            // leaves the stored password unchanged.
                            String bpmtoken = loginReturn.getBpmtoken();
                            editor.putString("bpmtoken",bpmtoken);
                            editor.putString("x-auth-token", xTokenEncode);
                            editor.putString("loginName", loginName);
                            editor.putString("username", userName);
                            editor.putString("photo", photo);
                            editor.putStringSet("permissions", set);
                            editor.putString("uuid", DEVICE_ID);
                            editor.commit();
                            Intent intent = new Intent(MainLoginActivity.this, FragmentMainActivity.class);
                            intent.putExtra("x-auth-token", xAuthToken);
                            intent.putExtra("loginName", loginName);
                            intent.putExtra("username", userName);
                            intent.putExtra("photo", photo);
                            MainLoginActivity.this.startActivity(intent);
                            MainLoginActivity.this.finish();
                            PushUtils.bindAlias(MyApplication.getContextObject(), loginName);
                            PushUtils.setTags(MyApplication.getContextObject(), MySharedPreferencesUtil.getUserPushTags());
                        } else {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "获取令牌异常，请联系运维");
                            builder.create().show();
                            loginbutton.setEnabled(true);
                        }


                    } else if (!(loginReturn.getStatus() == "200" && loginReturn.getSuccess())) {
                        //失败
                        if (loginReturn.getMessage() == null) {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "验证码错误");
                            builder.create().show();
                            loginbutton.setEnabled(true);
                        } else {
                            AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", loginReturn.getMessage());
                            builder.create().show();
                            loginbutton.setEnabled(true);
                        }
                    }


                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    progressDialog.dismiss();
                    loginbutton.setEnabled(true);
                    Log.d("loginTest", "" + t.getMessage());
                    CrashReport.postCatchedException(t);
                    AlertDialog.Builder builder = simpleDialog(MainLoginActivity.this, "提示", "登录失败，网络异常" + t.getMessage());
                    builder.create().show();
                }
            });
        }
    }

    private void inject() {
        RetorfiComponent retorfiComponent = ((MyApplication) this.getApplication()).getRetorfiComponent();
        retorfiComponent.inject(this);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        Log.d("onKeyboardChange", "onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
        LinearLayout line1 = (LinearLayout) findViewById(R.id.Line1);

        LinearLayout bottom_Logo = (LinearLayout) findViewById(R.id.bottom_Logo);
        seperateLin6 = (LinearLayout) findViewById(R.id.seperateLin6);
        LinearLayout bottom_contact = (LinearLayout) findViewById(R.id.bottom_contact);

        if (isShow && keyboardHeight > 0) {
            line1.setVisibility(View.GONE);
            bottom_Logo.setVisibility(View.GONE);
            bottom_contact.setVisibility(View.GONE);
            if (line5.getVisibility() == View.VISIBLE) {
                seperateLin6.setVisibility(View.GONE);
            }

        } else {
            line1.setVisibility(View.VISIBLE);
            bottom_Logo.setVisibility(View.VISIBLE);
            bottom_contact.setVisibility(View.VISIBLE);
            seperateLin6.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Returns an unshown builder with one "确定" button; its null listener just closes the dialog.
     * Callers call create().show() themselves.
     */
    public AlertDialog.Builder simpleDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null);
        return builder;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (line5.getVisibility() == View.VISIBLE) {

            if (!username.getText().toString().equals("") && !password.getText().toString().equals("") && !verifycode.getText().toString().equals("")) {
                loginbutton.setEnabled(true);
                loginbutton.setBackgroundResource(R.drawable.btn_login);
            }
        } else if (!username.getText().toString().equals("") && !password.getText().toString().equals("")) {
            loginbutton.setEnabled(true);
            loginbutton.setBackgroundResource(R.drawable.btn_login);
        }

    }


    /**
     * 终止整个app
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    /**
     * 在登录页面按下返回键 直接退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(FragmentMainActivity.instance!=null){
                    FragmentMainActivity.instance.finish();
                }
                moveTaskToBack(false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回到登录页时回填登录名
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String loginName = userinfoSetting.getString("loginName", "");
        if (loginName != null && !"".equals(loginName) && "".equals(username.getText().toString())) {
            username.setText(loginName);
        }
    }

    /**
     * 页面更新登录名
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,124);
        String loginName = userinfoSetting.getString("loginName", "");
        if (loginName != null && !"".equals(loginName) && "".equals(username.getText().toString())) {
            username.setText(loginName);
        }

    }

    /**
     * Below Android 6 permissions are granted at install time, so it returns true without
     * checking.
     */
    public boolean isGranted(String permission) {
        return !isMarshmallow() || isGranted_(permission);
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isGranted_(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission only if it is missing and no rationale is suggested; when a
     * rationale is suggested, nothing is requested. If it is already granted, DEVICE_ID is
     * refreshed whatever the permission is.
     */
    private void requestPermission(String permission, int requestCode) {

        if (!isGranted(permission)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                // 权限还没有授予，需要在这里写申请权限的代码
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            DEVICE_ID = getUuid();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 判断此时的权限申请结果是否为允许，如果是，
                    //运行申请到权限时要做的逻辑。

                    DEVICE_ID = getUuid();


                } else {
                    // 如果回调接口为拒绝，申请权限失败，做相应逻辑。
                    Toast.makeText(this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();

                }
                return;

            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID, which needs no runtime permission, so the permission
     * requests above do not change its value.
     */
    public String getUuid() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a 15-character string of "35" followed by one digit per Build field, each being that
     * field's length mod 10; for example a MODEL of "Pixel 5" has 7 characters and contributes 7.
     * The UUID is then formed from this string's hashCode and the serial's hashCode.
     */
    public String getUUID2() {
        String szDevIDShort =
                "35" + //we make this look like a valid IMEI
                        (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                        (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                        (Build.USER.length() % 10);
        String serial = null;
        String m_szDevIDShort;
        try {
            // On Android 8 or later the serial is read through getSerial only when phone-state
            // permission is held; otherwise it stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = android.os.Build.getSerial();
                }
            } else {
                serial = android.os.Build.SERIAL;
            }
            m_szDevIDShort = (new UUID(szDevIDShort.hashCode(), serial.hashCode())).toString();
        } catch (Exception e) {
            // Reached when the serial is null or reading it throws. The fixed word is hashed
            // instead, so the result still depends only on the Build fields.
            serial = "serial"; // some value
            m_szDevIDShort = (new UUID(szDevIDShort.hashCode(), serial.hashCode())).toString();
        }

        return m_szDevIDShort;
    }
}
