/*
 * Lets the user tick up to eight condition checkboxes for an item and returns two tilde-joined
 * strings to the calling activity: the codes of the ticked boxes and a readable description built
 * from their labels. The OK handler rebuilds both strings from scratch on every click, checking
 * the two numeric fields that belong to boxes 2 and 3 before accepting them. When all checks pass,
 * SearchBox_Exit trims the separators, puts the strings into a result Intent and closes the
 * screen. Cancel closes the screen without setting any result.
 */
package yys.dlpp.business;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

public class StatesBoxActivity extends ActivityGroup {

    /**
     * Looked up in onCreate but not used anywhere else in this class.
     */
    private LinearLayout linearLayout=null;
    /**
     * Checkboxes 1 to 8, matched by position to the codes in tag; box n adds tag[n-1] to
     * g_FacType.
     */
    private CheckBox cb_ZK1=null,cb_ZK2=null,cb_ZK3=null,cb_ZK4=null,cb_ZK5=null,cb_ZK6=null,cb_ZK7=null,cb_ZK8=null;
    /**
     * Amounts in millimetres; they are only read when checkbox 2 or 3 is ticked.
     */
    private EditText txt_ZK2NUM=null,txt_ZK3NUM=null;
    private Button btn_OK=null , btn_Cancel=null;
    /**
     * g_FacType collects the codes of the ticked boxes and g_ZK collects their labels. Both are
     * filled by the OK handler and sent back by SearchBox_Exit.
     */
    private String g_FacType = "",g_ZK="";
    /**
     * Two-digit codes returned in the FacType extra, in checkbox order.
     */
    String tag[]={"01","02","03","04","05","06","07","08"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statesbox);

        linearLayout=(LinearLayout)findViewById(R.id.LL_FacType);
        cb_ZK1=(CheckBox)findViewById(R.id.cb_ZK1);
        cb_ZK2=(CheckBox)findViewById(R.id.cb_ZK2);
        cb_ZK3=(CheckBox)findViewById(R.id.cb_ZK3);
        cb_ZK4=(CheckBox)findViewById(R.id.cb_ZK4);
        cb_ZK5=(CheckBox)findViewById(R.id.cb_ZK5);
        cb_ZK6=(CheckBox)findViewById(R.id.cb_ZK6);
        cb_ZK7=(CheckBox)findViewById(R.id.cb_ZK7);
        cb_ZK8=(CheckBox)findViewById(R.id.cb_ZK8);
        txt_ZK2NUM=(EditText)findViewById(R.id.txt_ZK2NUM);
        txt_ZK3NUM=(EditText)findViewById(R.id.txt_ZK3NUM);
        btn_OK=(Button)findViewById(R.id.btn_ok);
        btn_Cancel=(Button)findViewById(R.id.btn_cancel);

        /******************************************************************************
         *
         * 确定按钮单击
         *
         ****************************************************************************/
        btn_OK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Resetting both strings here means a click rejected by validation leaves nothing
                // over for the next attempt.
                g_ZK="";
                g_FacType="";

