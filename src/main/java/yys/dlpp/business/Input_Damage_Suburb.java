/*
 * Collects one road, bridge or culvert damage report from intent extras and form input, then
 * uploads it as a map of strings. onCreate binds the views, fills them from the extras and wires
 * pickers, photo capture and the report button. Network work runs on background Runnables, and
 * each reply goes back as a Handler message code to the handler most recently built by one of the
 * two showLoading overloads. The damage type is chosen in two rounds: the first list picks a
 * category code, and the second list, fetched with that code, picks the type and its unit.
 * Reporting runs checkedForm, a confirmation dialog, a Threading "SubmitFrom" upload, and then a
 * result carrying Refresh="true".
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import soja.base.RandomStrg;
import soja.tools.Base64;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.MessageManager;

// 郊区病害采集
public class Input_Damage_Suburb extends Activity {
	/**
	 * Progress dialog shown by either showLoading overload and cancelled by that overload's
	 * handler once its worker replies.
	 */
	private ProgressDialog dialog;
	/**
	 * Replaced on every showLoading call. Threading reads this field when it sends, so its reply
	 * goes to whichever handler is current at that moment.
	 */
	private Handler handler;

	/** 公共变量 */
	/**
	 * g_HC_DamageID:HC_Damage数据的ID
	 */
	private String g_HC_DamageID = "";
	/**
	 * g_DamageType 采集类型:1 道路 2 桥梁 3 涵洞 g_tablename ===1代表道路数据 g_map 提交数据
	 */
	private String g_strImagePath_jj = "", g_strImagePath_yj = "",
			g_CB_Number = "", g_ORI_FacCode = "", strPhoto1 = "",
			strPhoto2 = "", g_DamageType = "", g_DamageName = "",
			g_BridgeTypeCode = "", g_MsgInfo = "", 
			g_RSMeasure = "", g_REMeasure = "", g_Name = "", g_ID = "";
	
	/**
	 * Cleared when a key is pressed on the nearest-road dialog, so a reply that arrives afterwards
	 * is dropped by that handler instead of overwriting the road fields.
	 */
	boolean lb_TrueThread = true;//控制是否处理线程结果的标识
	String g_SubmitType;
	/** 道路数据集合 */
	private String[] g_Obj_Name;
	/**
	 * Label written into the road button, kept at the same index as g_Obj_Name and g_Obj_ID.
	 */
	private String[] g_Obj_ShowName;// 显示名称
	/**
	 * Server ID for each listed entry. A single "0" marks the placeholder that getListData1 builds
	 * for an empty result.
	 */
	private String[] g_Obj_ID;
	/**
	 * Filled only when the type is "2". It is kept per entry but never copied onto the form.
	 */
	private String[] g_Obj_BTypeCode;// 桥梁类型代码
	/**
	 * CODE of each entry in the damage-type list. It is sent as the next round's code or stored as
	 * the chosen type's tag.
	 */
	private String[] g_Obj_Code;
	/**
	 * NAME of each damage-type entry, shown in the picker at the same index as g_Obj_Code.
	 */
	private String[] g_Obj_CodeName;

	/**
	 * Filled only for type "1" when getCityAreaType() is "S". Otherwise its entries stay null, and
	 * checkedForm then applies no range limit.
	 */
	private String[] g_Obj_RSMeasure;// 起点桩号
	private String[] g_Obj_REMeasure;// 止点桩号
	/**
	 * Read only in the second damage-type round (tablename "4"). In the first round its entries
	 * stay null.
	 */
	private String[] g_Obj_UNNAME;// 灾毁单位集合
	/**
	 * Query state for the damage-type service: tablename "1" with code "1" asks for categories,
	 * and tablename "4" with a category code asks for that category's types.
	 */
	private String g_tablename, g_code;// 数据标识、代码标识

	/** 表单控件集合 */
	private TextView g_title_text, g_txt_dw;
	private TextView g_title_RoadName, g_title_RoadDirection, g_title_RoadType;
	public Button g_btn_bridgeinfo_title_back, g_btn_bridgeinfo_title_state;
	private Button g_txt_RoadName, g_txt_DamageJTZK, g_txt_DamageType,
			g_txt_DamageJYCS, g_txt_DamageSJLX;
	private EditText g_txt_DamagePileNoStart, g_txt_DamagePileNoEnd,
			g_txt_DamageLocation, g_txt_DamageNum, g_txt_ID, g_txt_X, g_txt_Y,
			g_txt_CJR, g_txt_BZ;
	private ImageView g_img_damage_jj, g_img_damage_yj, g_img_damage;
	/**
	 * "1" sends the next photo result to the near-view image path, and any other value sends it to
	 * the far-view path.
	 */
	private String g_imgPath;

	/** 上报数据 */
	Map<String, String> g_map;

	/** json */
	private JSONArray g_jsonArray;

	/**
	 * Binds views, fills them from the launching intent and attaches every listener. initTextObj
	 * must run before getIntentParameter, because the latter writes into the views the former
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_damage_suburb);

		initTextObj();
		getIntentParameter();

		g_btn_bridgeinfo_title_back = (Button) findViewById(R.id.btn_bridgeinfo_title_back);
		g_btn_bridgeinfo_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();// 返回处理
				finish();
			}
		});

		g_btn_bridgeinfo_title_state = (Button) findViewById(R.id.btn_bridgeinfo_title_state);
		g_btn_bridgeinfo_title_state.setText("上报");
		g_btn_bridgeinfo_title_state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation messages come from checkedForm itself. Only a fully valid form
				// reaches the confirmation dialog.
				if (checkedForm(g_DamageName)) {
					new AlertDialog.Builder(Input_Damage_Suburb.this)
							.setTitle("数据提示信息")
							.setMessage("确定【上报】该条数据？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Upload runs off the UI thread. Message 3 closes the
											// screen with Refresh="true", and message 101 leaves
											// the form open for another try.
											showLoading("SubmitFrom",
													"采集数据上传中，请稍后......");
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		});

		/**
		 * 道路名称按钮
		 * */
		g_txt_RoadName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends location, coordinates and user to the nearest-facility lookup. One match
				// fills the road field, and several matches open a pick list.
				showLoading();// 匹配最近道路
			}
		});

		g_txt_DamagePileNoStart.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Re-applied on every focus change, so the pile field keeps a phone-style numeric
				// keypad even if the layout declares another type.
				g_txt_DamagePileNoStart.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		});

		g_txt_DamagePileNoEnd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				g_txt_DamagePileNoEnd.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		});

		/**
		 * 交通状况
		 * */
		g_txt_DamageJTZK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// g_Obj_Name is a shared scratch array. Each picker assigns its own choices to it
				// just before showing them, so the click callback reads the same array it
				// displayed.
				String[] g_Obj_JTZK = { "正常", "交通堵塞", "半幅通行", "断路" };
				g_Obj_Name = g_Obj_JTZK;

				new AlertDialog.Builder(Input_Damage_Suburb.this)
						.setTitle("请选择交通状况")
						.setIcon(R.drawable.icon_ok)
						.setItems(g_Obj_Name,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Text and tag get the same string. getFormData sends the
										// tag.
										g_txt_DamageJTZK
												.setText(g_Obj_Name[which]);
										g_txt_DamageJTZK
												.setTag(g_Obj_Name[which]);
									}
								}).show();
			}
		});

		/**
		 * 病害类型
		 */
		g_txt_DamageType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to the first round, so a new click always starts again from the category
				// list, even after a type was chosen.
				g_tablename = "1";
				g_code = "1";// 灾毁类别
				showLoading("DamageType", "正在获取道路方位，请稍后......");
			}
		});

		g_txt_DamageNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				g_txt_DamageNum.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		});

		/**
		 * 建议措施
		 */
		g_txt_DamageJYCS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] g_Obj_JTZK = { "请按要求处理", "请按24小时内处理", "请按48小时内处理",
						"其他" };
				g_Obj_Name = g_Obj_JTZK;

				new AlertDialog.Builder(Input_Damage_Suburb.this)
						.setTitle("请选择建议措施")
						.setIcon(R.drawable.icon_ok)
						.setItems(g_Obj_Name,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										g_txt_DamageJYCS
												.setText(g_Obj_Name[which]);
										g_txt_DamageJYCS
												.setTag(g_Obj_Name[which]);
									}
								}).show();
			}
		});

		/**
		 * 事件类型
		 */
		g_txt_DamageSJLX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] g_Obj_JTZK = { "阻断事件", "占路施工", "路政案件", "养护事件" };
				g_Obj_Name = g_Obj_JTZK;

				new AlertDialog.Builder(Input_Damage_Suburb.this)
						.setTitle("请选择事件类型")
						.setIcon(R.drawable.icon_ok)
						.setItems(g_Obj_Name,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										g_txt_DamageSJLX
												.setText(g_Obj_Name[which]);
										g_txt_DamageSJLX
												.setTag(g_Obj_Name[which]);
									}
								}).show();
			}
		});

		/**
		 * 近景照片
		 * */
		g_img_damage_jj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view and g_imgPath are stored before launching the photo screen, so
				// onActivityResult knows which image view and path to fill.
				setImageViewJB(g_img_damage_jj);
				g_img_damage = g_img_damage_jj;
				g_imgPath = "1";

				Intent intent = new Intent();
				intent.setClass(Input_Damage_Suburb.this,
						Photo_PopupWindows.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 marks the near-view photo, and the far-view click below uses 2.
				startActivityForResult(intent, 1);
			} 
		});

		/**
		 * 远景照片
		 * */
		g_img_damage_yj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setImageViewJB(g_img_damage_yj);
				g_img_damage = g_img_damage_yj;
				g_imgPath = "2";

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(Input_Damage_Suburb.this,
						Photo_PopupWindows.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 上报数据表单信息
	 * */
	private Map<String, String> getFormData() {
		// Builds the upload map from the form, the intent extras and the two encoded photos.
		// Threading must fill strPhoto1 and strPhoto2 first. If any of the five read tags is null,
		// toString throws, and the catch shows a failure message and returns null instead of a
		// partial map.
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();

			map.put("ID", RandomStrg.getGUID());
			// The road button's tag, not its label, carries the road ID, set from the intent or by
			// setIntentParameter.
			map.put("RoadID", g_txt_RoadName.getTag().toString());
			map.put("RoadStartPoint", g_txt_DamagePileNoStart.getText()
					.toString());
			map.put("RoadEndPoint", g_txt_DamagePileNoEnd.getText()
					.toString());
			map.put("DamageLocation", g_txt_DamageLocation.getText()
					.toString());
			map.put("TrafficCondi", g_txt_DamageJTZK.getTag().toString());
			map.put("DamageType", g_txt_DamageType.getTag().toString());
			map.put("DamageNum", g_txt_DamageNum.getText().toString());
			map.put("DealSug", g_txt_DamageJYCS.getTag().toString());
			map.put("DamSources", g_txt_DamageSJLX.getTag().toString());
			// Fixed prefix followed by the app's version name from ProApplication.
			map.put("DamOrigin", "路拍宝" + ProApplication.getInstance().getVersionName());
			map.put("BZ", g_txt_BZ.getText().toString());
			map.put("CJR", g_txt_CJR.getText().toString());
			map.put("OfficeID", ProApplication.getOfficeID());

			map.put("X", g_txt_X.getText().toString());
			map.put("Y", g_txt_Y.getText().toString());
			// Adds a trailing "0" to the type, so type "2" is sent as "20".
			map.put("FacType", g_DamageType + "0");
			map.put("PIC1", strPhoto1);
			map.put("PIC2", strPhoto2);
			map.put("CB_Number", g_CB_Number);
			map.put("ORI_FacCode", g_ORI_FacCode);

			// The four fields below route the record on the server as a damage-collection create,
			// with submit type "0".
			map.put("DLPPType", "HC_Damage");// 上报类型
			map.put("HC_DamageID", g_HC_DamageID);
			map.put("Action", "C_Damage_CJ");// 上报类型代码
			map.put("SubmitType", "0");// 创建类型
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in showSelectForm:" + ex.toString());
			MessageManager.showMsg(this, "数据发送失败!");
			map = null;
		}

		return map;
	}

	/**
	 * 灾毁采集放回相应数据
	 * */
	private void getIntentParameter() {
		// Expects TitleType among the extras, because equals is called on it directly. Types other
		// than "1", "2" and "3" leave the form empty apart from the stored IDs.
		Bundle bundle = this.getIntent().getExtras();
		g_DamageType = bundle.getString("TitleType");
		g_CB_Number = bundle.getString("CB_Number");

		g_ORI_FacCode = bundle.getString("ORI_FacCode");
		g_HC_DamageID = bundle.getString("HC_DamageID");

		// Only the road branch copies the pile range. It is kept in g_RSMeasure and g_REMeasure
		// and becomes the bounds checkedForm enforces.
		if (g_DamageType.equals("1")) {// 道路
			g_RSMeasure = bundle.getString("RSMeasure");
			g_REMeasure = bundle.getString("REMeasure");
			g_txt_RoadName.setText(bundle.getString("RoadName"));
			g_txt_RoadName.setTag(bundle.getString("RoadID"));
			g_txt_DamagePileNoStart.setText(g_RSMeasure);
			g_txt_DamagePileNoEnd.setText(g_REMeasure);

			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID"));
			g_txt_X.setText(bundle.getString("X"));
			g_txt_Y.setText(bundle.getString("Y"));
			g_txt_CJR.setText(ProApplication.getUserID());

			// Road keeps the layout's labels and changes only the title. Bridge and culvert
			// relabel through setTextView.
			g_title_text.setText("郊区病害采集");
		} else if (g_DamageType.equals("2")) {// 桥梁
			g_txt_RoadName.setText(bundle.getString("RoadName"));
			g_txt_RoadName.setTag(bundle.getString("RoadID"));

			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID"));
			g_txt_X.setText(bundle.getString("X"));
			g_txt_Y.setText(bundle.getString("Y"));
			g_txt_CJR.setText(ProApplication.getUserID());
			// Kept from the extras but not added to the upload map.
			g_BridgeTypeCode = bundle.getString("BridgeTypeCode");
			g_DamageName = "桥梁";

			setTextView(g_DamageName);
		} else if (g_DamageType.equals("3")) {// 涵洞
			g_txt_RoadName.setText(bundle.getString("RoadName"));
			g_txt_RoadName.setTag(bundle.getString("RoadID"));

			g_txt_DamageLocation.setText(bundle.getString("DamageLocation"));
			g_txt_ID.setText(bundle.getString("ID"));
			g_txt_X.setText(bundle.getString("X"));
			g_txt_Y.setText(bundle.getString("Y"));
			g_txt_CJR.setText(ProApplication.getUserID());
			g_DamageName = "通道";
			setTextView(g_DamageName);
		}
	}

	/**
	 * 类型名称显示界面调整
	 * */
	private void setTextView(String _strName) {
		// For "桥梁" the title becomes "桥梁病害采集", and each label gets two leading spaces, the name
		// and a suffix, for example "  桥梁名称：".
		g_title_text.setText(_strName + "病害采集");
		g_title_RoadName.setText("  " + _strName + "名称：");
		g_title_RoadDirection.setText("  " + _strName + "位置：");
		g_title_RoadType.setText("  " + _strName + "形式：");

		// The unit label is cleared here and filled again only when a second-round damage type is
		// picked.
		g_txt_dw.setText("");
	}

	/**
	 * 表单文本框数据信息加载
	 * */
	private void initTextObj() {
		// Looks up every form view once. Later code keeps these references, so this must run after
		// setContentView.
		g_title_text = (TextView) findViewById(R.id.title_text);
		g_txt_RoadName = (Button) findViewById(R.id.txt_RoadName);
		g_txt_DamagePileNoStart = (EditText) findViewById(R.id.txt_DamageSubPileNoStart);
		g_txt_DamagePileNoEnd = (EditText) findViewById(R.id.txt_DamageSubPileNoEnd);
		g_txt_DamageLocation = (EditText) findViewById(R.id.txt_DamageSubLocation);
		g_txt_DamageJTZK = (Button) findViewById(R.id.txt_DamageSubJTZK);
		g_txt_DamageType = (Button) findViewById(R.id.txt_DamageSubType);

		g_txt_DamageNum = (EditText) findViewById(R.id.txt_DamageSubNum);
		g_txt_DamageJYCS = (Button) findViewById(R.id.txt_DamageSubJYCS);
		g_txt_DamageSJLX = (Button) findViewById(R.id.txt_DamageSubSJLX);

		g_txt_dw = (TextView) findViewById(R.id.txt_dw);
		g_txt_ID = (EditText) findViewById(R.id.txt_ID);
		g_txt_X = (EditText) findViewById(R.id.txt_X);
		g_txt_Y = (EditText) findViewById(R.id.txt_Y);
		g_txt_CJR = (EditText) findViewById(R.id.txt_CJR);
		g_txt_BZ = (EditText) findViewById(R.id.txt_BZ);

		g_img_damage_jj = (ImageView) findViewById(R.id.img_DamageSub_jj);
		g_img_damage_yj = (ImageView) findViewById(R.id.img_DamageSub_yj);

		g_title_RoadName = (TextView) findViewById(R.id.title_RoadName);
		g_title_RoadDirection = (TextView) findViewById(R.id.title_RoadDirection);
		g_title_RoadType = (TextView) findViewById(R.id.title_RoadType);
	}

	/**
	 * 相关表单数据验证
	 * */
	public boolean checkedForm(String _strName) {
		// Checks fields in a fixed order and stops at the first failure. It shows a message, moves
		// focus or opens that field's picker, and returns false. It returns true only when every
		// check passes.
		try {
			// A tag that is still null throws here. The
			// catch then returns false without showing any message.
			if (g_txt_RoadName.getTag().equals("")) {
				MessageManager.showMsg(this, "路线名称不能为空！");
			} else if (g_txt_DamagePileNoStart.getText().toString().equals("")) {
				MessageManager.showMsg(this, "起点桩号不能为空！");
				g_txt_DamagePileNoStart.requestFocus();
			} else if (ProApplication.isDouble(g_txt_DamagePileNoStart
					.getText().toString()) == false) {
				MessageManager.showMsg(this, "起点桩号必须输入数字！");
				g_txt_DamagePileNoStart.requestFocus();
			} else {
				// Writes the parsed number back into the field, so "12" becomes "12.0" and the
				// uploaded text matches the value that was checked.
				g_txt_DamagePileNoStart.setText(Double
						.parseDouble(g_txt_DamagePileNoStart.getText()
								.toString()) + "");// 浮点型转换处理
				double ld_SP = Double
						.parseDouble(g_txt_DamagePileNoStart.getText()
								.toString());
				// End-pile checks run only after the start pile passes, so at most one pile
				// message appears per attempt.
				if (g_txt_DamagePileNoEnd.getText().toString().equals("")) {
					MessageManager.showMsg(this, "止点桩号不能为空！");
					g_txt_DamagePileNoEnd.requestFocus();
				} else if (ProApplication.isDouble(g_txt_DamagePileNoEnd
						.getText().toString()) == false) {
					MessageManager.showMsg(this, "止点桩号必须输入数字！");
					g_txt_DamagePileNoEnd.requestFocus();
				} else {
					g_txt_DamagePileNoEnd.setText(Double
							.parseDouble(g_txt_DamagePileNoEnd.getText()
									.toString()) + "");// 浮点型转换处理

					double ld_EP = Double
							.parseDouble(g_txt_DamagePileNoEnd.getText()
									.toString());

					// The allowed range comes from the intent or from the last road picked. When
					// either value is empty or null, as for types 2 and 3 or a road without a
					// range, no range limit is applied. With a range
					// of 10.0 to 25.5, a start of 12 and an end of 30 gives the end-point message.
					boolean lb_Area = g_RSMeasure != null && !g_RSMeasure.equals("")
							&& g_REMeasure != null && !g_REMeasure.equals("");
					double ld_SPArea = lb_Area ? Double.parseDouble(g_RSMeasure) : Double.NEGATIVE_INFINITY;
					double ld_EPArea = lb_Area ? Double.parseDouble(g_REMeasure) : Double.POSITIVE_INFINITY;

					System.out.println(ld_SP + "--" + ld_SPArea + ld_EPArea);

					// Each pile must lie within the range. For a range of 10.0 to 25.5, a start of
					// 9 fails here before the end is looked at.
					if (ld_SPArea > ld_SP || ld_SP > ld_EPArea) {
						MessageManager.showMsg(this, "输入起点桩号超出范围！");
						g_txt_DamagePileNoStart.requestFocus();
					} else if (ld_SPArea > ld_EP || ld_EP > ld_EPArea) {
						MessageManager.showMsg(this, "输入止点桩号超出范围！");
						g_txt_DamagePileNoEnd.requestFocus();
					} else if (g_txt_DamageLocation.getText().toString()
							.equals("")) {
						MessageManager.showMsg(this, "病害位置不能为空！");
						g_txt_DamageLocation.requestFocus();
					} else if (g_txt_DamageType.getTag().equals("")) {
						MessageManager.showMsg(this, "病害类型不能为空！");
						// Opening the type picker restarts the two-round damage-type selection.
						g_txt_DamageType.performClick();
					} else if (g_txt_DamageNum.getText().toString().equals("")) {
						MessageManager.showMsg(this, "病害量化不能为空！");
						g_txt_DamageNum.requestFocus();
					} else if (g_txt_X.getText().toString().equals("")) {
						MessageManager.showMsg(this, "采集坐标获取失败,请在地图上重新选择！");
					} else if (g_txt_Y.getText().toString().equals("")) {
						MessageManager.showMsg(this, "采集坐标获取失败,请在地图上重新选择！");
					} else if (g_strImagePath_jj.equals("")) {
						MessageManager.showMsg(this, "请添加近景采集照片！");
						// Opens the near-view photo screen again, so a missing photo leads
						// straight to taking one.
						g_img_damage_jj.performClick();
					} else if (g_strImagePath_yj.equals("")) {
						MessageManager.showMsg(this, "请添加远景采集照片！");
						g_img_damage_yj.performClick();
					} else {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	public void showSelectForm() {
		// getListData turns the latest g_jsonArray into the parallel code, name and unit arrays. A
		// parse failure shows a message and skips the dialog.
		if (getListData()) {
			new AlertDialog.Builder(this)
					.setTitle("请选择采集类型")
					.setItems(g_Obj_CodeName,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MessageManager.showMsg(
											Input_Damage_Suburb.this,
											g_Obj_CodeName[which]);

									// First round: the picked category code becomes the query
									// code, and tablename moves to "4", so the next reply lists
									// the types in that category.
									if (g_tablename.equals("1")) {
										g_tablename = "4";
										g_code = g_Obj_Code[which];// 灾毁方向编码

										showLoading("DamageType",
												"正在获取采集类型，请稍后......");
									} else if (g_tablename.equals("4")) {
										// Second round: the name is shown, and the code becomes
										// the tag that validation checks and the upload sends.
										g_txt_DamageType
												.setText(g_Obj_CodeName[which]);
										g_txt_DamageType
												.setTag(g_Obj_Code[which]);
										// Shows the unit of the picked type next to the quantity
										// field.
										g_txt_dw.setText(g_Obj_UNNAME[which]);
									} else if (g_tablename.equals("dfccode")) {

									}
								}
							}).show();
		} else {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}

	/**
	 * JSON数据转换成界面数据集合
	 * */
	public boolean getListData() {
		// Rebuilds the three parallel arrays at the length of g_jsonArray. An empty reply gives
		// empty arrays and an empty picker. Any entry without CODE or NAME, or without UNNAME in
		// round "4", throws, and the method returns false.
		JSONObject jso = new JSONObject();

		try {
			g_Obj_Code = new String[g_jsonArray.length()];
			g_Obj_CodeName = new String[g_jsonArray.length()];
			g_Obj_UNNAME = new String[g_jsonArray.length()];

			for (int i = 0; i < g_jsonArray.length(); i++) {
				jso = g_jsonArray.getJSONObject(i);

				g_Obj_Code[i] = jso.getString("CODE");
				g_Obj_CodeName[i] = jso.getString("NAME");

				if (g_tablename.equals("4")) {
					g_Obj_UNNAME[i] = jso.getString("UNNAME");
				}
			}

			return true;
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in showSelectForm:" + ex.toString());
			MessageManager.showMsg(this, "数据加载失败!" + ex.toString());
			return false;
		}
	}

	/**
	 * 获取照相信息
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String ls_picPath;
		Bitmap bitmap;
		BitmapFactory.Options options;
		try {
			// Request codes 1 and 2 match the near and far photo clicks. A null data intent, as
			// when the photo screen returns none, leaves everything unchanged.
			switch (requestCode) {
			case 1:
				if (data != null) {
					ls_picPath = data.getExtras().getString("pic");
					// An empty "pic" path keeps the previous photo and path.
					if (!ls_picPath.equals("")) {
						options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a
						// 1000×1000 photo takes about 2 MB instead of 4 MB for the preview.
						options.inPreferredConfig = Bitmap.Config.RGB_565;// 以RGB_565解码
						options.inDither = true; // 抖动处理

						bitmap = BitmapFactory
								.decodeFile(ls_picPath, options);// 将图片文件转换成Bitmap

						// The preview goes to the view remembered at click time, and the path goes
						// to the field that g_imgPath selects.
						g_img_damage.setImageBitmap(bitmap);

						if (g_imgPath.equals("1"))// 近景照片
						{
							g_strImagePath_jj = ls_picPath;
						} else {
							g_strImagePath_yj = ls_picPath;
						}
					}
				}
				break;
			// Decodes and previews in the same way as the near-view case, then stores the path.
			case 2:
				if (data != null) {
					ls_picPath = data.getExtras().getString("pic");
					if (!ls_picPath.equals("")) {
						options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;// 以RGB_565解码
						options.inDither = true; // 抖动处理

						bitmap = BitmapFactory
								.decodeFile(ls_picPath, options);// 将图片文件转换成Bitmap

						g_img_damage.setImageBitmap(bitmap);
						g_strImagePath_yj = ls_picPath;

						if (g_imgPath.equals("1"))// 近景照片
						{
							g_strImagePath_jj = ls_picPath;
						} else {
							g_strImagePath_yj = ls_picPath;
						}
					}
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in onActivityResult:" + ex.toString());
			MessageManager.showMsg(this, "加载照片失败!");
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, builds a handler for this operation and starts
	 * Threading with MenuType. The Handler is created on the UI thread, so handleMessage runs
	 * there and may touch views.
	 */
	public void showLoading(String MenuType, String _strTitleInfo) {
		dialog = ProgressDialog.show(Input_Damage_Suburb.this, "   信息提示...",
				_strTitleInfo, true, false);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Reply to "DamageType": the worker has already stored the list in g_jsonArray.
				case 0:
					showSelectForm();
					dialog.cancel();
					break;
				case 1:
					dialog.cancel();
					break;
				case 2:
					dialog.cancel();
					break;
				// Upload succeeded, so the screen closes with Refresh="true".
				case 3:
					dialog.cancel();
					MessageManager.showMsg(Input_Damage_Suburb.this, "上报成功！");
					ExitInputDamage("true");
					break;
				// Threading got a MenuType other than "DamageType" or "SubmitFrom".
				case 99:
					MessageManager.showMsg(Input_Damage_Suburb.this, "不存在线程类型！");
					dialog.cancel();
					break;
				// Service call reported failure, for a type lookup or otherwise.
				case 100:
					MessageManager.showMsg(Input_Damage_Suburb.this,
							"数据更新失败，请确保网络正常！");
					dialog.cancel();
					break;
				case 101:
					MessageManager.showMsg(Input_Damage_Suburb.this, "图片上报失败！");
					dialog.cancel();
					break;
				}
			}
		};
		// Each Threading reads handler only when it sends, so it reaches the handler built just
		// above unless another showLoading call replaces it first.
		new Thread(new Threading(MenuType)).start();
	}

	/**
	 * Nearest-facility lookup. Any key on the progress dialog dismisses it and sets lb_TrueThread
	 * false, so the handler below ignores the late reply.
	 */
	public void showLoading() {
		dialog = ProgressDialog.show(Input_Damage_Suburb.this, "   信息提示...",
				"正在为您匹配最新数据......", true, false);
		
		// Reset for each new lookup, so a key press during an earlier lookup does not suppress
		// this one.
		lb_TrueThread = true;

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				dialog.dismiss();
				lb_TrueThread = false;
				// Returning false lets the key event continue to the dialog after it is dismissed.
				return false;
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message code is ignored once the user has dismissed the dialog with a key.
				if (lb_TrueThread) {
					switch (msg.what) {
					case 0:
						// Here the list arrives in msg.obj rather than the shared field.
						// getListData1 reads it from g_jsonArray, so it is copied there first.
						g_jsonArray = (JSONArray) msg.obj;
						// Builds the road/bridge/culvert choice arrays. An empty reply becomes a
						// single placeholder with ID "0".
						getListData1();

						// 加载并匹配内容
						if (g_Obj_ID[0].equals("0") || g_Obj_Name.length != 1) {// 首先判断是否存在采集道路
							// Three matches open the pick list. The single "0" placeholder falls
							// to the type-specific "not found" message.
							if (g_Obj_Name.length > 1) {
								showSelectForm1();
							} else {
								if (g_DamageType.equals("1")) {
									MessageManager.showMsg(
											Input_Damage_Suburb.this, "未获取到采集道路信息");
								}
								if (g_DamageType.equals("2")) {
									MessageManager.showMsg(
											Input_Damage_Suburb.this, "未找到采集桥梁信息");
								}
								if (g_DamageType.equals("3")) {
									MessageManager.showMsg(
											Input_Damage_Suburb.this, "未找到采集涵洞信息");
								}
							}
						} else {
							// Exactly one real match fills the form directly, with no list.
							g_Name = g_Obj_ShowName[0];
							g_ID = g_Obj_ID[0];
							g_RSMeasure = g_Obj_RSMeasure[0];
							g_REMeasure = g_Obj_REMeasure[0];
							setIntentParameter();
						}
						dialog.cancel();
						break;
					case 100:
						MessageManager.showMsg(Input_Damage_Suburb.this,
								"数据更新失败，请确保网络正常！");
						dialog.cancel();
						break;
					case 101:
						dialog.cancel();
						new AlertDialog.Builder(Input_Damage_Suburb.this)
								.setTitle("数据提示信息").setMessage(g_MsgInfo)
								.setPositiveButton("确定", null).show();
						break;
					}
				}
			}
		};
		new Thread(new Threading1()).start();
	}

	/**
	 * 展示选择表单:匹配列表
	 * */
	public void showSelectForm1() {
		// Lists the nearby matches. The picked entry's name, ID and range replace the current ones
		// and are copied into the form.
		if (g_Obj_Name.length > 0) {
			new AlertDialog.Builder(this).setTitle("请选择采集位置")
					.setIcon(R.drawable.icon_ok)
					.setItems(g_Obj_Name, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MessageManager
									.showMsg(Input_Damage_Suburb.this, g_Obj_Name[which]);

							// The range copied here becomes the bounds checkedForm uses. It is
							// null when getListData1 kept no range, and then no limit applies.
							g_Name = g_Obj_ShowName[which];
							g_ID = g_Obj_ID[which];
							g_RSMeasure = g_Obj_RSMeasure[which];
							g_REMeasure = g_Obj_REMeasure[which];

							if (!g_Obj_ID[0].equals("0")) {// 更新采集信息
								setIntentParameter();
							}
						}
					}).show();
		} else {
			MessageManager.showMsg(this, "数据加载失败！");
		}
	}

	private void setIntentParameter() {
		// Label shows the name, and the tag carries the ID that is uploaded as RoadID.
		g_txt_RoadName.setText(g_Name);
		g_txt_RoadName.setTag(g_ID);

		g_txt_DamagePileNoStart.setText(g_RSMeasure);
		g_txt_DamagePileNoEnd.setText(g_REMeasure);
	}

	/**
	 * 获取采集道路信息
	 * */
	public boolean getListData1() {
		// Turns the lookup reply into parallel arrays of the same length. The per-type fields read
		// depend on g_DamageType, and a missing key throws and returns false.
		JSONObject jso = new JSONObject();

		try {
			// An empty reply makes a single entry with ID "0". The other arrays are left as
			// before, because that entry is never filled into the form.
			if (g_jsonArray.length() < 1)// 无数据时
			{
				g_Obj_ID = new String[1];
				g_Obj_Name = new String[1];
				g_Obj_ID[0] = "0";
				g_Obj_Name[0] = "未找到相关数据";
			} else {
				g_Obj_ID = new String[g_jsonArray.length()];
				g_Obj_Name = new String[g_jsonArray.length()];

				g_Obj_ShowName = new String[g_jsonArray.length()];
				g_Obj_RSMeasure = new String[g_jsonArray.length()];
				g_Obj_REMeasure = new String[g_jsonArray.length()];
				g_Obj_BTypeCode = new String[g_jsonArray.length()];

				for (int i = 0; i < g_jsonArray.length(); i++) {
					jso = g_jsonArray.getJSONObject(i);

					g_Obj_ID[i] = jso.getString("ID");

					if (g_DamageType.equals("1")) {// 道路
						// Only city-area type "S" carries pile ranges. Its labels read like
						// "G1(10.0,25.5)", and other areas show the bare road name.
						if (ProApplication.getCityAreaType().equals("S")) {
							g_Obj_Name[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";

							g_Obj_ShowName[i] = jso.getString("RoadName") + "("
									+ jso.getString("RSMeasure") + ","
									+ jso.getString("REMeasure") + ")";

							g_Obj_RSMeasure[i] = jso.getString("RSMeasure");
							g_Obj_REMeasure[i] = jso.getString("REMeasure");
						} else {
							g_Obj_Name[i] = jso.getString("RoadName");
							g_Obj_ShowName[i] = jso.getString("RoadName");
						}
					}
					// Bridge entries also carry a type code. Culverts below only take a name.
					if (g_DamageType.equals("2")) {
						g_Obj_Name[i] = jso.getString("BridgeName");
						g_Obj_ShowName[i] = jso.getString("BridgeName");
						g_Obj_BTypeCode[i] = jso.getString("BridgeTypeCode");// 桥梁类别编码
					}
					if (g_DamageType.equals("3")) {
						g_Obj_Name[i] = jso.getString("TunnelName");
						g_Obj_ShowName[i] = jso.getString("TunnelName");
					}
				}
			}
			return true;
		} catch (Exception ex) {
			Log.e("xccj", "ERROR in showSelectForm:" + ex.toString());
			MessageManager.showMsg(this, "数据加载失败!" + ex.toString());
			return false;
		}
	}

	/**
	 * Worker for the damage-type query and the report upload. Replies are message codes posted to
	 * the handler field at send time.
	 */
	class Threading implements Runnable {
		public String lMenuType;

		public Threading(String _MenuType) {
			this.lMenuType = _MenuType;
		}

		public void run() {
			String ls_params, ls_MenuType;
			ls_MenuType = lMenuType;
			ServiceInteractions si1;

			// Parameters are concatenated without URL encoding, for example
			// "action=damagetype&code=1&tablename=1" in the first round.
			if (ls_MenuType.equals("DamageType")) {
				ls_params = "action=damagetype" + "&code=" + g_code
						+ "&tablename=" + g_tablename;
				si1 = new ServiceInteractions(ls_params);

				// The result is stored in the shared field before signalling 0, so the UI thread
				// reads a complete array when it handles the message.
				if (si1.getSuccess()) {
					g_jsonArray = si1.getJsonArray();
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(100);
				}
			} else if (ls_MenuType.equals("SubmitFrom")) {
				// Photos are encoded here, off the UI thread. An unreadable or empty path gives ""
				// rather than an exception.
				strPhoto1 = getStringPicture(g_strImagePath_jj);
				System.out.println("strPhoto1:===" + strPhoto1.length());
				Log.w("xxcj", "strPhoto1:===" + strPhoto1.length());
				strPhoto2 = getStringPicture(g_strImagePath_yj);
				System.out.println("strPhoto2:===" + strPhoto2.length());
				Log.w("xxcj", "strPhoto2:===" + strPhoto2.length());

				// getFormData reads the views and photo strings above. A null result from it is
				// passed on to the POST unchanged.
				g_map = getFormData();
				SubmitService submitService = new SubmitService();
				boolean lb_True = submitService
						.sendHttpClientPOSTRequest(
								"http://server.example:81/RTYH3/MainProcessForm",
								g_map);

				// 3 closes the screen as uploaded, and 101 reports the upload failure and keeps
				// the form.
				if (lb_True) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(101);
				}
			} else {
				handler.sendEmptyMessage(99);
			}
		}
	}

	/**
	 * Worker for the nearest-facility lookup. It sends the location text and coordinates and posts
	 * the outcome.
	 */
	class Threading1 implements Runnable {
		/**
		 * The handler is captured when the Runnable is built in showLoading(), so replies go to
		 * that handler even if handler is later reassigned.
		 */
		private final Handler lHandler = handler;

		public void run() {
			String ls_bdaddress = null;
			try {
				// Only the free-text location is URL-encoded with UTF-8. The coordinates and IDs
				// are inserted as they are.
				ls_bdaddress = URLEncoder.encode(g_txt_DamageLocation
						.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String ls_params = "action=nearinfo&infotype="+g_DamageType+"&userid="+ProApplication.getUserID()+"&officeid="+ProApplication.getOfficeID()
					+ "&x="+g_txt_X.getText()+"&y="+g_txt_Y.getText()+"&bdaddress="+ls_bdaddress;
			ServiceInteractions si1 = new ServiceInteractions(ls_params);
			System.out.println(ls_params);
			
			if (si1.getSuccess()) {
				if(si1.getMsgInfo().equals("")){
					// No server message means a usable list, which travels in the message object.
					lHandler.obtainMessage(0, si1.getJsonArray()).sendToTarget();
				} else {
					// Stored before signalling 101, so the handler can show the server's text in a
					// dialog.
					g_MsgInfo =si1.getMsgInfo();
					lHandler.sendEmptyMessage(101);
				}
			} else {
				lHandler.sendEmptyMessage(100);
			}
		}
	}
	
	/**
	 * 图片点击时的渐变动画
	 * */
	public static void setImageViewJB(ImageView _ImageView) {
		// 透明度动画
		AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);
		// Fades the tapped image from 20% to full opacity over 600 ms as touch feedback.
		AA.setDuration(600);
		_ImageView.startAnimation(AA);
	}

	/**
	 * 根据图片地址读取图片并转换成字符串
	 * */
	public String getStringPicture(String _strFilePath) {
		// Reads the whole file in 1024-byte chunks into memory and returns it Base64-encoded as a
		// String. Any failure, including an empty or missing path, is printed and returns "".
		try {
			FileInputStream fis = new FileInputStream(_strFilePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int count = 0;

			// read returns -1 at end of file, which ends the loop. Each chunk writes only the
			// count bytes actually read.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			// 使用默认字符集编码
			String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
			fis.close();

			return uploadBuffer;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Used after a successful upload. Refresh="true" tells the caller to reload, and the argument
	 * is not read.
	 */
	private void ExitInputDamage(String _IsTrue) {
		Intent intent = new Intent();
		intent.putExtra("Refresh", "true");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, but with Refresh="false", so the caller can tell that
		// nothing was uploaded.
		Intent intent = new Intent();
		intent.putExtra("Refresh", "false");
		setResult(RESULT_OK, intent);
		finish();
	}

}
