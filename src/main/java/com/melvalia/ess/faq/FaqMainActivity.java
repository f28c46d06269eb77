/*
 * Shows the FAQ list. onCreate wires a two-line SimpleAdapter to the items list and then fetches
 * the FAQ JSON. The reply is parsed into FaqBean objects, each is copied into a question/answer
 * map appended to items, and the adapter is refreshed. A failure at any step ends in one toast.
 */
package com.melvalia.ess.faq;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.remote.EssFaqService;
import com.melvalia.ess.remote.bean.FaqBean;
import com.melvalia.ess.remote.bean.FaqReturn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 常见问题：列出问题和解答
 */
public class FaqMainActivity extends AppCompatActivity {

    @Inject
    Retrofit retrofit;

    /**
     * Backing list of the adapter; each map's "question" and "answer" keys fill text1 and text2 of
     * a row.
     */
    private final List<Map<String, String>> items = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).getRetorfiComponent().inject(this);
        setContentView(R.layout.activity_faq);
        setTitle("常见问题");
        adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.faq_list)).setAdapter(adapter);

        // The body is fetched as raw text so Gson can read a top-level JSON array into a
        // List<FaqBean>.
        retrofit.create(EssFaqService.class).getFaqList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply has a null body, so string() throws here; that and any parse
                // error go to onFailure and give the same toast as a network error.
                try {
                    FaqReturn faqReturn = new FaqReturn();
                    faqReturn.setFaqBeanList(new Gson().<List<FaqBean>>fromJson(response.body().string(),
                            new TypeToken<List<FaqBean>>() {
                            }.getType()));
                    for (FaqBean bean : faqReturn.getFaqBeanList()) {
                        Map<String, String> item = new HashMap<>();
                        item.put("question", bean.getQuestion());
                        item.put("answer", bean.getAnswer());
                        items.add(item);
                    }
                    // Runs on the main thread through the Retrofit callback executor, where
                    // adapter changes must be made.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(FaqMainActivity.this, "获取常见问题失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