                // Every ticked box adds "~" plus its entry to each string. The extra leading "~"
                // is stripped in SearchBox_Exit.
                if(cb_ZK1.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK1.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[0];
                }
                if(cb_ZK2.isChecked()){
                    // The opening bracket is added before the checks. If a check fails, the
                    // handler returns before SearchBox_Exit and the half-built string is dropped.
                    g_ZK=g_ZK+"~["+cb_ZK2.getText().toString();
                    if(txt_ZK2NUM.getText().toString().equals("")){
                        MessageManager.showMsg(StatesBoxActivity.this, "请填写井盖下沉量化");
                        // Moves the cursor into the field that failed the check so the user can
                        // correct it at once.
                        txt_ZK2NUM.requestFocus();
                        txt_ZK2NUM.performClick();
                        return;
                    }
                    if(ProApplication.isDouble(txt_ZK2NUM.getText().toString())==false){
                        MessageManager.showMsg(StatesBoxActivity.this, "井盖下沉量化必须为数字");
                        txt_ZK2NUM.requestFocus();
                        txt_ZK2NUM.performClick();
                        return;
                    }
                    // Writes the parsed value back so the field and the result share one number
                    // format. Example: "5" becomes "5.0", so this entry reads "[<label>5.0(mm)]".
                    // The label and the number are joined with no space between them.
                    txt_ZK2NUM.setText(""+Double.parseDouble(txt_ZK2NUM.getText().toString()));
                    g_ZK=g_ZK+txt_ZK2NUM.getText().toString()+"(mm)]";
                    g_FacType =g_FacType +"~"+tag[1];
                }
                if(cb_ZK3.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK3.getText().toString();
                    if(txt_ZK3NUM.getText().toString().equals("")){
                        MessageManager.showMsg(StatesBoxActivity.this, "请填写井盖高差量化");
                        txt_ZK3NUM.requestFocus();
                        txt_ZK3NUM.performClick();
                        return;
                    }
                    if(ProApplication.isDouble(txt_ZK3NUM.getText().toString())==false){
                        MessageManager.showMsg(StatesBoxActivity.this, "井盖高差量化必须为数字");
                        txt_ZK3NUM.requestFocus();
                        txt_ZK3NUM.performClick();
                        return;
                    }
                    // Same rewrite as for box 2. For example, "3" becomes "3.0" in both the field
                    // and the description.
                    txt_ZK3NUM.setText(""+Double.parseDouble(txt_ZK3NUM.getText().toString()));
                    g_ZK=g_ZK+txt_ZK3NUM.getText().toString()+"(mm)]";
                    g_FacType =g_FacType +"~"+tag[2];
                }
                if(cb_ZK4.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK4.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[3];
                }
                if(cb_ZK5.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK5.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[4];
                }
                if(cb_ZK6.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK6.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[5];
                }
                if(cb_ZK7.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK7.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[6];
                }
                if(cb_ZK8.isChecked()){
                    g_ZK=g_ZK+"~["+cb_ZK8.getText().toString()+"]";
                    g_FacType =g_FacType +"~"+tag[7];
                }
                // Reached only after every ticked box has passed its checks.
                SearchBox_Exit();
            }
        });


        /******************************************************************************
         *
         * 取消按钮单击
         *
         ****************************************************************************/
        btn_Cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes the screen without calling setResult, so the caller receives
                // RESULT_CANCELED and no extras.
                exit();
            }
        });

        txt_ZK2NUM.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // hasFocus is not checked, so the phone-style keypad is set both when the field
                // gains focus and when it loses it.
                txt_ZK2NUM.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        });
        txt_ZK3NUM.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                txt_ZK3NUM.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        });

    }



    /******************************************************************************
     *
     * 返回选择结果
     *
     ****************************************************************************/
    public void SearchBox_Exit(){
        // Example: boxes 1 and 2 ticked with "5" gives g_FacType "~01~02", which becomes "01~02"
        // here. g_ZK loses its first "~" in the same way.
        Intent intent = new Intent();
        if(g_FacType!=""){
            if(g_FacType.endsWith("~")){
                g_FacType=g_FacType.substring(0,g_FacType.lastIndexOf("~"));
            }
            if(g_FacType.startsWith("~")){
                g_FacType =g_FacType.substring(1,g_FacType.length());
            }
        }
        if(g_ZK!=""){
            if(g_ZK.endsWith("~")){
                g_ZK=g_ZK.substring(0,g_ZK.lastIndexOf("~"));
            }
            if(g_ZK.startsWith("~")){
                g_ZK =g_ZK.substring(1,g_ZK.length());
            }
        }
        // With no boxes ticked, both extras are sent as empty strings and the result is still
        // RESULT_OK.
        intent.putExtra("FacType", g_FacType);
        intent.putExtra("ZK", g_ZK);

        System.out.println("return:" + g_FacType + "," + g_ZK);

        setResult(RESULT_OK, intent);//点击按钮后，把数据携带回调用的Activity
        finish();
    }


    public void exit(){
        // Finishes this activity only. The calling activity gets no result data.
        StatesBoxActivity.this.finish();
    }



}
