/*
 * Hosts the main screen: a four-page swipeable pager with a bottom tab bar, and a side drawer
 * holding the signed-in user's photo and name, a list of pages to open, a fingerprint-login switch
 * and a logout button. onCreate wires the drawer, looks up the views, attaches tab listeners and
 * builds the pager adapter, then selects the tab named by the launching intent and starts a music
 * service. Each onResume sends the stored token to the server's auth/home endpoint. A 200 reply
 * asks for runtime permissions and posts a message that runs the once-a-day update check, while a
 * 401 reply sends the user to the login screen. Tab state lives in currentTabIndex and in the tab
 * icons and label colours, which resetImgs clears and selectTab sets, and static fields expose the
 * live instance and whether it is in the foreground.
 */
package com.melvalia.ess.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalia.ess.location.JsBridgeLocationActivity;
import com.melvalia.ess.MainLoginActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.adapter.MyPersonHeadListAdapter;
import com.melvalia.ess.bean.PersonHeader;
import com.melvalia.ess.common.CustomViewPager;
import com.melvalia.ess.keepalive.PlayerMusicService;
import com.melvalia.ess.util.EncryptUtils;
import com.melvalia.ess.util.MySharedPreferencesUtil;
import com.melvalia.ess.util.SelectHtmls;
import com.melvalia.sdk.update.UpdateChecker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity that receives clicks from the bottom tab layouts through onClick and navigation menu
 * selections through onNavigationItemSelected.
 */
