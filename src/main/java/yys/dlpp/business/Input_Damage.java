/*
 * Records one road damage report. Each location fix from the Baidu location client moves the
 * overlay, and the map is centered on the first fix or on request. A timer polls the map center,
 * and once the center has stayed still for over a second it reverse-geocodes that point into the
 * road field. Two photos are picked through Photo_PopupWindows and the form is posted with both
 * photos Base64-encoded. Network work runs on a Threading runnable started by showLoading, which
 * reports result codes to the Handler that closes the progress dialog. Both exit paths close GPS
 * positioning and return a "Refresh" extra to the caller.
 */
package yys.dlpp.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import soja.base.RandomStrg;
import soja.tools.Base64;

import yys.dlpp.R;
import yys.dlpp.main.LPPActivity;
import yys.dlpp.main.ProApplication;
import yys.dlpp.tools.GPSPositioning;
import yys.dlpp.tools.MessageManager;

public class Input_Damage extends Activity {
    /**
     * Its tag, not its text, holds the last geocoded address; an empty tag means no address yet,
     * and checkedForm blocks submission on that.
     */
    private EditText g_txt_RoadName;

    private EditText g_txt_BZ;
    /**
     * File paths of the photos picked for the jj and yj image views; they stay empty until
     * onActivityResult stores a path, and checkedForm refuses to submit while either is empty.
     */
    private String g_strImagePath_jj = "";
    private String g_strImagePath_yj = "";

    /**
     * Points at whichever of the two image views was tapped last, so onActivityResult knows where
     * to draw the returned picture.
     */
    private ImageView g_img_damage;
    private ImageView g_img_damage_jj;

    private ImageView g_img_damage_yj;

    private Button g_btn_QSDW;

    private ImageButton g_btn_save;

    private TextView g_btn_submit;

    public Button g_btn_bridgeinfo_title_back;

    public Button g_btn_sb;

    private LinearLayout g_layout_QSDW;
    private LinearLayout g_layout_BZ;

    /**
     * "1" or "2", set by the tapped image view; onActivityResult uses it to decide which path
     * field gets the returned file.
     */
    private String g_imgPath;

    /**
     * Base64 photo contents, filled on the worker thread just before getFormData copies them into
     * PIC1 and PIC2.
     */
    private String strPhoto1 = "";
    private String strPhoto2 = "";

    /**
     * Empty at start; the first getFormData call copies ls_ID into it, so ID and PAID carry the
     * same GUID.
     */
    private String g_ID = "";
    private String g_DamageType;
    private String g_TitleType;

    private String[] g_Obj_Name;

    private String[] g_Obj_Value;

    /**
     * GUID generated once in onCreate and sent as the record ID.
     */
    private String ls_ID = "";

    private ProgressDialog dialog;

    /**
     * Written by the GetQSDW worker thread and read by getListData after message 4 reaches the
     * handler.
     */
    private JSONArray g_jsonArray;
    public LocationManager g_locationmanager;
    public GPSPositioning g_gps_positioning = null;

    LocationClient mLocClient;

    /**
     * Shared by the location listener, which writes each fix into it, and the overlay, which draws
     * it.
     */
    LocationData locData = null;

    public MyLocationListenner myListener = new MyLocationListenner();

    locationOverlay myLocationOverlay = null;
    private PopupOverlay pop = null;
    private TextView popupText = null;
    MapView mMapView = null;
    private MapController mMapController = null;

    Button requestLocButton = null;
    /**
     * A fix moves the map to the user when isRequest is set, on the first fix (isFirstLoc), or
     * when app.g_forceMove is set.
     */
    boolean isRequest = false;
    boolean isFirstLoc = true;
    private LPPActivity.MyOverlay mOverlay = null;
    private Button button = null;
    public OverlayItem mCurItem = null;

    public String g_curMap = "3D";
    MKMapViewListener mMapListener = null;
    MKSearch mSearch = null;
    int gi = 0;
    /**
     * Last polled map center in microdegrees; getFormData divides by 1E6, so the submitted X and Y
     * are the map center, not the GPS fix. For example, 116404000 is sent as 116.404.
     */
    int lastLon = 0;
    int lastLat = 0;
    String LastPos = "";
    /**
     * lastTime, needCalTime and needSearch drive showCurPos so that each new map position is
     * geocoded at most once.
     */
    long lastTime = 0;
    boolean needCalTime = true;
    boolean needSearch = true;

