/*
 * Edits one text value, the nickname, and sends it to the server through modifyNickName.
 * getExtraParams reads the header title and current value from the launching intent, and
 * setListener uses them to fill the header and edit box, so the extras must be read before
 * setListener runs. Save trims the input, rejects empty text and calls changeNickName. A 200 code
 * sets changeSuccess, and the overridden finish then returns the new value under the CONTENT key
 * with RESULT_OK. After any response with a body, the screen closes itself one second later.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MineRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.model.ResultCodeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改昵称
 */
public class ChangeNameActivity extends BaseActivity {

    private AppCompatTextView tvCancel;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvSave;
    private AppCompatEditText edtContent;
    private AppCompatImageView ivClear;

    /**
     * Intent extra keys: TITLE sets the header text, and CONTENT carries the current value in and
     * the saved value back out in the result.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    private String title;
    private String content;
    /**
     * Trimmed value sent by the last save; it is returned to the caller only when changeSuccess is
     * true.
     */
    private String newContent;

    /**
     * Set only when the server answers code 200; finish reads it to decide whether to attach a
     * result.
     */
    private boolean changeSuccess;

    @Override
    protected void initUIComponent() {
        tvCancel = findView(R.id.tvCancel);
        tvTitle = findView(R.id.tvTitle);
        tvSave = findView(R.id.tvSave);
        edtContent = findView(R.id.edtContent);
        ivClear = findView(R.id.ivClear);

        // Hidden at start; the text watcher shows it as soon as the box holds text.
        ivClear.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_edit;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the content field, which keeps the original value from the
                // intent.
                String content = edtContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入内容");
                    return;
                }

                newContent = content;

                changeNickName(content);
            }
        });

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button follows the box: it is visible whenever the box holds at least
                // one character.
                if (charSequence.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtContent.setText("");
                ivClear.setVisibility(View.INVISIBLE);
            }
        });

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        // The watcher is already registered at this point, so a non-empty initial value also makes
        // the clear button visible.
        if (!TextUtils.isEmpty(content)) {
            edtContent.setText(content);
        }
    }

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(TITLE);
            content = intent.getStringExtra(CONTENT);
        }
    }

    @Override
    public void finish() {
        // Without a successful save no result is set, so the caller gets the activity's default
        // RESULT_CANCELED.
        if (changeSuccess) {
            Intent intent = new Intent();
            intent.putExtra(CONTENT, newContent);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    /**
     * 修改昵称
     */
    private void changeNickName(String newName) {
        showLoading("操作中...", false);

        String accessToken = App.getInstance().getAccessToken();
        Call<ResultCodeResponse> call = RetrofitUtil.getInstance().create(MineRestService.class)
                .modifyNickName(accessToken, newName);
        call.enqueue(new Callback<ResultCodeResponse>() {
            @Override
            public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                // The loading dialog is dismissed on every response and on failure, before the
                // finishing check, so it cannot stay up after the request ends.
                dismissLoading();
                if (isFinishing()) {
                    return;
                }

                ResultCodeResponse result = response.body();
                // Retrofit gives a null body for non-2xx HTTP responses; in that case there is no
                // toast and the screen stays open.
                if (result == null) {
                    return;
                }

                int code = result.getCode();
                String msg = result.getMsg();
                // Only code 200 counts as success; both branches toast the server's message.
                if (code == 200) {
                    changeSuccess = true;
                    showToast(msg);
                } else {
                    showToast(msg);
                }

                // Whatever the code, the screen closes one second after the toast. The Handler is
                // created on the main thread, and the isFinishing check skips a second finish if
                // the user has already left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                // On a network failure only the dialog closes, so the user stays on the screen
                // with the text and can save again.
                dismissLoading();
            }
        });
    }
}
