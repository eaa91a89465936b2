/*
 * Lets the user edit one profile field and save it to the server. The caller passes the field in
 * the extras UserID, ItemTitle, ItemContent and ItemID. init sets up the edit box for that item
 * id. Item "2" is shown masked by AccountShow, and a masked value the user left unchanged is
 * mapped back to the original in g_info. Saving shows a progress dialog and starts a Threading
 * worker, which posts the field through ServiceInteractions. The worker signals a Handler that
 * reports the result and returns the value to the caller through setResult.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

/**
 * 修改用户信息
 */
public class UserInfoModify extends Activity {
    // 数据接口相关
    private String g_MsgInfo = "";
    private String g_ShowTitle = "数据处理中,请稍后.....";
    // 加载框、handler
    private ProgressDialog dialog;
    /**
     * Created in showLoading before the worker thread starts, so it is bound to the UI thread; the
     * worker sends what 1 on success and 100 on failure.
     */
    private Handler handler;
    
    private TextView tv = null;
    private TextView titleView = null; // 标题
    private EditText et = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_modify);
        tv = (TextView) findViewById(R.id.userinfomodifyTitle);
        et = (EditText) findViewById(R.id.userinfomodifyConent);
        titleView = (TextView) findViewById(R.id.title_text);
        
        // Must run after the views are looked up, because getIntentParameter calls init, which
        // writes to et and titleView.
        getIntentParameter();
        
        // 保存user修改好的信息
        Button btn_save = (Button) findViewById(R.id.btn_suggest_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the text equals the original, or for item 2 its masked form, the original is
                // kept so the caller gets the unmasked value; e.g. original 13812345678 shown as
                // 138***5678 and saved unchanged yields 13812345678.
                g_editInfo = et.getText().toString();
                if (g_info.equals(g_editInfo)
                        || (g_itemId.equals("2") && AccountShow(g_info).equals(g_editInfo)))
                    g_editInfo = g_info;
                // Item 3 is a phone number: more than 11 characters or any non-digit blocks the
                // save; an empty box matches [0-9]* and is saved.
                if (g_itemId.equals("3")) {
                    Pattern pattern = Pattern.compile("[0-9]*");
                    boolean result = pattern.matcher(et.getText().toString()).matches();
                    if (et.getText().toString().length() > 11) {
                        MessageManager.showMsg(UserInfoModify.this, "手机号不能超过11位");
                    }else if (!result) {
                        MessageManager.showMsg(UserInfoModify.this, "手机号只能为数字");
                    } else {
                        showLoading();
                    }
                }else {
                    showLoading();
                }
                
            }
        });
        
        Button btn_back = (Button) findViewById(R.id.btn_suggest_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns Refresh "false"; g_editInfo is still "" unless save was pressed earlier.
                UserInfoModifyExit("false");
            }
        });
    }
    
    private String g_ID;
    private String g_title;
    private String g_content;
    private String g_itemId;
    private JSONArray g_jsonArray;
    
    public void getIntentParameter() {
        try {
            Bundle bundle = this.getIntent().getExtras();
            g_ID = bundle.getString("UserID");
            g_title = bundle.getString("ItemTitle");
            g_content = bundle.getString("ItemContent");
            g_itemId = bundle.getString("ItemID");
            
        } catch (Exception e) {
            MessageManager.showMsg(this, "获取数据错误！ init");
            finish();
        }
        // init is called after the catch, so it also runs when reading the extras failed.
        init();
    }
    
    private String g_info = "";
    private String g_editInfo = "";
    
    private void init () {
        // Items 5 and 6 get a taller, top-aligned box (100 and 300 pixels); item 3 gets a numeric
        // keyboard.
        if (g_itemId.equals("5")) {
            et.setHeight(100);
            et.setGravity(Gravity.TOP);
        } 
        if (g_itemId.equals("6")) {
            et.setHeight(300);
            et.setGravity(Gravity.TOP);
        }
        if (g_itemId.equals("3")) { // 数字输入
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        et.setText(g_content);
        // For item 2 the masked text replaces the plain text set just above.
        if (g_itemId.equals("2")) {
            et.setText(AccountShow(g_content));
        }
        // Holds the unmasked original that both onClick and Threading.run compare against.
        g_info = g_content;
        titleView.setText(g_title);
    }
    
    public void showLoading() {
        // The dialog is indeterminate and cannot be cancelled by the user, so it stays up until
        // the handler cancels it.
        dialog = ProgressDialog.show(this, "   信息提示...", "数据正在保存中...", true,
                false);

        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 服务端信息相关提示的返回
                        MessageManager.showMsg(UserInfoModify.this, g_MsgInfo);
                        // On success the server message is shown, Refresh "true" is returned and
                        // the activity finishes.
                        UserInfoModifyExit("true");
                        dialog.cancel();
                        break;
                    case 100: // 服务端链接失败
                        MessageManager.showMsg(UserInfoModify.this,
                                "数据更新失败，请确保网络正常！");
                        dialog.cancel();
                        break;
                    default:
                        dialog.cancel();
                        break;
                }
            }
        };

        new Thread(new Threading() {

        }).start();
    }

    class Threading implements Runnable {

        public Threading() {

        }

        public void run() {
            // Unlike onClick, the text is trimmed here, so the saved value can differ from
            // g_editInfo by surrounding spaces.
            String ls_saveInfo = et.getText().toString().trim();
            if(g_info.equals(ls_saveInfo)
                    || (g_itemId.equals("2") && AccountShow(g_info).equals(ls_saveInfo))) {
                ls_saveInfo = g_info;
            }
            // The value is URL-encoded so characters such as & or = cannot split the query; the
            // user id goes through ProApplication.getID first.
            String ls_params = "action=userInfo&userId="
                    + ProApplication.getID(g_ID) + "&itemId="  + g_itemId +"&saveInfo=" + encodeParam(ls_saveInfo);
            System.out.println("ls_params=" + ls_params);
            System.out.println("ls_params=" + ls_params);
            ServiceInteractions si1 = new ServiceInteractions(ls_params);
            if (si1.getSuccess()) {
                // A success with an empty message still reaches the handler.
                if (!si1.getMsgInfo().equals("")) {
                    g_MsgInfo = si1.getMsgInfo();
                }
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(100);
            } 
        }
    }
    
    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the checked exception is rethrown
            // unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * 处理数据
     */
    public boolean getListData() {
        JSONObject json_data = new JSONObject();
        try {
            // Each element's ID overwrites g_ID, so the last element's ID is kept; any parse error
            // shows a message and returns false.
            for (int i = 0; i < g_jsonArray.length(); i++) {
                g_ID = g_jsonArray.getJSONObject(i).getString("ID");                

            }
            return true;
        } catch (Exception ex) {
            Log.e("xccj", "ERROR in showSelectForm:" + ex.toString());
            MessageManager.showMsg(UserInfoModify.this, "数据加载失败!" + ex.toString());

        }
        return false;
    }
    
    /**
     * 保存后返回
     */
    private void UserInfoModifyExit(String refresh) {
        // The caller reads Refresh as the string "true" or "false", together with the edited value
        // and the item id.
        Intent intent = new Intent();
        intent.putExtra("Refresh", refresh);
        intent.putExtra("userInfo", g_editInfo);
        intent.putExtra("itemId", g_itemId);
        UserInfoModify.this.setResult(RESULT_OK, intent);
        this.finish();
    }
    
    private String AccountShow(String paAccount) {
        String ls_account = "";
        if(!"".equals(paAccount)) {
            if(paAccount.contains("@")) {
                if(paAccount.indexOf("@") > 3) {   //@字符前有四位
                    ls_account = paAccount.substring(0, 3);
                    ls_account = ls_account + "***";
                    ls_account = ls_account + paAccount.substring(paAccount.indexOf("@"), paAccount.length());
                }else {
                    ls_account = paAccount.replaceFirst("[@]", "***@");
                }
            }else {
                ls_account = paAccount.substring(0, 3);
                ls_account = ls_account + "***";
                ls_account = ls_account + paAccount.substring(paAccount.length() - 4, paAccount.length());
            }
        }
        return ls_account;
    }
}
