/*
 * Runs as a pop-up menu for a damage record: it reads the DamageState extra, shows the menu items
 * that fit that state and returns the chosen item to the caller as the activity result. onCreate
 * must call getIntentParameter after setContentView, because initMenu looks up views in the loaded
 * layout; onCreate then looks the views up again and attaches the click handlers. Each item click,
 * and any touch the items leave unhandled, finishes the activity with RESULT_OK and a MenuState
 * extra. That extra holds the item's layout id name, or an empty string.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import yys.dlpp.R;
import yys.dlpp.tools.MessageManager;

//标题栏右侧菜单，按病害状态显示可用操作，并将所选菜单项返回给调用页面
public class TitleMenuRightDialog extends Activity {
	
	private LinearLayout title_menu_layout_fb;
	private LinearLayout title_menu_layout_zj;  
	private LinearLayout title_menu_layout_js;
	private LinearLayout title_menu_layout_sb;
	private LinearLayout title_menu_layout_ys;
	private LinearLayout title_menu_layout_th;
	private LinearLayout title_menu_layout_zxx;
	
	/**
	 * Stays empty only until getIntentParameter runs; the caller must supply a DamageState string
	 * extra, since a missing extras bundle or a null value makes initMenu throw.
	 */
	private String   g_DamageState="";//业务状态 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.title_menu_right_dialog);
         // Has to come after setContentView: initMenu calls findViewById, which finds nothing
         // before a layout is set.
         getIntentParameter();
      
         title_menu_layout_fb = (LinearLayout) findViewById(R.id.title_menu_layout_fb);
         title_menu_layout_fb.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 				MessageManager.showMsg(TitleMenuRightDialog.this, "发布");
 				TitleMenu_Exit("title_menu_layout_fb");
 			
 			}
         });
         
         title_menu_layout_zj = (LinearLayout) findViewById(R.id.title_menu_layout_zj);
         title_menu_layout_zj.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				MessageManager.showMsg(TitleMenuRightDialog.this, "追加");
  				TitleMenu_Exit("title_menu_layout_zj");
  			}
          });
         
         title_menu_layout_js = (LinearLayout) findViewById(R.id.title_menu_layout_js);
         title_menu_layout_js.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				MessageManager.showMsg(TitleMenuRightDialog.this, "接收");
  				TitleMenu_Exit("title_menu_layout_js");
  			}
          });
         title_menu_layout_sb = (LinearLayout) findViewById(R.id.title_menu_layout_sb);
         title_menu_layout_sb.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				MessageManager.showMsg(TitleMenuRightDialog.this, "上报");
  				TitleMenu_Exit("title_menu_layout_sb");
  			}
          });
         title_menu_layout_ys = (LinearLayout) findViewById(R.id.title_menu_layout_ys);
         title_menu_layout_ys.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				MessageManager.showMsg(TitleMenuRightDialog.this, "验收");
  				TitleMenu_Exit("title_menu_layout_ys");
  			}
          });
         title_menu_layout_th = (LinearLayout) findViewById(R.id.title_menu_layout_th);
         title_menu_layout_th.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				// Unlike the other items, this one shows no message before closing.
  				TitleMenu_Exit("title_menu_layout_th");
  				title_menu_layout_ys.setVisibility(View.GONE);  //验收隐藏
  			}
          });
         title_menu_layout_zxx = (LinearLayout) findViewById(R.id.title_menu_layout_zxx);
         title_menu_layout_zxx.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				MessageManager.showMsg(TitleMenuRightDialog.this, "转小修");
  				TitleMenu_Exit("title_menu_layout_zxx");
  			}
          });
	}
	
	//获得传递值 
	public void  getIntentParameter(){
		 g_DamageState =getIntent().getExtras().getString("DamageState");  //获取上个页面传递过来的参数
		 initMenu();
	}
	
	private void initMenu(){
		title_menu_layout_fb = (LinearLayout) findViewById(R.id.title_menu_layout_fb);
        title_menu_layout_zj = (LinearLayout) findViewById(R.id.title_menu_layout_zj);
        title_menu_layout_js = (LinearLayout) findViewById(R.id.title_menu_layout_js);
        title_menu_layout_sb = (LinearLayout) findViewById(R.id.title_menu_layout_sb);
        title_menu_layout_ys = (LinearLayout) findViewById(R.id.title_menu_layout_ys);
        title_menu_layout_th = (LinearLayout) findViewById(R.id.title_menu_layout_th);
        title_menu_layout_zxx = (LinearLayout) findViewById(R.id.title_menu_layout_zxx);
       	
        // Shows the received state on screen each time the menu opens.
        MessageManager.showMsg(TitleMenuRightDialog.this, "g_DamageState=="+g_DamageState);
        
        // Only states 0, 2, 5 and 6 change anything here, each making one item VISIBLE (fb, js,
        // sb, ys). No branch hides an item, so every other item keeps the visibility set in the
        // layout file. States 1, 3, 4, 7, 8 and unknown values change nothing.
        if (g_DamageState.equals("0")){//待发布
        	title_menu_layout_fb.setVisibility(View.VISIBLE);
        }
        else {  if (g_DamageState.equals("1")) { 
        	
        }else {if (g_DamageState.equals("2")){//待接收
      	    title_menu_layout_js.setVisibility(View.VISIBLE);
            }else {if (g_DamageState.equals("3") || g_DamageState.equals("4") ){//有更新,已接收
             }else {if (  g_DamageState.equals("5")){//待上报
          	    title_menu_layout_sb.setVisibility(View.VISIBLE);
              }
            else {if ( g_DamageState.equals("6")){//待验收
          	    title_menu_layout_ys.setVisibility(View.VISIBLE);
              }
              else
              {if ( g_DamageState.equals("7")){//待退回
               }
              else
              {if ( g_DamageState.equals("8")){//待修复
                    }
              }
		}
		      }
       	      }
            }
        }
        }
		
	}
	//菜单点击完毕关闭菜单
	public void TitleMenu_Exit (String _strMenuState) {
		// The result code is always RESULT_OK, so the chosen item is told apart only by the
		// MenuState string, e.g. title_menu_layout_sb for 上报.
		Intent intent = new Intent();
		intent.putExtra("MenuState", _strMenuState);
		setResult(RESULT_OK, intent);
		finish();
	} 
	
	 @Override
	public boolean onTouchEvent (MotionEvent event){
		 // Activity.onTouchEvent receives only touches that no view consumed, so a tap that misses
		 // every clickable item closes the menu. The first such event, the down, already finishes
		 // it, and the empty MenuState marks that nothing was chosen.
		 Intent intent = new Intent();
		 intent.putExtra("MenuState", "");
		 setResult(RESULT_OK, intent);
		 finish();
	    return true;
	  }
}
