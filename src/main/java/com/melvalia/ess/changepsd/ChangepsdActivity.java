/*
 * Resets a forgotten password in two server calls from one screen. The send button requests an SMS
 * code for the username. The submit button posts username, code and new password. Both replies go
 * through MessCallBack, which shows the server's message in a dialog. Injection must run before
 * the Retrofit service is created in onCreate.
 */
package com.melvalia.ess.changepsd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.melvalia.ess.MyApplication;
import com.melvalia.ess.R;
import com.melvalia.ess.remote.EssloginService;
import com.melvalia.ess.remote.MessReturn;
import com.melvalia.ess.remote.base.MyCallBack;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 忘记密码：获取短信验证码后设置新密码
 */
public class ChangepsdActivity extends AppCompatActivity {

    @Inject
    Retrofit retrofit;

    private EditText username;
    private EditText verifycode;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).getRetorfiComponent().inject(this);
        setContentView(R.layout.activity_changepsd);
        setTitle("忘记密码");
        username = (EditText) findViewById(R.id.changepsd_username);
        verifycode = (EditText) findViewById(R.id.changepsd_verifycode);
        password = (EditText) findViewById(R.id.changepsd_password);
        // Created once and shared by both click handlers.
        final EssloginService service = retrofit.create(EssloginService.class);

        findViewById(R.id.changepsd_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is needed to request a code.
                if (isEmpty(username, "输入用户名")) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("username", username.getText().toString());
                service.sendVerify(map).enqueue(new MessCallBack(false));
            }
        });
        findViewById(R.id.changepsd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first empty field, so only its message shows; with a code but
                // no username, only the username prompt appears.
                if (isEmpty(username, "输入用户名") || isEmpty(verifycode, "请输入短信验证码！") || isEmpty(password, "请输入新密码")) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("username", username.getText().toString());
                map.put("verifyCode", verifycode.getText().toString());
                map.put("password", password.getText().toString());
                service.changePsd(map).enqueue(new MessCallBack(true));
            }
        });
    }

    /**
     * Returns true and shows the message when the field holds no characters; spaces count as
     * content because nothing is trimmed.
     */
    private boolean isEmpty(EditText field, String message) {
        if (field.getText().toString().isEmpty()) {
            showMessage(message, false);
            return true;
        }
        return false;
    }

    /**
     * The dismiss listener is attached only when backToLogin is true, so closing the dialog then
     * finishes this screen; otherwise dismissing just closes the dialog.
     */
    private void showMessage(String message, final boolean backToLogin) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .setOnDismissListener(backToLogin ? new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                } : null)
                .show();
    }

    /**
     * 显示返回的消息；修改成功后回到登录页
     */
    private class MessCallBack extends MyCallBack<MessReturn> {
        /**
         * True for the password-change call, false for the code request.
         */
        private final boolean isChange;

        MessCallBack(boolean isChange) {
            super(ChangepsdActivity.this);
            this.isChange = isChange;
        }

        @Override
        public void onSuc(Response<MessReturn> response) {
            MessReturn ret = response.body();
            // Finishes the screen only after a successful change; a failed change or any
            // code-request reply leaves the user here.
            showMessage(ret.getMessage(), isChange && ret.getSuccess());
        }

        @Override
        public void onFail(String str) {
        }
    }
}
