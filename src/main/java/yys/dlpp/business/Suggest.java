/*
 * Lets the user type a feedback message and sends it to the server as a form POST. Pressing submit
 * rejects empty text; otherwise it shows a progress dialog the user cannot dismiss and runs the
 * upload on a new thread. The background thread reports success or failure to a Handler created on
 * the UI thread, and that Handler closes the dialog and shows the outcome. A text watcher shows a
 * running character count as the user types.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import soja.base.RandomStrg;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

/**
 * 
 * 应用模块：意见反馈 <br> 
 *
 */
public class Suggest extends Activity {

    private ProgressDialog dialog;
    /**
     * Filled from the text box each time submit is pressed; getFormData reads it later on the
     * background thread.
     */
    private String g_SMInfo;//反馈信息（内容）
    private String g_ShowTitle = "数据处理中,请稍后.....";

    /**
     * Created in showLoading before the worker thread starts, so the thread never sees it unset.
     */
    private Handler handler;
    /**
     * Written by the worker thread to hold the form it is about to post.
     */
    Map<String, String> g_map;//发布的数据集合

    TextView chCounterText = null;
    EditText statusEdit = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);

        // Uses the same view id as statusEdit below, so both names refer to one field.
        final TextView feedBack = (TextView) findViewById(R.id.suggestContent);

        Button btn_save = (Button) findViewById(R.id.btn_suggest_save);
        btn_save.setText("提交");

        btn_save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                g_SMInfo = "";
                g_SMInfo = feedBack.getText().toString();
                if (g_SMInfo.equals("")) {
                    MessageManager.showMsg(Suggest.this, "反馈内容不能为空！");
                    return;
                } else {
                    showLoading(g_ShowTitle);//发送反馈
                }
            }
        });
        Button btn_back = (Button) findViewById(R.id.btn_suggest_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        chCounterText = (TextView) findViewById(R.id.status_ch_counter);
        statusEdit = (EditText) findViewById(R.id.suggestContent);

        //显示已输入的字符数目
        statusEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = "";

                content = statusEdit.getText().toString();

                // The 100 is fixed text. For example, 37 typed characters show "37/100".
                chCounterText.setText(content.length() + "/" + 100);

            }


            public void afterTextChanged(Editable s) {

            }
        });
    }

    //获得表单Post参数
    private Map<String, String> getFormData() {
        // Adds a fresh GUID, the feedback text, the current user id and the action name
        // "feedBack". Returns null if building the form throws.
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            map.put("ID", RandomStrg.getGUID());
            map.put("fkInfo", g_SMInfo);
            map.put("userID", ProApplication.getUserID());
            map.put("Action", "feedBack");

        } catch (Exception e) {
            Log.e("xccj", "ERROR in showSelectForm:" + e.toString());
            MessageManager.showMsg(Suggest.this, "数据发送失败!");
            map = null;
        }
        return map;
    }

    /**
     * 加载框
     *
     * @param _strTitleInfo
     */
    public void showLoading(String _strTitleInfo) {
        // The last two arguments make the dialog indeterminate and not cancelable, so only the
        // handler below can close it.
        dialog = ProgressDialog.show(Suggest.this, "   信息提示...", _strTitleInfo, true, false);

        //提交结果处理
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 1 means the POST succeeded. The activity is finished and the dialog is
                    // cancelled.
                    case 1:
                        MessageManager.showMsg(Suggest.this, "反馈成功,感谢您的宝贵意见！");
                        finish();
                        dialog.cancel();
                        break;
                    // Code 100 means the POST failed. The dialog closes and the screen stays open
                    // so the user can try again.
                    case 100:
                        MessageManager.showMsg(Suggest.this, "数据更新失败，请确保网络正常！");
                        dialog.cancel();
                        break;
                }
            }
        };
        new Thread(new Threading()).start();
    }


    /******************************************************************************
     *
     *提交数据线程
     *
     ****************************************************************************/
    class Threading implements Runnable {
        public Threading() {
        }

        @Override
        public void run() {
            boolean result_query = false;
            // Built here on the worker thread, so it holds whatever text was present when submit
            // was pressed.
            g_map = getFormData();

            //调用接口，提交反馈数据
            SubmitService ss = new SubmitService();
            //根据提交结果给出提示信息
            result_query = ss.sendHttpClientPOSTRequest("http://203.0.113.10:8080//dlppserver/MainProcessForm", g_map);
            // Only these two message codes are sent, and the handler covers both.
            if (result_query == true) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(100);

            }

        }

    }
}
