/*
 * Shows the user's income. On creation it fetches an income record on a background thread, then
 * fills three amount fields and a payout note from the first object of the returned array. A
 * Handler made on the main thread carries the worker's outcome back as message 0 or -1. Only
 * message 0 parses the data and sets the success flag that both buttons check. The withdraw button
 * passes the current withdrawable amount, the account and the minimum to the cash-out screen with
 * request code 1, and that screen's result lowers the displayed withdrawable amount without
 * reloading.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.service.SyncHttp;
import yys.dlpp.tools.MessageManager;

/**
 * @Description:收入信息
 */
public class PPIncome extends Activity {
    
    /**未提现金额*/
    private TextView g_txt_wtx;
    
    /**已提现金额*/
    private TextView g_txt_ytx;
    
    /**可提现金额*/
    private TextView g_txt_ktx;

    /**提现申请*/
    private Button g_btn_txsq;
    
    /**最小提现额度*/
    private String g_SMALLREWARD = "5";
    
    /**提现记录*/
    private Button g_btn_txjl;
    
    /**提现说明*/
    private TextView g_txt_sm;

    /**后台接口---JSONArray数组*/
    private JSONArray g_jsonArray; 
    
    /**数据是否加载成功*/
    private boolean bl_success  = false;
    
    /**可提现金额*/
    private String g_KTXREWARD;
    
    /**返回*/
    private Button g_btn_back;
    
    /**账号*/
    private String g_ACCOUNT;
    
    /**
     * Binds the views and listeners before starting the load, so the flag check in each click
     * handler sees false until the data has arrived and been rendered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_income);
        g_txt_wtx = (TextView)findViewById(R.id.income_wt_money);
        g_txt_ytx = (TextView)findViewById(R.id.income_yt_money);
        g_txt_ktx = (TextView)findViewById(R.id.income_kt_money);
        g_txt_sm = (TextView)findViewById(R.id.income_js_content);
        
        g_btn_txsq = (Button)findViewById(R.id.btn_txsq);
        g_btn_txjl = (Button)findViewById(R.id.btn_txjl);
        g_btn_back = (Button)findViewById(R.id.reward_back);

        g_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //提现申请
        g_btn_txsq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ls_ktx = g_txt_ktx.getText().toString();
                // The displayed text starts with the one-character currency sign that initView
                // prepends, so dropping index 0 leaves the bare number, e.g. "￥12.50" becomes
                // "12.50".
                ls_ktx = ls_ktx.substring(1, ls_ktx.length());
                Bundle b = new Bundle();
                b.putString("money", ls_ktx);
                b.putString("account", g_ACCOUNT);
                // g_SMALLREWARD holds "5" until initView replaces it with the server's SMALLREWARD
                // value.
                b.putString("small", g_SMALLREWARD);
                Intent intent = new Intent();
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(PPIncome.this, PPCashout.class);
                // bl_success only turns true inside initView, so before a load has delivered an
                // array the intent is built but not started, and a network hint is shown instead.
                if(bl_success)
                    startActivityForResult(intent,1);
                else
                    MessageManager.showMsg(PPIncome.this, "请保持网络畅通再操作");
            }
        });
        
        //提现记录
        g_btn_txjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PPIncome.this, PPCashoutList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(bl_success)
                    startActivity(intent);
                else
                    MessageManager.showMsg(PPIncome.this, "请保持网络畅通再操作");
            }
        }); 
        // Starts the fetch; the result arrives later through the handler created in showLoading.
        showLoading("getUserIncome");
    }
    
    /**
     * Runs on the main thread on message 0, after the worker has stored g_jsonArray. It reads only
     * the first object, and the success flag is set as soon as an array exists, before any field
     * is read.
     */
    public void initView()
    {
        try
        {
            if(g_jsonArray!=null)
            {
                bl_success = true;
                JSONObject jso = new JSONObject();
                try
                {
                    jso = g_jsonArray.getJSONObject(0);
                    String ls_WTXGRADE = jso.getString("WTXREWARD");
                    this.g_KTXREWARD = jso.getString("KTXREWARD");
                    String ls_YTXGRADE = jso.getString("YTXREWARD");
                    this.g_ACCOUNT = jso.getString("ACCOUNT");
                    this.g_SMALLREWARD = jso.getString("SMALLREWARD");
                    // Each amount is parsed with Double.valueOf and formatted to two decimals,
                    // e.g. "3" gives "3.00" and "12.5" gives "12.50". A non-numeric value throws
                    // NumberFormatException, which the outer catch turns into a message.
                    DecimalFormat df = new DecimalFormat("0.00");
                    ls_WTXGRADE = df.format(Double.valueOf(ls_WTXGRADE));
                    g_KTXREWARD = df.format(Double.valueOf(g_KTXREWARD));
                    ls_YTXGRADE = df.format(Double.valueOf(ls_YTXGRADE));
                    g_txt_sm.setText("满" + g_SMALLREWARD+"元即可提现，每周一至周日的提现申请，" +
                            "将在下个周五统一付款。");
                    
                    // The currency sign is prefixed here, which is why the withdraw handler and
                    // onActivityResult strip the first character before using the amount.
                    g_txt_wtx.setText("￥" + ls_WTXGRADE);
                    g_txt_ytx.setText("￥" + ls_YTXGRADE);
                    g_txt_ktx.setText("￥" + g_KTXREWARD);
                }
                catch (JSONException e)
                {
                    System.out.println("Err:" + e.toString());
                    MessageManager.showMsg(this, "err错误了");
                    e.printStackTrace();
                }
            }
        }
        catch (Exception err)
        {
            // Catches errors other than JSONException, such as number parsing failures, and only
            // shows a message; the fields keep their previous text.
            System.out.println("Err:" + err.toString());
            MessageManager.showMsg(this, "err错误了11");
        }        
    }
    