    Map<String, String> g_map;

    ProApplication app;
    /**
     * Created in startTimer and cancelled and nulled in stopTimer, so each resume builds a fresh
     * timer and task.
     */
    private Timer gtimer;

    private TimerTask gtask;

    /**
     * Replaced on every showLoading call; the worker thread posts its result codes to whichever
     * handler is current.
     */
    private Handler handler;

    /**
     * Sets up the form, map, location client and search callbacks, then starts GPS. The map and
     * timer lifecycle continues in onResume and onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ProApplication) this.getApplication();
        // The shared map manager is created and initialized before setContentView, so it exists
        // when the layout's MapView is built.
        if (ProApplication.mBMapManager == null) {
            ProApplication.mBMapManager = new BMapManager(getApplicationContext());
            ProApplication.mBMapManager.init(new ProApplication.MyGeneralListener());
        }
        this.setContentView(R.layout.input_damage);
        // Reads the DamageType extra and hides one of the two optional sections, so the intent
        // must carry that extra.
        getIntentParameter();
        ls_ID = RandomStrg.getGUID();

        g_txt_RoadName = (EditText) this.findViewById(R.id.edt_RoadName);
        // The tag starts empty to mark the road as unresolved; only a reverse-geocode result sets
        // it.
        g_txt_RoadName.setText("道路信息正在获取中...");
        g_txt_RoadName.setTag("");

        g_txt_BZ = (EditText) this.findViewById(R.id.txt_BZ);

        mMapView = (MapView) findViewById(R.id.mapView);

        mMapController = mMapView.getController();
        mMapView.getController().setZoom(18);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(false);
        // Satellite mode matches the 3D checkbox, which starts checked further down.
        mMapView.setSatellite(true);

        button = new Button(this);

        mLocClient = new LocationClient(getApplicationContext());
        locData = new LocationData();

        mLocClient.registerLocationListener(myListener);

        // Fixes use GPS, bd09ll coordinates and a 1000 ms scan interval, and each one is delivered
        // to myListener.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

        mLocClient.start();

        myLocationOverlay = new locationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();

        g_btn_bridgeinfo_title_back = (Button) this.findViewById(R.id.btn_bridgeinfo_title_back);
        g_btn_bridgeinfo_title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ExitInputDamage("false");
            }
        });

        // Tapping loads the list of units on a worker thread; the one the user picks is stored in
        // this button's tag by showSelectForm.
        g_btn_QSDW = (Button) this.findViewById(R.id.txt_officeName);
        g_btn_QSDW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLoading("GetQSDW", "    获取权属单位中......  ");
            }
        });

        g_img_damage_jj = (ImageView) this.findViewById(R.id.img_damage_jj);
        g_img_damage_jj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flashes the view, records it as the target with slot "1", and opens the photo
                // picker with the current path under request code 1.
                setImageViewJB(g_img_damage_jj);
                g_img_damage = g_img_damage_jj;
                g_imgPath = "1";
                Intent intent = new Intent();
                intent.setClass(Input_Damage.this, Photo_PopupWindows.class);
                intent.putExtra("imagePath", g_strImagePath_jj);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
            }
        });

        g_img_damage_yj = (ImageView) this.findViewById(R.id.img_damage_yj);
        g_img_damage_yj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the other image view, but with slot "2" and request code 2.
                setImageViewJB(g_img_damage_yj);
                g_img_damage = g_img_damage_yj;
                g_imgPath = "2";
                Intent intent = new Intent();
                intent.setClass(Input_Damage.this, Photo_PopupWindows.class);
                intent.putExtra("imagePath", g_strImagePath_yj);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 2);
            }
        });

        g_btn_save = (ImageButton) this.findViewById(R.id.btn_save);
        g_btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The save image button runs the same validate-and-confirm flow as g_btn_sb.
                g_btn_sb.performClick();
            }
        });

        g_btn_save.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Swaps the pressed and released images; returning false lets the click listener
                // still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.save_02));

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.save_01));

                }
                return false;
            }
        });

        g_btn_submit = (TextView) this.findViewById(R.id.btn_submit1);
        g_btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing is sent unless checkedForm passes and the user confirms; both buttons
                // then start the same SubmitFrom thread.
                if (checkedForm()) {
                    new AlertDialog.Builder(Input_Damage.this).setTitle("数据提示信息").setMessage("确定【提交】该条数据？").setPositiveButton(
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading("SubmitFrom", "    提交数据中......  ");
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });

        g_btn_sb = (Button) this.findViewById(R.id.btn_bridgeinfo_title_state);
        g_btn_sb.setVisibility(View.VISIBLE);
        g_btn_sb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkedForm()) {
                    new AlertDialog.Builder(Input_Damage.this).setTitle("数据提示信息").setMessage("确定【上报】该条数据？").setPositiveButton(
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading("SubmitFrom", "    提交数据中......  ");
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });


        // Redraws the crosshair and coordinate labels whenever the map moves, animates or loads; a
        // finished move also clears app.g_forceMove.
        mMapListener = new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
                showLineTextToMap();
                app.g_forceMove = false;
            }

            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {
            }

            @Override
            public void onGetCurrentMap(Bitmap bitmap) {
            }

            @Override
            public void onMapAnimationFinish() {
                showLineTextToMap();
            }

            @Override
            public void onMapLoadFinish() {
                showLineTextToMap();
            }
        };
        final CheckBox chk3D = (CheckBox) findViewById(R.id.chk3D);
        chk3D.setChecked(true);
        // Switches between satellite ("3D") and plain ("2D") map, and changes the label color to
        // match.
        chk3D.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean bl_Checked) {
                if (bl_Checked) {
                    mMapView.setSatellite(true);
                    g_curMap = "3D";
                    chk3D.setTextColor(Color.WHITE);
                } else {
                    mMapView.setSatellite(false);
                    g_curMap = "2D";
                    chk3D.setTextColor(Color.BLACK);
                }
            }
        });
        mMapView.regMapViewListener(ProApplication.mBMapManager, mMapListener);
        mSearch = new MKSearch();
        mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {
            // A failed lookup clears LastPos. A successful one updates the road field only when
            // the address is non-empty and differs from the stored tag, so repeated identical
            // results do not rewrite the text.
            public void onGetAddrResult(MKAddrInfo res, int error) {
                if (error != 0) {
                    LastPos = "";
                } else {
                    if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
                        String strInfo = res.strAddr;
                        MessageManager.showMsg(Input_Damage.this, strInfo);
                        LastPos = strInfo;
                        if (!LastPos.equals("") && !LastPos.equals(g_txt_RoadName.getTag().toString())) {
                            g_txt_RoadName.setTag(LastPos);
                            g_txt_RoadName.setText(LastPos);
                        }
                    }
                }
            }

            public void onGetPoiResult(MKPoiResult res, int type, int error) {
            }

            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
            }

            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            }

            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
            }

            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
            }

            @Override
            public void onGetPoiDetailSearchResult(int arg0, int arg1) {
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
            }
        });
        // initGPSP must run before openGPS, because openGPS uses g_gps_positioning.
        initGPSP();
        openGPS();
    }

    /**
     * A DamageType of "0" hides the unit section and any other value hides the remarks section. A
     * missing extra makes equals throw on null.
     */
    public void getIntentParameter() {
        g_DamageType = this.getIntent().getExtras().getString("DamageType");
        g_layout_QSDW = (LinearLayout) this.findViewById(R.id.layout_officeName);
        g_layout_BZ = (LinearLayout) this.findViewById(R.id.layout_BZ);

        if (g_DamageType.equals("0")) {
            g_layout_QSDW.setVisibility(View.GONE);
        } else {
            g_layout_BZ.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the POST parameters from the form. FacType is "10" for DamageType "0" and "40"
     * otherwise. If anything throws, for example a null unit tag, it shows a message and returns
     * null.
     */
    private Map<String, String> getFormData() {
        Map<String, String> map = null;
        double tempLon = lastLon / 1E6;
        double tempLat = lastLat / 1E6;
        try {
            map = new HashMap<String, String>();
            // Binds PAID to this record's own ID on the first call; later calls keep that value.
            if (g_ID.equals("")) {
                g_ID = ls_ID;
            }
            map.put("ID", ls_ID);
            map.put("PAID", g_ID);
            map.put("BZ", g_txt_BZ.getText().toString());
            map.put("ROADINFO", g_txt_RoadName.getText().toString());
            map.put("CJR", ProApplication.getUserID());
            map.put("X", "" + tempLon);
            map.put("Y", "" + tempLat);
            if (g_DamageType.equals("0")) {
                map.put("FacType", "10");
            } else {
                map.put("FacType", "40");
            }
            map.put("SYSVERSION", (ProApplication.getInstance()).getVersionName());
            map.put("PIC1", strPhoto1);
            map.put("PIC2", strPhoto2);
            map.put("JGQSDW", g_btn_QSDW.getTag().toString());
            map.put("BHTYPE", g_DamageType);
            map.put("Action", "Damage_CJ");
            map.put("SubmitType", "0");

        } catch (Exception e) {
            Log.e("DLPP", "ERROR in getFormData:" + e.toString());
            MessageManager.showMsg(this, "数据发送失败!");
            map = null;
        }
        return map;
    }

    /**
     * Checks the rules in order and stops at the first failure, showing a message and opening the
     * matching picker. The order is: road resolved, unit chosen (only when DamageType is "1"), jj
     * photo, yj photo. Example: DamageType "0", a resolved road and both photos set returns true
     * with no unit chosen.
     */
    public boolean checkedForm() {
        boolean isTrue = false;
        if (g_txt_RoadName.getTag().toString().equals("")) {
            MessageManager.showMsg(this, "正在获取道路信息...");
        } else if (g_DamageType.equals("1") && g_btn_QSDW.getTag().toString().equals("")) {
            MessageManager.showMsg(this, "请选择权属单位！");
            g_btn_QSDW.performClick();
        } else if (g_strImagePath_jj.equals("")) {
            MessageManager.showMsg(this, "请添加近景采集照片！");
            g_img_damage_jj.performClick();
        } else if (g_strImagePath_yj.equals("")) {
            MessageManager.showMsg(this, "请添加远景采集照片！");
            g_img_damage_yj.performClick();
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * Codes 1 and 2 come back from the photo picker, and code 0 from the location settings screen.
     * A null intent, which the picker returns when nothing is chosen, and an empty "pic" path both
     * leave the state unchanged. Any exception shows a photo-load failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String ls_picPath;
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        ls_picPath = bundle.getString("pic");
                        if (!ls_picPath.equals("")) {
                            // Decodes the full image as RGB_565 with dithering, which uses half
                            // the memory of ARGB_8888, then shows it in the view that was tapped.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(ls_picPath, options);
                            g_img_damage.setImageBitmap(bitmap);

                            if (g_imgPath.equals("1")) {
                                g_strImagePath_jj = ls_picPath;
                            } else {
                                g_strImagePath_yj = ls_picPath;
                            }
                        }
                    }
                    break;

                case 2:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        ls_picPath = bundle.getString("pic");
                        if (!ls_picPath.equals("")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(ls_picPath, options);
                            g_img_damage.setImageBitmap(bitmap);
                            g_strImagePath_yj = ls_picPath;
                            if (g_imgPath.equals("1")) {
                                g_strImagePath_jj = ls_picPath;
                            } else {
                                g_strImagePath_yj = ls_picPath;
                            }
                        }
                    }
                    break;

                // On return from settings, GPS state is checked again; if GPS is still off, the
                // settings screen opens again, so the user stays in this loop until GPS is
                // enabled.
                case 0:
                    if (!this.g_gps_positioning.getGPSState()) {
                        Toast.makeText(this, "请开启GPS导航...", 1000).show();
                        openGPSParameterSettings();
                    } else {
                        g_gps_positioning.StartGPSPositioning();
                        Toast.makeText(this, "打开GPS...", 1000).show();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("dllp", "ERROR in onActivityResult:" + e.toString());
            MessageManager.showMsg(this, "加载照片失败!");
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts a worker for MenuType. The handler is
     * created here on the UI thread. Code 3 exits with Refresh "true", 4 opens the unit list, and
     * 99, 100 and 101 show errors. Every code closes the dialog.
     */
    public void showLoading(String MenuType, String _strTitleInfo) {
        dialog = ProgressDialog.show(this, "    请稍等...", _strTitleInfo, true, false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        dialog.cancel();
                        break;
                    case 2:
                        dialog.cancel();
                        break;

                    case 3:
                        dialog.cancel();
                        MessageManager.showMsg(Input_Damage.this, "拍拍成功！");
                        ExitInputDamage("true");
                        break;
                    case 4:
                        dialog.cancel();
                        showSelectForm();
                        break;
                    case 99:
                        MessageManager.showMsg(Input_Damage.this, "不存在线程类型！");
                        dialog.cancel();
                        break;
                    case 100:
                        MessageManager.showMsg(Input_Damage.this, "数据更新失败，请确保网络正常！");
                        dialog.cancel();
                        break;
                    case 101:
                        MessageManager.showMsg(Input_Damage.this, "图片上报失败！");
                        dialog.cancel();
                        break;
                }
            }
        };
        new Thread(new Threading(MenuType) {}).start();
    }

    /**
     * Copies NAME and VALUE into parallel arrays with matching indexes. An empty result leaves the
     * previous arrays in place, and a parse error can leave them partly filled.
     */
    public void getListData() {
        JSONObject jso = new JSONObject();
        try {
            if (g_jsonArray.length() > 0) {
                g_Obj_Name = new String[g_jsonArray.length()];
                g_Obj_Value = new String[g_jsonArray.length()];
                for (int i = 0; i < g_jsonArray.length(); i++) {
                    jso = g_jsonArray.getJSONObject(i);
                    g_Obj_Name[i] = jso.getString("NAME");
                    g_Obj_Value[i] = jso.getString("VALUE");
                }
            }
        } catch (Exception ex) {
            Log.e("dlpp", "ERROR in getListData:" + ex.toString());
            MessageManager.showMsg(this, "数据加载失败!" + ex.toString());
        }
    }

    /**
     * Picking an entry puts its name on the button and its VALUE in the button's tag. That tag is
     * what checkedForm tests and what getFormData sends as JGQSDW.
     */
    public void showSelectForm() {
        getListData();
        if (g_Obj_Name != null && g_Obj_Name.length > 0) {
            new AlertDialog.Builder(this).setTitle("请选择权属单位").setItems(g_Obj_Name, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    MessageManager.showMsg(Input_Damage.this, g_Obj_Name[arg1]);
                    g_btn_QSDW.setText(g_Obj_Name[arg1]);
                    g_btn_QSDW.setTag(g_Obj_Value[arg1]);
                }
            }).show();
        } else {
            MessageManager.showMsg(this, "未找到权属单位信息");
        }

    }

    /**
     * Fades the view from 20% to full opacity over 600 ms as tap feedback.
     */
    public static void setImageViewJB(ImageView _ImageView) {
        AlphaAnimation AA = new AlphaAnimation(0.2f, 1.0f);
        AA.setDuration(600);
        _ImageView.startAnimation(AA);
    }

    /**
     * Runs off the UI thread and dispatches on the menu-type string. It touches no views and
     * reports back only by posting a code to handler.
     */
    class Threading implements Runnable {
        public String lMenuType;

        public Threading(String _MenuType) {
            lMenuType = _MenuType;
        }

        @Override
        public void run() {
            String ls_MenuType = lMenuType;
            // Encodes both photos before getFormData reads strPhoto1 and strPhoto2, then POSTs the
            // map. It posts 3 on success and 101 on failure.
            if (ls_MenuType.equals("SubmitFrom")) {
                strPhoto1 = Input_Damage.getStringPicture(g_strImagePath_jj);
                System.out.println("strPhoto1:===" + strPhoto1.length());
                Log.w("dlpp", "strPhoto1:===" + strPhoto1.length());
                strPhoto2 = Input_Damage.getStringPicture(g_strImagePath_yj);
                System.out.println("strPhoto2:===" + strPhoto2.length());
                Log.w("dlpp", "strPhoto2:===" + strPhoto2.length());
                g_map = getFormData();
                SubmitService submitService = new SubmitService();
                String ls_url = "http://203.0.113.10:8080//dlppserver/MainProcessForm";
                boolean lb_True = submitService.sendHttpClientPOSTRequest(ls_url, g_map);
                if (lb_True) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(101);
                }

            } else if (ls_MenuType.equals("GetQSDW")) {
                // Fetches the unit list. It posts 4 when the service reports success, after
                // storing the array, and 100 otherwise.
                String ls_params = "action=getJGOfficeList";
                ServiceInteractions si1 = new ServiceInteractions(ls_params);
                if (si1.getSuccess()) {
                    g_jsonArray = si1.getJsonArray();
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                handler.sendEmptyMessage(99);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, stopping when read returns -1, and
     * returns it Base64-encoded. Any exception, such as an empty or missing path, is printed and
     * returns "".
     */
    public static String getStringPicture(String _strFilePath) {
        try {
            FileInputStream fis = new FileInputStream(_strFilePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) >= 0) {
                baos.write(buffer, 0, count);
            }
            String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
            String ls_uploadBuffer = uploadBuffer;
            fis.close();
            return ls_uploadBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Draws a red crosshair through the middle of a bitmap the size of the map and sets it as the
     * layout's background. The center latitude is drawn in yellow to the right just above the
     * horizontal line, and the longitude near the top beside the vertical line. Example: a
     * 720x1080 map gets lines at y=540 and x=360, the latitude at (604, 535) and the longitude at
     * (365, 24).
     */
    public void showLineTextToMap() {
        LinearLayout mainlayout = (LinearLayout) this.findViewById(R.id.inputlayout);
        Paint paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(Color.RED);
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();

        Log.e("dlpp", "width=" + width + ",height=" + height + ",top:" + mainlayout.getTop() +
                "mMapView.getWidth():" + mMapView.getWidth() + ",height:" + mMapView.getHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawLine(0, height / 2, width, height / 2, paint);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(23);
        paint.setColor(Color.YELLOW);
        mMapView.refresh();
        GeoPoint centerPoint = mMapView.getMapCenter();
        String ls_lat = String.valueOf(centerPoint.getLatitudeE6() / 1.0E6);
        String ls_lon = String.valueOf(centerPoint.getLongitudeE6() / 1.0E6);
        canvas.drawText(ls_lat, 0, ls_lat.length(), width - 116, height / 2 - 5, paint);
        canvas.drawText(ls_lon, 0, ls_lon.length(), width / 2 + 5, 24, paint);
        Drawable drawable = new BitmapDrawable(bitmap);

        mainlayout.setBackgroundDrawable(drawable);
    }

    /**
     * The timer stops before the map pauses, so no poll reads the center of a paused map.
     */
    @Override
    protected void onPause() {
        stopTimer();
        mMapView.onPause();
        super.onPause();
    }

    /**
     * The map resumes before polling restarts.
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        startTimer();
        super.onResume();
    }

    @Override
    protected void onStop() {
        stopTimer();
        super.onStop();
    }

    /**
     * Clears overlays, stops polling and the location client, then destroys the map view last,
     * after nothing else can use it.
     */
    @Override
    protected void onDestroy() {
        mMapView.getOverlays().clear();
        Log.i("xccj", "onDestroy is running");
        stopTimer();
        if (mLocClient != null) {
            mLocClient.stop();
            Log.i("dllp", "mLocClient is stopping");
        }
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A cancelled Timer cannot be reused, which is why stopTimer nulls both fields and this method
     * rebuilds them. Ticks go to the local handler created here on the UI thread, not to the
     * handler field, so showCurPos runs on the UI thread. The first tick comes after 1000 ms, then
     * one every 500 ms.
     */
    private void startTimer() {
        if (gtimer == null) {
            gtimer = new Timer();
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showCurPos();
            }
        };
        if (gtask == null) {
            gtask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (gtimer != null && gtask != null) {
            gtimer.schedule(gtask, 1000, 500);
        }
    }

    private void stopTimer() {
        if (gtimer != null) {
            gtimer.cancel();
            gtimer = null;
        }
        if (gtask != null) {
            gtask.cancel();
            gtask = null;
        }
    }

    /**
     * Geocodes the map center once it has held still for more than a second. Trace: on a tick
     * where the center changes, it is stored and both flags are set. On the next tick with the
     * same center, lastTime is set to now. Once a later tick with that same center finds more than
     * 1000 ms since lastTime (about three ticks later), reverseGeocode fires and needSearch is
     * cleared. Only a new center starts the cycle again.
     */
    public void showCurPos() {
        GeoPoint centerPoint = mMapView.getMapCenter();
        int li_curLat = centerPoint.getLatitudeE6();
        int li_curLon = centerPoint.getLongitudeE6();
        long long_curTime = new Date().getTime();
        if (mSearch != null) {
            if (needCalTime && li_curLat == lastLat && li_curLon == lastLon) {
                lastTime = long_curTime;
                needSearch = true;
                needCalTime = false;
            }
            if (needSearch && li_curLat == lastLat && li_curLon == lastLon && long_curTime - lastTime > 1000) {
                Log.i("dlpp", "开始重算位置...");
                mSearch.reverseGeocode(centerPoint);
                needSearch = false;
                needCalTime = false;
            }
            if (li_curLat != lastLat || li_curLon != lastLon) {
                needCalTime = true;
                needSearch = true;

                lastLat = li_curLat;
                lastLon = li_curLon;
            }
        }
    }

    /**
     * The back key closes GPS positioning and returns Refresh "false".
     */
    @Override
    public void onBackPressed() {
        g_gps_positioning.CloseGPSPositioning();
        Intent intent = new Intent();
        intent.putExtra("Refresh", "false");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * _IsTrue is passed through as the "Refresh" extra; a successful submit passes "true".
     */
    public void ExitInputDamage(String _IsTrue) {
        g_gps_positioning.CloseGPSPositioning();
        Intent intent = new Intent();
        intent.putExtra("Refresh", _IsTrue);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * If GPS is off, a toast is shown and the settings screen opens; otherwise positioning starts
     * right away.
     */
    public void openGPS() {
        if (!g_gps_positioning.getGPSState()) {
            Toast.makeText(this, "请开启GPS导航...", 1000).show();
            openGPSParameterSettings();
        } else {
            g_gps_positioning.StartGPSPositioning();
        }
    }

    public void initGPSP() {
        g_locationmanager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        g_gps_positioning = new GPSPositioning(g_locationmanager);
    }

    /**
     * Request code 0 routes the return from this screen to the GPS branch of onActivityResult.
     */
    public void openGPSParameterSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Each fix updates the shared locData, with accuracy fixed at 100 and heading from the fix,
     * then refreshes the map. The map animates to the fix when any of the three move flags is set,
     * and isFirstLoc is cleared after every fix. Example: latitude 39.9 is animated to as 39900000
     * microdegrees.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            locData.accuracy = (float) 100.0;
            locData.direction = location.getDerect();
            myLocationOverlay.setData(locData);
            try {
                if (mMapView != null)
                    mMapView.refresh();
            } catch (NullPointerException ex) {
                Log.e("xccj", "mMapView.getOverlays (Unknown Source)");
            }
            if (isRequest || isFirstLoc || app.g_forceMove) {

                mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
                isRequest = false;
                app.g_forceMove = false;
            }
            isFirstLoc = false;
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * The only change from the standard location overlay is that dispatchTap returns true and does
     * nothing else.
     */
    public class locationOverlay extends MyLocationOverlay {

        public locationOverlay(MapView mapView) {
            super(mapView);
        }

        @Override
        protected boolean dispatchTap() {
            return true;
        }
    }
}