public class FragmentMainActivity extends AppCompatActivity implements
        View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pager showing the fragments in mFragments. selectTab moves it, and its page listener calls
     * selectTab back, so swiping and tapping keep the tab bar in step.
     */
    private CustomViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * The order of this list fixes the tab indexes 0 to 3 that onClick and selectTab use: front
     * page, notice, query, interact.
     */
    private List<Fragment> mFragments;
    private LinearLayout mTabFrontPage;
    private LinearLayout mTabWeixin;
    private LinearLayout mTabFrd;
    private LinearLayout mTabInteract;
    private LinearLayout mTabPersonal;
    private ImageButton mFontPageImg;
    private ImageButton mWeixinImg;
    private ImageButton mFrdImg;
    private ImageButton mInteractImg;
    private ImageButton mPersonalImg;

    // 底部按钮的标签
    private int currentTabIndex;                    // 当前显示的fragment索引

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ListView listViewHeader;                //抽屉中的头布局
    private ListView listViewContent;               //抽屉中的内容布局
    /**
     * Backing list of the drawer's SimpleAdapter. Each map holds "title", "url" and "img" keys;
     * the adapter binds title and img, and the item click handler reads url and title.
     */
    private final List<Map<String, Object>> datalistContent = new ArrayList<Map<String, Object>>(); //内容适配器数据源 listview
    private Switch aSwitch;                         //指纹登陆的switch
    private Button buttonLogout;                    //注销按钮
    /**
     * Set in onCreate before initDrawer runs, because initDrawer and checkUpdate use it as their
     * Context and inflater source; null until the first onCreate.
     */
    public static FragmentMainActivity instance = null;
    public static String TAG;

    /**
     * True between onResume and onPause of this activity.
     */
    public static boolean isForeground = false;       //当前是否是在前台


    private TextView textViewFront;//首页
    private TextView textViewQuery;//查询统计
    private TextView textViewNotice;//公告
    private TextView textViewIntetact;//互动贴
    private Fragment mFragWeinxin;          //公告
    private Fragment mFragFrd;              //查询统计
    private Fragment mFragPersonal;         //我的
    private Fragment mFragFrontPage;        //首页
    private Fragment mFragInteract;         //互动交流

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        // Must be assigned before initDrawer, which reads FragmentMainActivity.instance for the
        // header inflater, the content adapter and its click intents.
        instance = this;
        Intent intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);

        //使用DrawerToggle将drawer跟toolbar关联起来
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as the drawer listener makes the toolbar icon follow drawer
        // open/close; syncState then matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        initDrawer();
        // initViews must run before initEvents and initDatas, which use the views it looks up, and
        // initDatas must set the pager adapter before selectTab moves the pager.
        initViews();
        initEvents();
        initDatas();
        // With no "tabIndex" extra the first tab, index 0, is shown.
        int tabIndex = intent.getIntExtra("tabIndex", 0);

        selectTab(tabIndex);
        //启动音乐播放服务
        initPlayMusicService();
    }


    //播放音乐的服务启动
    public void initPlayMusicService() {
        Intent intentPlaymusic = new Intent(this, PlayerMusicService.class);
        // Android 8.0 and later limit starting background services, so startForegroundService is
        // used there and startService on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentPlaymusic);
        } else {
            startService(intentPlaymusic);
        }
    }

    /**
     * 检测当前系统版本（6.0及以上）
     */
    private boolean isMarshmallow() {
        // 6.0 (API 23) is the first version with runtime permission prompts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 判断是否已被授权
     */
    private boolean isGranted_(String permission) {
        // True only when the permission check reports PERMISSION_GRANTED; denied or unknown
        // results give false.
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public boolean isGranted(String permission) {
        // Below 6.0 permissions are granted at install time, so this returns true without asking
        // the system.
        return !isMarshmallow() || isGranted_(permission);
    }

    /**
     * 进行封装一个请求权限
     *
     * @param permission 权限
     * @param requestId  权限请求码
     */
    private void requestPermission(String permission, int requestId) {
        // The system dialog is shown only when the permission is missing and no rationale is
        // pending; when shouldShowRequestPermissionRationale is true the method does nothing.
        if (!isGranted(permission)) {
            //如果权限没有授权，判断是否需要提示用户，应用为什么需要该权限
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //设置请求权限
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestId);
            }
        }
    }


    //    抽屉方法 定义头布局
    //listview personal_content alterinfo
    public void initDrawer() {
        // Profile data comes from the "userinfo" preferences; missing keys fall back to empty
        // strings.
        final SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", FragmentMainActivity.MODE_PRIVATE);
        String personalPhoto = userinfoSetting.getString("photo", "");
        // Drops everything up to the first comma, such as a data-URI prefix before the Base64
        // text. With no comma indexOf gives -1, so the +1 starts at 0 and the whole string is
        // kept.
        String pureBase64Encoded = personalPhoto.substring(personalPhoto.indexOf(",") + 1);
        byte[] decodedString = Base64.decode(pureBase64Encoded, Base64.DEFAULT); //进行64位解码处理
        // BitmapFactory returns null when the bytes are not an image, so an empty stored photo
        // gives a null bitmap in the header.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        String userName = userinfoSetting.getString("username", ""); //姓名
        // The displayed number is the stored login name prefixed with a label.
        String loginName = "人力资源号：" + userinfoSetting.getString("loginName", ""); //人力资源号
        listViewHeader = (ListView) findViewById(R.id.personal_header_drawer);
        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new LogoutOnClickListener());
        List<PersonHeader> personHeaders = new ArrayList<PersonHeader>();
        //基本信息头像部分内容
        PersonHeader personHeader = new PersonHeader(decodedByte, userName, loginName);
        personHeaders.add(personHeader);
        // The header list always has exactly one row, built from the decoded photo, user name and
        // labelled login name.
        MyPersonHeadListAdapter myListAdapter = new MyPersonHeadListAdapter(FragmentMainActivity.instance.getLayoutInflater(), personHeaders);
        listViewHeader.setAdapter(myListAdapter);
        /**
         * 点击头像事件
         */
        listViewHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the header row opens the page stored under "rzxx" in the HTML map,
                // titled with the basic-information label.
                Intent intent = new Intent(FragmentMainActivity.instance, JsBridgeLocationActivity.class);
                intent.putExtra("title", "基本信息");
                intent.putExtra("url", SelectHtmls.HTMLS_MAP.get("rzxx"));
                startActivity(intent);
            }
        });
        //内容布局：包括基本信息以外的图标列表
        listViewContent = (ListView) findViewById(R.id.personal_content);
        //创建一个simpleAdapter对象
        SimpleAdapter simpleAdapter = new SimpleAdapter(FragmentMainActivity.instance,
                datalistContent, R.layout.personal_content_list_itm,
                new String[]{"title", "img"},
                new int[]{R.id.personal_content_text, R.id.personal_content_img});
        // The adapter is attached before the list is filled; this works because the rows are added
        // to the same list object within onCreate, before the ListView first lays out.
        listViewContent.setAdapter(simpleAdapter);
        // Clearing first keeps entries from doubling if initDrawer runs again on the same list.
        datalistContent.clear();
        //采用map数据结构进行构造map对象
        //修改个人信息
        Map<String, Object> mapContent11 = new HashMap<String, Object>();
        mapContent11.put("title", "修改个人信息");
        mapContent11.put("url", SelectHtmls.HTMLS_MAP.get("xggrxx"));
        mapContent11.put("img", R.drawable.drawer_xggrxx);
        datalistContent.add(mapContent11);
        // The knowledge-index entry is added only when the first district permission is absent and
        // the second present, so the drawer shows four or five rows.
        if(!MySharedPreferencesUtil.checkPermission("ess:district:panzhihua") && MySharedPreferencesUtil.checkPermission("ess:district:anshan")) {//本部增加知识库索引
            Map<String, Object> mapContent1 = new HashMap<String, Object>();
            mapContent1.put("title", "知识库索引");
            mapContent1.put("url", "file:///android_asset/www/dist/newKnow.html?district=A");
            mapContent1.put("img", R.drawable.drawer_zsksy);
            datalistContent.add(mapContent1);
        }

        //版本信息
        Map<String, Object> mapContent2 = new HashMap<String, Object>();
        mapContent2.put("title", "版本信息");
        mapContent2.put("url", SelectHtmls.HTMLS_MAP.get("bbxx"));
        mapContent2.put("img", R.drawable.drawer_bbxx);
        datalistContent.add(mapContent2);
        //修改密码
        Map<String, Object> mapContent3 = new HashMap<String, Object>();
        mapContent3.put("title", "密码修改");
        mapContent3.put("url", SelectHtmls.HTMLS_MAP.get("mmxg"));
        mapContent3.put("img", R.drawable.drawer_mmxg);
        datalistContent.add(mapContent3);
        //帮助信息
        Map<String, Object> mapContent4 = new HashMap<String, Object>();
        mapContent4.put("title", "帮助信息");
        mapContent4.put("url", SelectHtmls.HTMLS_MAP.get("bzxx"));
        mapContent4.put("img", R.drawable.drawer_bzxx);
        datalistContent.add(mapContent4);
        //事件监听
        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FragmentMainActivity.instance, JsBridgeLocationActivity.class);
                // Each row's map is read back from the adapter, so the URL follows the row even
                // when the optional entry shifts positions.
                Map<String, Object> listItem = (Map<String, Object>) parent.getItemAtPosition(position);
                String param = listItem.get("url").toString();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("url", param);
                intent.putExtra("title", listItem.get("title").toString());
                startActivity(intent);
                // The drawer is closed after the page is launched, so it is shut when the user
                // comes back.
                drawer.closeDrawers();
            }
        });


        //指纹登陆控件
        aSwitch = (Switch) findViewById(R.id.fingerSwitch);
        // Fingerprint login is flagged per account in the "tempData" preferences: key is the raw
        // login name, value "1" for on and "0" for off.
        final String origLoginName = userinfoSetting.getString("loginName", "");
        SharedPreferences fingerShares = this.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // A missing key defaults to "0", so the switch starts off for accounts never set. The
        // state is set before the listener is attached, so this initial setChecked writes nothing.
        if ("1".equals(fingerShares.getString(origLoginName, "0"))) {
            aSwitch.setChecked(true);
        } else {
            aSwitch.setChecked(false);
        }

        //事件监听
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("tempData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    editor.putString(origLoginName, "1");//保存已开启该功能的用户
                } else {
                    editor.putString(origLoginName, "0");
                }
                // commit writes synchronously, so the flag is saved before the callback returns.
                editor.commit();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fragment_main, menu);
        // Installs the custom inflater factory right after the menu is inflated.
        setMenuBackGround();
        return true;
    }
    /**
     * Reflection clears LayoutInflater's private mFactorySet flag because setFactory throws once a
     * factory is set. The new factory builds only views named IconMenuItemView and gives them a
     * colour background; other names return null so normal inflation continues. Any failure,
     * including of the reflection, is printed and the menu keeps its default look.
     */
    protected void setMenuBackGround() {

        LayoutInflater layoutInflater = getLayoutInflater();

        try {
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            field.setBoolean(layoutInflater, false);
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                        try {
                            LayoutInflater mInflater = getLayoutInflater();
                            final View view = mInflater.createView(name, null, attrs);
                            // The colour is applied in a later message-loop turn, after the
                            // inflater finishes with the view returned below.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBackgroundColor(Color.parseColor("#F5F5DC"));
                                }
                            });
                            return view;
                        } catch (InflateException e) {

                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();

                        }

                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                // Opens the login screen without finishing this activity, then falls through to
                // the superclass handler.
                Intent intent2 = new Intent(FragmentMainActivity.this, MainLoginActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent2);
                break;
            case R.id.action_help:
                // The help item is consumed without doing anything.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //物理按键及软键盘返回键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();//结束当前的activity的生命周期
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
//当activity重写时函数时，进行令牌验证
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", FragmentMainActivity.MODE_PRIVATE);
        // A missing token falls back to the literal "123" sent below.
        String x_auth_token = userinfoSetting.getString("x-auth-token", "123");
        // This newline-stripped value is used only if aesDecrypt throws; a successful decrypt
        // replaces it, and a null result becomes "123" below.
        String xTokenDecode = x_auth_token.replaceAll("\\n", "").trim();
        try {
            xTokenDecode = EncryptUtils.aesDecrypt(x_auth_token);
        } catch (Exception e) {
        }
        if (xTokenDecode == null) {
            xTokenDecode = "123";
        }

        // If any of the five permissions is missing, each is requested in turn; requestPermission
        // skips the ones already granted.
        if (!isGranted(Manifest.permission.READ_PHONE_STATE)
                || !isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !isGranted(Manifest.permission.CAMERA)
                || !isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {

            //申请获取相机使用权限
            requestPermission(Manifest.permission.READ_PHONE_STATE, 125);
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 124);
            requestPermission(Manifest.permission.CAMERA, 126);
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 127);
        }
        // A new client is built on every resume. enqueue runs the call asynchronously and OkHttp
        // delivers the callbacks on a background thread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MyApplication.BASE_URL + "auth/home")
                .method("GET", null)
                .addHeader("x-auth-token", xTokenDecode)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isGranted(Manifest.permission.READ_PHONE_STATE)
                        && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && isGranted(Manifest.permission.CAMERA)
                ) {
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only 200 and 401 are acted on; any other status code leaves the screen as it
                    // is.
                    if (response.code() == 200) {
                        try {
                            Log.d("openlogin", "已登录状态");
                            requestPermission(Manifest.permission.READ_PHONE_STATE, 125);
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
                            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 124);
                            requestPermission(Manifest.permission.CAMERA, 126);
                            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 127);
                            // The update dialog must be shown on the main thread, so this callback
                            // only posts message 0 to the handler, which runs checkUpdate there.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            Log.d("openlogin", e.getMessage());
                        }
                    } else if (response.code() == 401) {
                        try {
                            Log.d("openlogin", "返回登录页");
                            Intent intent = new Intent(FragmentMainActivity.this, MainLoginActivity.class);
                            // CLEAR_TOP brings up an existing login screen, and finish removes
                            // this one so the stale session cannot be returned to.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            Log.d("openlogin", e.getMessage());
                        }

                    }
                } finally {
                    // Runs for every status code so the response body and its connection are
                    // released.
                    response.close();
                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default -1 means an intent without the extra is ignored, as is one naming the tab
        // already shown.
        int tabIndex = intent.getIntExtra("tabIndex", -1);
        if (tabIndex < 0 || tabIndex == currentTabIndex) {
            return;
        }
        // Closing the drawer first lets the chosen tab be seen. The previous tab's highlight is
        // cleared by resetImgs when the pager reports the new page.
        drawer.closeDrawers();
        selectTab(tabIndex);
    }


    /**
     * Request code passed with the unknown-sources settings screen.
     */
    private final static int REQUEST_UNKNOWN_APP_CODE = 10088;


    /**
     * Created during construction on the main thread, so messages posted from the network callback
     * run here: 0 runs the update check, 1 the install-permission check.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkUpdate();
                    break;
                case 1:
                    checkInstallPerm();
                    break;

            }
        }
    };

    /**
     * 检查并判断是否具备安装未知来源应用的权限
     * 无权限 - 请求打开权限页面
     */
    private void checkInstallPerm() {
        // The per-app install permission exists only on devices running 8.0 or later, and applies
        // only when the app also targets 8.0 or later; otherwise nothing is checked.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission;
            int tSdkInt = getApplicationInfo().targetSdkVersion;

            if (tSdkInt >= Build.VERSION_CODES.O) {
                haveInstallPermission = this.getApplicationContext().getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    // When installs are not allowed, a toast is shown and the settings screen
                    // opens for the user to grant it.
                    Toast.makeText(this.getApplicationContext(), "安装未知应用权限", Toast.LENGTH_LONG).show();
                    startInstallPermissionSettingActivity();
                }
            }
        }
    }

    /**
     * 开启请求 安装未知来源权限 界面
     * 调用前请确保具备条件： androidSDK 版本 >= 8.0 (26)
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The "package:" URI makes the settings screen open on this app's own entry; NEW_TASK
        // starts it in its own task.
        Uri packageURI = Uri.parse("package:" + this.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, REQUEST_UNKNOWN_APP_CODE);
    }

    /**
     * Builds the per-day key from year, month and day, each after a "-".
     * Calendar.MONTH is zero-based, so month index 2 and day 5 make the year followed by "-2-5".
     */
    private void checkUpdate() {
        Calendar c = Calendar.getInstance();
        String separator = "-";
        String year = separator + c.get(Calendar.YEAR);
        String month = separator + c.get(Calendar.MONTH);
        String day = separator + c.get(Calendar.DAY_OF_MONTH);
        String yearMonthDay = year + month + day;
        // The update dialog is shown only when the stored flag for today's key is not "Y".
        isTodayUpdate = MySharedPreferencesUtil.getValueByKey(yearMonthDay);
        if(!"Y".equals(isTodayUpdate)){
            String msg = "https://sso.company.example/ess/android/update.json";
            // 启动时，自动弹出更新
            if(MyApplication.UPDATE_PATH != null){
                msg = MyApplication.UPDATE_PATH;
            }
            UpdateChecker.checkForDialog(FragmentMainActivity.instance,msg);
            SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", FragmentMainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = userinfoSetting.edit();
            // Today's key is marked "Y" in the "userinfo" preferences as soon as the check is
            // started, whatever the user picks in the dialog.
            editor.putString(yearMonthDay,"Y");
            editor.commit();
        }

    }
    /**
     * Holds the flag read in checkUpdate for the current day's key.
     */
    private String isTodayUpdate = "";

    private void initDatas() {

        mFragments = new ArrayList<Fragment>();
        //首页
        Fragment fragFrontPage = new FrontPageFragment();
        //公告
        Fragment fragNotice = new NoticeFragment();
        //查询统计
        Fragment fragQuery = new QueryFragment();
        //互动交流
        Fragment fragInteract = new InteractFragment();
        mFragments.add(fragFrontPage);
        mFragments.add(fragNotice);
        mFragments.add(fragQuery);
        mFragments.add(fragInteract);

        // 初始化Adapter
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 当viewPager发生改变时，设置底部fragment改变
                mViewPager.setCurrentItem(position);
                // Clearing all four icons first leaves only the new page's tab highlighted after
                // selectTab.
                resetImgs();
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // A limit of 4 covers the three other pages, so all four fragments stay alive once
        // created.
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // Only the four tab layouts get this listener; onClick maps their ids to the pager
        // indexes.
        mTabFrontPage.setOnClickListener(this);
        mTabWeixin.setOnClickListener(this);
        mTabFrd.setOnClickListener(this);
        mTabInteract.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mViewPager = (CustomViewPager) findViewById(R.id.id_viewpager);
        mTabFrontPage = (LinearLayout) findViewById(R.id.id_tab_frontpage);
        mTabWeixin = (LinearLayout) findViewById(R.id.id_tab_weixin);
        mTabFrd = (LinearLayout) findViewById(R.id.id_tab_frd);
        mTabInteract = (LinearLayout) findViewById(R.id.id_tab_interact);

        mFontPageImg = (ImageButton) findViewById(R.id.id_tab_fontpage_img);
        mWeixinImg = (ImageButton) findViewById(R.id.id_tab_weixin_img);
        mFrdImg = (ImageButton) findViewById(R.id.id_tab_frd_img);
        mInteractImg = (ImageButton) findViewById(R.id.id_tab_interact_img);

        textViewFront = (TextView) findViewById(R.id.id_tab_fontpage_text);
        textViewNotice = (TextView) findViewById(R.id.id_tab_weixin_text);
        textViewQuery = (TextView) findViewById(R.id.id_tab_frd_text);
        textViewIntetact = (TextView) findViewById(R.id.id_tab_interact_text);
    }

    /**
     * 底部按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // All four icons and labels are reset before selectTab highlights one, so exactly one tab
        // shows as selected after a tap.
        resetImgs();
        switch (v.getId()) {
            case R.id.id_tab_frontpage:
                selectTab(0);
                break;
            case R.id.id_tab_weixin:
                selectTab(1);
                break;
            case R.id.id_tab_frd:
                selectTab(2);
                break;
            case R.id.id_tab_interact:
                selectTab(3);
                break;
            case R.id.personal_header_drawer:
                Intent intent = new Intent(getApplicationContext(), JsBridgeLocationActivity.class);

                intent.putExtra("title", "基本信息");
                intent.putExtra("url", SelectHtmls.HTMLS_MAP.get("jbxx"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 选中底部Tab
     *
     * @param i
     */
    private void selectTab(int i) {
        // Values outside 0 to 3 change only currentTabIndex and the pager position; no icon is
        // highlighted.
        currentTabIndex = i;
        //每个tab页对应的fragment
        switch (i) {
            case 0:
                mFontPageImg.setImageResource(R.drawable.bottom_homepage1);
                // Green marks the selected label, while resetImgs paints every label grey.
                textViewFront.setTextColor(Color.parseColor("#90EE90"));
                break;

            case 1:
                mWeixinImg.setImageResource(R.drawable.bottom_notice1);
                textViewNotice.setTextColor(Color.parseColor("#90EE90"));
                break;
            case 2:
                mFrdImg.setImageResource(R.drawable.bottom_query1);
                textViewQuery.setTextColor(Color.parseColor("#90EE90"));
                break;
            case 3:
                mInteractImg.setImageResource(R.drawable.bottom_interact1);
                textViewIntetact.setTextColor(Color.parseColor("#90EE90"));
                break;
        }
        // 设置当前点击的Tab所对应的页面
        mViewPager.setCurrentItem(i);

    }

    /**
     * 作用：切换底部按钮时，隐藏当前对应的fragment（不包括首页）
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Hides each non-null fragment in the given transaction without committing it; committing
        // is left to the caller.
        if (mFragWeinxin != null) {
            transaction.hide(mFragWeinxin);
        }
        if (mFragFrd != null) {
            transaction.hide(mFragFrd);
        }
        if (mFragPersonal != null) {
            transaction.hide(mFragPersonal);
        }

        if (mFragInteract != null) {
            transaction.hide(mFragInteract);
        }
    }

    /**
     * 重置底部Tab的图片
     */
    private void resetImgs() {
        // Switches every tab back to its unselected icon and grey label; selectTab then marks the
        // active one.
        mFontPageImg.setImageResource(R.drawable.bottom_homepage0);
        mWeixinImg.setImageResource(R.drawable.bottom_notice0);
        mFrdImg.setImageResource(R.drawable.bottom_query0);
        mInteractImg.setImageResource(R.drawable.bottom_interact0);

        textViewFront.setTextColor(Color.parseColor("#cccccc"));
        textViewNotice.setTextColor(Color.parseColor("#cccccc"));
        textViewQuery.setTextColor(Color.parseColor("#cccccc"));
        textViewIntetact.setTextColor(Color.parseColor("#cccccc"));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only the nav_camera item reacts, with a toast of its title. Returning true for every
        // item makes NavigationView show it as selected.
        if (id == R.id.nav_camera) {
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

}