    /**加载提示*/
    private ProgressDialog dialog;
    
    /** 定义Handler对象，处理消息 */
    private Handler  handler;
    
    /**
     * Shows a progress dialog the user can cancel and creates the Handler on the calling main
     * thread, so handleMessage runs there. The worker starts only after that, because it posts to
     * this handler field.
     */
    public void showLoading(String MenuType)
    {
        this.dialog = ProgressDialog.show(this,"   信息提示        ","正在努力加载...",true,true);
        
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 0 means data arrived and is rendered; -1 means the request failed. In both cases
                // the dialog is closed.
                switch (msg.what) {
                    case 0:
                        initView();
                        dialog.cancel();
                        break;
                    case -1://加载失败,网络异常！
                        MessageManager.showMsg(PPIncome.this, "获取数据失败，请确保网络正常");
                        dialog.cancel();
                        break;
                }
            }
        };
        
        new Thread (new Threading(MenuType)
        {
            
        }).start();
    }
    
    /**
     * Runs the request off the main thread and reports through the handler. A type other than
     * "getUserIncome" sends no message, so the dialog stays open until the user cancels it.
     */
    class Threading implements Runnable
    {
        public String lMenuType;
        
        public Threading(String _MenuType)
        {
            lMenuType = _MenuType; //加载的动作类型
        }
        
        @Override
        public void run() 
        {
            String ls_MenuType = lMenuType;
            SyncHttp syncHttp = new SyncHttp();
            if (ls_MenuType.equals("getUserIncome")) 
            {
                // The request carries only the action name and the current user's ID from the
                // application object.
                String ls_params = "action=getUserIncome&userID=" + ProApplication.getUserID() ;                
                
                ServiceInteractions si1 = new ServiceInteractions(ls_params);

                if(si1.getSuccess())
                {
                    // The array is written before the message is sent, so initView on the main
                    // thread reads it after it has been set.
                    g_jsonArray = si1.getJsonArray();
                    handler.sendEmptyMessage(0); // 告诉主线程执行任务                    
                }
                else
                {
                    handler.sendEmptyMessage(-1); // 告诉主线程执行任务
                }                
            }
        }
    }
    
    /**子系统返回的结果处理*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1, the cash-out screen started by the withdraw button, is handled.
        switch(requestCode)
        {
            case 1:
                try
                {
                    if(data!=null)
                    {
                        // A missing Refresh extra yields null, and the equals call then throws;
                        // the catch below only logs it.
                        String isRefresh = data.getExtras().getString("Refresh");
                        if(isRefresh.equals("true"))
                        {
                            String ls_KTXMoney = data.getExtras().getString("CashoutValue");
                            String ls_curMoney = this.g_txt_ktx.getText().toString().trim();
                            ls_curMoney = ls_curMoney.substring(1,ls_curMoney.length());
                            String ls_money = "0";
                            // Subtracts the cashed-out amount from the shown withdrawable amount,
                            // with a floor of zero. For example, shown "￥12.50" with CashoutValue
                            // "5" gives 7.5, formatted as "7.50"; a CashoutValue of "20" keeps "0"
                            // and shows "0.00".
                            if(Double.valueOf(ls_KTXMoney)<Double.valueOf(ls_curMoney))
                                ls_money = (Double.valueOf(ls_curMoney) - Double.valueOf(ls_KTXMoney)) + "";
                            DecimalFormat df = new DecimalFormat("0.00");
                            ls_money = df.format(Double.valueOf(ls_money));
                            this.g_txt_ktx.setText("￥"+ls_money);
                        }
                    }
                }
                catch(Exception err)
                {
                    // Parsing errors and missing extras are only logged, and the displayed amount
                    // stays unchanged.
                    Log.w("dlpp", "error in onActivityResult:" + err.toString());
                    System.out.println("dlpp--error in onActivityResult:" + err.toString());
                }
                break;
        }
    }
}
