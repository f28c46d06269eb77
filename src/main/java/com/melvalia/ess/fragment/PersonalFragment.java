/*
 * Builds the personal tab from values saved in the userinfo preferences: a one-row header with the
 * decoded photo, user name and login name, and a fixed menu of five entries. Tapping the header or
 * a menu row opens JsBridgeLocationActivity with a title and a URL looked up in
 * SelectHtmls.HTMLS_MAP. Logout is delegated to LogoutOnClickListener.
 */
package com.melvalia.ess.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melvalia.ess.location.JsBridgeLocationActivity;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.adapter.MyPersonHeadListAdapter;
import com.melvalia.ess.bean.PersonHeader;
import com.melvalia.ess.util.SelectHtmls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFragment extends Fragment {

    private PersonalFragment personalFragment;
    private Button buttonLogout;

    private ArrayList<String> list = new ArrayList<>();
    private final List<Map<String, Object>> datalist = new ArrayList<>();
    /**
     * Backing list for the SimpleAdapter on listViewContent; the adapter is given this same list,
     * so rows added after setAdapter are still shown.
     */
    private final List<Map<String, Object>> datalistContent = new ArrayList<>();
    private ListView listViewHeader;
    private ImageView imageView;
    private ListView listViewContent;
    private BaseAdapter baseAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab3_personal, container, false);
        personalFragment = this;
        listViewHeader = view.findViewById(R.id.personal_header);
        buttonLogout = view.findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new LogoutOnClickListener());

        // Missing keys read as empty strings, so the header still builds when nothing is saved.
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String personalPhoto = userinfoSetting.getString("photo", "");
        String userName = userinfoSetting.getString("username", "");
        String loginName = "人力资源号：" + userinfoSetting.getString("loginName", "");

        // The photo is stored as a data URI; strip the "data:...;base64," prefix
        String pureBase64Encoded = personalPhoto.substring(personalPhoto.indexOf(",") + 1);
        // With no comma, indexOf returns -1 and the whole string is decoded; an empty photo gives
        // zero bytes, for which decodeByteArray returns null, so the header gets a null bitmap.
        byte[] decodedString = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);


        List<PersonHeader> personHeaders = new ArrayList<>();
        // The header list holds one entry, so its click listener does not need the position.
        PersonHeader personHeader = new PersonHeader(decodedByte, userName, loginName);
        personHeaders.add(personHeader);
        MyPersonHeadListAdapter myListAdapter = new MyPersonHeadListAdapter(inflater, personHeaders);

        listViewHeader.setAdapter(myListAdapter);
        listViewHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent is built from FragmentMainActivity.instance rather than this
                // fragment's context; the page URL comes from the rzxx entry.
                Intent intent = new Intent(FragmentMainActivity.instance, JsBridgeLocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtra("url", SelectHtmls.HTMLS_MAP.get("rzxx"));
                intent.putExtra("title", "个人信息");
                startActivity(intent);
            }
        });
        listViewContent = view.findViewById(R.id.personal_content);
        SimpleAdapter sadapter = new SimpleAdapter(view.getContext(), datalistContent,
                R.layout.personal_content_list_itm, new String[]{"title", "img"},
                new int[]{R.id.personal_content_text, R.id.personal_content_img});
        // Rows are added after setAdapter but before the view is returned, so they are already in
        // the shared list by the time the ListView first lays out.
        listViewContent.setAdapter(sadapter);
        // The list is a field that outlives the view, so clearing it keeps the menu at five
        // entries if onCreateView runs again for this fragment instance.
        datalistContent.clear();
        // Each row map holds title and img for the adapter's from/to binding, plus url, which no
        // view shows and which only the click listener reads.
        Map<String, Object> mapContent0 = new HashMap<>();
        mapContent0.put("title", "修改个人信息");
        mapContent0.put("url", SelectHtmls.HTMLS_MAP.get("xggrxx"));
        mapContent0.put("img", R.drawable.ic_menu_camera);
        datalistContent.add(mapContent0);
        Map<String, Object> mapContent1 = new HashMap<>();
        mapContent1.put("title", "知识库索引");
        mapContent1.put("url", SelectHtmls.HTMLS_MAP.get("zsksy"));
        mapContent1.put("img", R.drawable.ic_menu_camera);
        datalistContent.add(mapContent1);
        Map<String, Object> mapContent2 = new HashMap<>();
        mapContent2.put("title", "版本信息");
        mapContent2.put("url", SelectHtmls.HTMLS_MAP.get("bbxx"));
        mapContent2.put("img", R.drawable.ic_menu_camera);
        datalistContent.add(mapContent2);
        Map<String, Object> mapContent3 = new HashMap<>();
        mapContent3.put("title", "密码修改");
        mapContent3.put("url", SelectHtmls.HTMLS_MAP.get("mmxg"));
        mapContent3.put("img", R.drawable.ic_menu_camera);
        datalistContent.add(mapContent3);
        Map<String, Object> mapContent4 = new HashMap<>();
        mapContent4.put("title", "帮助信息");
        mapContent4.put("url", SelectHtmls.HTMLS_MAP.get("bzxx"));
        mapContent4.put("img", R.drawable.ic_menu_camera);
        datalistContent.add(mapContent4);


        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FragmentMainActivity.instance, JsBridgeLocationActivity.class);
                Map<String, Object> listItem = (Map<String, Object>) parent.getItemAtPosition(position);
                // A row whose HTMLS_MAP key had no entry stores a null url, and toString then
                // throws here.
                String param = listItem.get("url").toString();
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtra("url", param);
                intent.putExtra("title", listItem.get("title").toString());
                startActivity(intent);
            }
        });

        return view;
    }


}
