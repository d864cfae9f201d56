/*
 * Shows car-wash stations as markers on a map centred on the device, and hands most further
 * actions to MainActivity. To do that it writes a page type and a page path into the MapDataSingle
 * instance before starting MainActivity. The first location callback loads the open and
 * opening-soon stations, and each record becomes a marker whose icon follows its status. Tapping a
 * marker highlights it, fills the station panel, fetches description and video data and requests a
 * driving route from the last fix. Each onResume re-checks the login by device ID, which loads the
 * last order (polled every 2 s while its status is 26 to 39), reminders and the year-card banner.
 * onCreate also starts a version check that can open an update dialog.
 */
package com.valsatia.washcar.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.valsatia.washcar.android.model.MapDataSingle;
import com.valsatia.washcar.android.okhttp.OkHttpUtils;
import com.valsatia.washcar.android.okhttp.callback.StringCallback;
import com.valsatia.washcar.android.permission.Permission;
import com.valsatia.washcar.android.permission.ZbPermission;
import com.valsatia.washcar.android.permission.ZbPermissionUtils;
import com.valsatia.washcar.android.utils.AppManager;
import com.valsatia.washcar.android.utils.AppUtil;
import com.valsatia.washcar.android.utils.DebugUtil;
import com.valsatia.washcar.android.utils.DownloadAppUtils;
import com.valsatia.washcar.android.utils.JsonToMap;
import com.valsatia.washcar.android.utils.UpdateAppReceiver;
import com.valsatia.washcar.android.view.DrivingRouteOverlay;
import com.valsatia.washcar.android.view.FactoryOrderView;
import com.valsatia.washcar.android.view.FactoryVideoView;
import com.valsatia.washcar.android.view.FactoryView;
import com.thomas.scan.ZbarCaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * One object receives the map, location, marker, panel, click and route-search callbacks, so all
 * of them read and write the same fields below. Because the map and the location client call back
 * into this instance, these fields are the only state shared between the callbacks.
 */
public class MapNavActivity extends Activity implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener,FactoryView.FactoryCallBackListener,
        FactoryVideoView.VideoCallBackListener,View.OnClickListener,RouteSearch.OnRouteSearchListener {

    private static final String TAG = "MapNavActivity";

    /**
     * Taken from mapView once in initMapView. Every marker, camera move and route overlay goes
     * through it, so it must be set before any location or network callback draws.
     */
    private AMap aMap;

    private MapView mapView;

    /**
     * The marker drawn with the highlighted _1 icon. jumpPoint gives it its plain icon back before
     * highlighting the next marker. addMarkersToMap sets it to the marker whose f_id equals its
     * factoryId argument.
     */
    Marker currentMarker;

    //更新App
    private Dialog updateDialog;

    /**
     * Registered at most once, by registerUpdateReceiver when the update dialog first shows.
     * onDestroy unregisters it only when it is non-null.
     */
    UpdateAppReceiver receiver;

    /**
     * Set only when findAppVersion finds a newer version. The update button downloads from it only
     * when it is non-empty.
     */
    private String download_url;

    //扫码进来页面的参数
    private static final int SCANNING_REQUEST_CODE = 1000;

    //布局
    private FactoryOrderView mOrderView;
    private FactoryView mFactoryView;
    private FactoryVideoView mVideoView;
    /**
     * Year-card banner overlay. It is shown by tempShowActive, or by the first login check when
     * that check fails; tapping it or its cancel button hides it.
     */
    private RelativeLayout rl_yearcard_page;
    private LinearLayout ll_yearcard_cancel_btn;

    /**
     * Turned true by the first location callback, so the first station lists load only once. Later
     * fixes only move the location marker.
     */
    Boolean firstLoaded = false;
    /**
     * Holds the result of the last login check. While it is false, the account, question and
     * reminder actions open the login page instead. The false-to-true change is also what triggers
     * findOpenRemind and tempShowActive, so they run once per activity.
     */
    Boolean firstLogined = false;
    /**
     * Stays true until the first getUserLogin response arrives. A failed check on that first
     * response shows the year-card banner; a network error leaves the flag set.
     */
    Boolean firstOpened = true;

    private Context mContext;

    /**
     * Station markers keyed by their f_id text, filled by addMarkersToMap. A refresh uses it to
     * swap each marker's data, and showedNaviWithFactoryId uses it to jump to a station by id; a
     * repeated id keeps only the last marker.
     */
    private Map<String,Object> markerMap = new HashMap<String,Object>();
    /**
     * Parsed description text keyed by factory id. Once a station's response has been parsed and
     * stored, later taps reuse it without a request; failed requests store nothing and are tried
     * again.
     */
    private Map<String,Object> factoryDescMap = new HashMap<String,Object>();
    /**
     * Latest video record per factory id, written by getFactoryVideoWithId.
     */
    private Map<String,Object> factoryVideoMap = new HashMap<String,Object>();
    /**
     * Id of the last order whose status was 26 to 39. The order panel link and the status poll
     * both read it.
     */
    private String orderId;

    /**
     * Banner status saved by tempShowActive. The banner's click handler maps 1 to card id 71, 72
     * to 72 and any other value to 73.
     */
    int yearCardType;

    /**
     * Set when the station panel asks to jump to another station. The next route result zooms to
     * fit the route and then clears the flag.
     */
    boolean isJumped; //是否是从普通列表中跳转过来的
    //路线
    DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Created in initMapView with this activity as its listener, so every driving route result
     * arrives in onDriveRouteSearched.
     */
    RouteSearch mRouteSearch;

    /**
     * mapView.onCreate must run before initMapView calls getMap. mContext is set before any
     * request whose callback reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basicmap_activity);

        AppManager.getAppManager().addActivity(this);

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。


        mContext = this;

        initView();
        initMapView();
        initPermission();
        findAppVersion();

    }

    /**
     * Looks up the panels, the bottom buttons and the banner, and sends every click to onClick,
     * which dispatches on view id.
     */
    private void initView(){

        mFactoryView = findViewById(R.id.factory_view);
        mFactoryView.setCallBackListener(this);

        mVideoView = findViewById(R.id.factory_video_view);
        mVideoView.setCallBackListener(this);

        mOrderView = findViewById(R.id.order_view);
        mOrderView.setOnClickListener(this);


        LinearLayout ll_myaccount = findViewById(R.id.ll_myaccount);
        ll_myaccount.setOnClickListener(this);

        LinearLayout ll_mycenter = findViewById(R.id.ll_mycenter);
        ll_mycenter.setOnClickListener(this);

        LinearLayout ll_scan = findViewById(R.id.ll_scan);
        ll_scan.setOnClickListener(this);

        LinearLayout ll_location = findViewById(R.id.ll_location);
        ll_location.setOnClickListener(this);

        LinearLayout ll_instroduce = findViewById(R.id.ll_instroduce);
        ll_instroduce.setOnClickListener(this);

        LinearLayout ll_netcar = findViewById(R.id.ll_netcar);
        ll_netcar.setOnClickListener(this);

        LinearLayout ll_question = findViewById(R.id.ll_question);
        ll_question.setOnClickListener(this);

        RelativeLayout ll_video_cancel = findViewById(R.id.ll_video_cancel);
        ll_video_cancel.setOnClickListener(this);

        rl_yearcard_page = findViewById(R.id.rl_yearcard_page);
        rl_yearcard_page.setOnClickListener(this);

        ll_yearcard_cancel_btn = findViewById(R.id.ll_yearcard_cancel_btn);
        ll_yearcard_cancel_btn.setOnClickListener(this);



        // Raised above its sibling views so the banner covers the map and the panels when visible.
        rl_yearcard_page.bringToFront();

    }



    /**
     * Takes the map only once, then opens the camera on a fixed point at zoom 12. The first
     * successful fix moves the camera to the device at zoom 14.
     */
    private void initMapView(){
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        LatLng p = new LatLng(30.22, 120.20);

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 12));

        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 设置一页面监听
     */
    private void setUpMap() {
        // With this activity as the location source, enabling the location layer below makes the
        // map call activate, which starts the location client.
        aMap.setLocationSource(this);// 设置定位监听

        UiSettings uiSettings = aMap.getUiSettings();

        // The built-in location button is off; the ll_location button recentres on the last stored
        // fix instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);  //旋转
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);


        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 显示订单视图
     */
    private void showedOrderView() {
        mOrderView.setVisibility(View.VISIBLE);
    }

    private void hiddenOrderView() {
        mOrderView.setVisibility(View.GONE);
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        // Runs the login check on every resume, so coming back from a MainActivity page updates
        // firstLogined and shows the order panel again when an order is still running.
        super.onResume();
        mapView.onResume();

        // The video panel's player may not exist yet, so it is resumed only when present; onPause
        // and onDestroy guard it the same way.
        if(mVideoView!= null && mVideoView.player != null){
            mVideoView.player.onResume();
        }
        getUserLogin();
    }

    @Override
    protected void onRestart() {

        // Type 1 only replaces the data object on markers already in markerMap and adds no
        // markers. Icons keep their old look until a tap redraws them from the new data.
        super.onRestart();

        getOpenStoresWithType(1);   //刷新
        getOpenSoonStoresWithType(1);   //刷新

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

        if(mVideoView!= null && mVideoView.player != null){
            mVideoView.player.onPause();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Releases the map, the player, the download receiver and the order-poll timer. Cancelling
        // the timer drops any status request still waiting to run.
        super.onDestroy();
        mapView.onDestroy();

        if(mVideoView!= null && mVideoView.player != null){
            mVideoView.player.onDestroy();
        }

        if(mOrderView!=null){
            hiddenOrderView();
        }

        if(receiver!=null){
            unregisterReceiver(receiver);
        }

        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

    }



    @Override
    protected void onStop() {
        // The order panel is hidden on every stop. getUserLogin on the next resume shows it again
        // if the last order is still in the 26 to 39 status range.
        super.onStop();
        if(mOrderView!=null){
            hiddenOrderView();
        }

    }

    /**
     * Last successful fix; it is null until the first one. The station list sends lat and lng, and
     * picks a nearby station, only once this is set.
     */
    private LatLng mLatLng;
    /**
     * Device marker, created on the first successful fix and moved afterwards. onMarkerClick
     * ignores taps on a marker at exactly its position.
     */
    private Marker locationMarker;


    /**
     * Called by the location client about every 5 s. A fix with error code 0 updates mLatLng. The
     * first fix creates the marker and zooms to it; later fixes only move the marker, so the
     * camera stays where the user left it.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {      //定位回调
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {


                mLatLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());

                if(locationMarker == null){
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
                    markerOption.anchor(0.5f,0.5f);
                    markerOption.position(mLatLng);



                    locationMarker = aMap.addMarker(markerOption);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
                }else{
                    startChangeLocation(mLatLng);
                }



            } else {
                // A failed fix is only logged, and mLatLng keeps its previous value.
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }

        // Runs on the very first callback whether or not it carried a fix. If that first callback
        // failed, the station list goes out without lat and lng, and no nearby station is picked.
        if(firstLoaded == false){
            firstLoaded = true;

            getOpenStoresWithType(0);
            getOpenSoonStoresWithType(0);
        }
    }



    /**
     * Returns true in every case, so the tap is treated as handled here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {   //覆盖物点击
        if (marker != null) {
            if (locationMarker != null) {
                LatLng curLatlng = locationMarker.getPosition();
                LatLng latLng = marker.getPosition();
                // A tap on the device marker, or on any marker at the same position, does nothing.
                // So does any tap while the device marker has no position.
                if (curLatlng == null || curLatlng.equals(latLng)) {
                    return true;
                }
            }

            mFactoryView.setVisibility(View.VISIBLE);

            // Switches from the video panel back to the station panel, stopping the video first,
            // so the chosen station's details are shown.
            if(mVideoView.getVisibility() != View.GONE){
                mVideoView.hiddenFactoryVideo();
                mVideoView.setVisibility(View.GONE);
            }

            jumpPoint(marker);
        }
        return true;
    }

    /**
     * Sets the position only when it differs from the current one. Nothing happens before the
     * device marker exists.
     */
    private void startChangeLocation(LatLng latLng) {
        if (locationMarker != null) {
            LatLng curLatlng = locationMarker.getPosition();
            if (curLatlng == null || !curLatlng.equals(latLng)) {
                locationMarker.setPosition(latLng);
            }
        }

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this); // 设置定位回调监听
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置为高精度定位模式
            // 5000 ms between fixes; each one passes through onLocationChanged.
            mLocationOption.setInterval(5000);
            mlocationClient.setLocationOption(mLocationOption); // 设置定位参数
            mlocationClient.startLocation(); // 启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Set by activate and cleared by deactivate. onLocationChanged ignores fixes while it is null,
     * apart from the first-load step.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Adds one marker per record and stores the record as the marker's object, so taps and
     * refreshes can read it back. With f_status 0, the icon is m5 when f_work_status is 3 or more,
     * or when getHomeTip of f_work_info is non-empty; otherwise it is m1. Any other f_status gives
     * m2. The station whose f_id equals a non-zero factoryId gets the _1 variant of the same
     * choice. For example, status 0, work status 1 and an empty tip give m1, or m1_1 for the
     * chosen station.
     */
    private void addMarkersToMap(List<Map<String,Object>> data,int factoryId) {


        for (int i = 0 ; i < data.size() ; i++ ) {

            Map<String, Object> map = data.get(i);
            float f_lat = AppUtil.getMapKeyFloat(map, "f_lat");
            float f_lng = AppUtil.getMapKeyFloat(map, "f_lng");

            int markerFactoryId = AppUtil.getMapKeyInteger(map, "f_id");
            int status = AppUtil.getMapKeyInteger(map, "f_status");
            int workStatus = AppUtil.getMapKeyInteger(map, "f_work_status");
            String workInfo = AppUtil.getJsonMapKey(map,"f_work_info");
            String name = AppUtil.getMapKey(map,"f_name");

            LatLng latlng = new LatLng(f_lat, f_lng);

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng);

            // A factoryId of 0 means no station was chosen, so no record takes the _1 icon then.
            if(factoryId == markerFactoryId && factoryId != 0){
                if(status == 0){
                    //调整图标
                    if (workStatus >= 3) {          //休息中
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5_1));
                    } else {
                        String homeTip = AppUtil.getHomeTip(workInfo);
                        if(!"".equals(homeTip)){
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5_1));
                        }else {
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m1_1));
                        }
                    }
                }else{
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m2_1));
                }
            }else{
                if(status == 0){

                    if (workStatus >= 3) {          //休息中
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5));
                    } else {

                        if(name.equals("聚光中心站")){
                            Log.i("1",name);
                        }

                        String homeTip = AppUtil.getHomeTip(workInfo);
                        if(!"".equals(homeTip)){
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5));
                        }else {
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m1));
                        }
                    }

                }else{
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m2));
                }
            }



            Marker marker = aMap.addMarker(markerOption);
            if(marker!=null){
                marker.setObject(map);
            }

            // Records without an f_id are drawn but cannot be found later. A repeated id replaces
            // the earlier entry in markerMap.
            String factoryIdKey = AppUtil.getMapKey(map, "f_id");

            if(!"".equals(factoryIdKey)){
                if(marker!=null){
                    markerMap.put(factoryIdKey,marker);
                }
            }

            // Only a matching id reassigns currentMarker; other records leave it as it was.
            if(factoryId == markerFactoryId){
                currentMarker=marker;
            }



        }
    }

    /**
     * Moves the highlight. The previous currentMarker gets its plain icon back, using the rules of
     * addMarkersToMap, and the tapped marker gets its _1 icon. The tapped station's record then
     * fills the panel, its description and video are requested, and a driving route is asked for
     * once a real fix exists. Each icon change reads the marker's options, sets the icon and
     * writes the options back.
     */
    private void jumpPoint(Marker marker){

        // If the tapped marker is already currentMarker, it is first reset and then highlighted
        // again in the same call.
        if(currentMarker != null){
            Map<String,Object> currentMap = (Map<String, Object>)currentMarker.getObject();
            MarkerOptions currentMarkerOption = currentMarker.getOptions();

            int status = AppUtil.getMapKeyInteger(currentMap, "f_status");
            int workStatus = AppUtil.getMapKeyInteger(currentMap, "f_work_status");
            String workInfo = AppUtil.getJsonMapKey(currentMap,"f_work_info");

            if(status == 0){
                if (workStatus >= 3) {          //休息中
                    currentMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5));
                } else {
                    String homeTip = AppUtil.getHomeTip(workInfo);
                    if(!"".equals(homeTip)){
                        currentMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5));
                    } else {
                        currentMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m1));
                    }
                }
            }else{
                currentMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m2));
            }

            currentMarker.setMarkerOptions(currentMarkerOption);
        }

        Map<String,Object> map = (Map<String, Object>)marker.getObject();


        int status = AppUtil.getMapKeyInteger(map, "f_status");
        int workStatus = AppUtil.getMapKeyInteger(map, "f_work_status");
        String workInfo = AppUtil.getJsonMapKey(map,"f_work_info");
        MarkerOptions markerOption = marker.getOptions();

        if(status == 0){
            if (workStatus >= 3) {          //休息中
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5_1));
            } else {
                String homeTip = AppUtil.getHomeTip(workInfo);
                if(!"".equals(homeTip)){
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m5_1));
                }else{
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m1_1));
                }

            }
        }else{
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.m2_1));
        }

        marker.setMarkerOptions(markerOption);

        // currentMarker must be updated after the two icon changes above, or the next call would
        // reset the wrong marker.
        mFactoryView.setFactoryData(map);

        currentMarker = marker;

        String factoryId = AppUtil.getMapKey(map, "f_id");

        getFactoryDescWithId(factoryId);
        getFactoryVideoWithId(factoryId,0);

        // A route needs a fix. A stored position with latitude or longitude of exactly 0 counts as
        // no fix, and no route is requested.
        if(mLatLng != null && mLatLng.latitude != 0 && mLatLng.longitude != 0) {


            float endLat = AppUtil.getMapKeyFloat(map, "f_lat");
            float endLng = AppUtil.getMapKeyFloat(map, "f_lng");
            LatLonPoint mStartPoint = new LatLonPoint(mLatLng.latitude,mLatLng.longitude);
            LatLonPoint mEndPoint = new LatLonPoint(endLat,endLng);
            searchRouteResult(mStartPoint,mEndPoint);

        }

    }

    /**
     * Handles the three station-panel actions. Navigation opens the navigation page for the id in
     * MainActivity. Video swaps to the video panel with the station and description data the panel
     * already holds. Other jumps to that station's marker and sets isJumped, so the route result
     * zooms to fit.
     */
    @Override
    public void showedNaviWithFactoryId(String factoryId, int type) {

        if(type == FactoryView.Factory_Type_Nav){
            reloadVideoView();
            MapDataSingle single = MapDataSingle.getInstance();
            single.setPageType("mapScan");
            single.setPageData("./introduce/factory-navigation.html?factoryId="+factoryId);
            Intent intent = new Intent(mContext,MainActivity.class);
            startActivity(intent);
        }else if(type == FactoryView.Factory_Type_Video){

            mFactoryView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);

            Map<String,Object> data_map = mFactoryView.getFactoryData();
            Map<String,Object> data_desc_map = mFactoryView.getFactoryDescData();

            mVideoView.setFactoryData(data_map);
            mVideoView.setFactoryDescData(data_desc_map);


        }else if(type == FactoryView.Factory_Type_Other){

            // Ids that are not in markerMap are ignored.
            if(markerMap.get(factoryId) != null){
                Marker marker = (Marker)markerMap.get(factoryId);
                isJumped = true;
                jumpPoint(marker);
            }

        }

    }

    /**
     * Toggles the opening reminder for a station. Without a login it opens the login page with the
     * device's ANDROID_ID. With a login, isOpened true calls cancelRemind and false calls
     * addRemind; only a success response changes the panel's reminder list.
     */
    @Override
    public void showedOpenRemindedWithFactoryId(final String factoryId, Boolean isOpened) {

        if(firstLogined == false){
            reloadVideoView();
            String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            MapDataSingle single = MapDataSingle.getInstance();
            single.setPageType("mapScan");
            single.setPageData("./login/login.html?openid="+uuid);
            Intent intent = new Intent(mContext,MainActivity.class);
            startActivity(intent);
        }else{
            if(isOpened == true){
                StringBuffer sb = new StringBuffer();
                sb.append("https://backend.service.example/appservice/app/factoryRemind/cancelRemind");
                sb.append("?factoryId=");
                sb.append(factoryId);
                DebugUtil.debug(TAG,"  url   : " + sb.toString());
                OkHttpUtils
                        .get()
                        .url(sb.toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                DebugUtil.debug(" e : " + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                                Boolean isSucceed = AppUtil.getIsSucceed(map);
                                if(isSucceed){
                                    mFactoryView.removeOpenRemindWithFactoryId(factoryId);
                                }
                            }
                        });
            }else{
                StringBuffer sb = new StringBuffer();
                sb.append("https://backend.service.example/appservice/app/factoryRemind/addRemind");
                sb.append("?factoryId=");
                sb.append(factoryId);
                DebugUtil.debug(TAG,"  url   : " + sb.toString());
                OkHttpUtils
                        .get()
                        .url(sb.toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                DebugUtil.debug(" e : " + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response) {
                                Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                                Boolean isSucceed = AppUtil.getIsSucceed(map);
                                if(isSucceed){

                                    // Builds the new reminder entry the panel adds: the factory
                                    // id, with f_status and f_type both set to "1".
                                    Map<String ,Object> sMap = new HashMap<String ,Object>();
                                    sMap.put("f_factory_id",factoryId);
                                    sMap.put("f_status","1");
                                    sMap.put("f_type","1");


                                    mFactoryView.addOpenRemindData(sMap);
                                }

                            }
                        });
            }
        }

    }

    @Override
    public void showedVideoPlayWithUrl(String video_url,int type) {

    }

    /**
     * Called before leaving for another page. When the video panel is showing, it stops the video
     * and brings back the station panel; otherwise it does nothing.
     */
    private void reloadVideoView(){
        if(mVideoView!= null && mVideoView.getVisibility()  == View.VISIBLE){
            if(mFactoryView!=null){
                mFactoryView.setVisibility(View.VISIBLE);
                mVideoView.hiddenFactoryVideo();
                mVideoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pages in MainActivity are chosen by setting the MapDataSingle page type and page path before
     * startActivity, so both setters must run first. The two update-dialog buttons are also routed
     * here.
     */
    @Override
    public void onClick(View v) {

        MapDataSingle single = MapDataSingle.getInstance();
        switch (v.getId()){
            case R.id.ll_myaccount:
                reloadVideoView();
                // Without a login, the account button leads to the login page, passing the device
                // ANDROID_ID as openid.
                if(firstLogined == false){
                    String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    single.setPageType("mapScan");
                    single.setPageData("./login/login.html?openid="+uuid);
                    Intent intent = new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                }else{
                    single.setPageType("mapAccount");
                    single.setPageData("");
                    Intent intent = new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_mycenter:
                reloadVideoView();

                single.setPageType("mapMyCenter");
                single.setPageData("");
                Intent intent = new Intent(mContext,MainActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_scan:
                reloadVideoView();
                // addCameraPermission returns true when it had to ask for the camera permission.
                // The scanner therefore opens only when the permission is already granted, and the
                // user must tap again after granting it.
                if(!addCameraPermission()){
                    Intent open_intent = new Intent();
                    open_intent.setClass(this, ZbarCaptureActivity.class);
                    startActivityForResult(open_intent, SCANNING_REQUEST_CODE);
                }

                break;
            case R.id.ll_location:
                // Nothing happens before the first fix.
                if(mLatLng != null){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
                }
                break;
            case R.id.ll_instroduce:
                reloadVideoView();
                single.setPageType("mapScan");
                single.setPageData("./introduce/autowashIntroduce.html");
                Intent intent_2 = new Intent(mContext,MainActivity.class);
                startActivity(intent_2);
                break;
            case R.id.ll_netcar:
                reloadVideoView();
                single.setPageType("mapScan");
                single.setPageData("./active/act-netcar.html?source=app");
                Intent intent_3 = new Intent(mContext,MainActivity.class);
                startActivity(intent_3);
                break;
            case R.id.ll_question:
                reloadVideoView();
                if(firstLogined == false){
                    String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    single.setPageType("mapScan");
                    single.setPageData("./login/login.html?openid="+uuid);
                    Intent intent_4 = new Intent(mContext,MainActivity.class);
                    startActivity(intent_4);
                }else{
                    single.setPageType("mapQuestion");
                    single.setPageData("");
                    Intent intent_5 = new Intent(mContext,MainActivity.class);
                    startActivity(intent_5);
                }
                break;
            case R.id.ll_video_cancel:
                mVideoView.hiddenFactoryVideo();
                mVideoView.setVisibility(View.GONE);
                mFactoryView.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_yearcard_page:
                reloadVideoView();
                // The banner is hidden before leaving. It shows again only when a later check
                // makes it visible.
                rl_yearcard_page.setVisibility(View.GONE);

                single.setPageType("mapScan");

                if(yearCardType == 1){
                    single.setPageData("./mycenter/yearCard/buy-year-card.html?id=71");
                }else if(yearCardType == 72){
                    single.setPageData("./mycenter/yearCard/buy-year-card.html?id=72");
                }else{
                    single.setPageData("./mycenter/yearCard/buy-year-card.html?id=73");
                }
                Intent intent_11 = new Intent(mContext,MainActivity.class);
                startActivity(intent_11);


                break;
            case R.id.ll_yearcard_cancel_btn:
                rl_yearcard_page.setVisibility(View.GONE);
                break;
            case R.id.order_view:
                reloadVideoView();
                single.setPageType("mapScan");
                // orderId comes from findLastOrderByUserId, which shows this panel only after
                // setting it.
                single.setPageData("./autowash/autowashSuccess.html?orderId="+orderId);

                Intent intent_6 = new Intent(mContext,MainActivity.class);
                startActivity(intent_6);
                break;
            case R.id.tv_update_btn:            //升级
                hideUpdateDialog();
                // The dialog is dismissed first. A download starts only when the stored URL is
                // non-empty.
                if(download_url!=null && !"".equals(download_url)){
                    downFile(download_url);
                }
                break;
            case R.id.esc_btn:      //取消升级
                hideUpdateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Requests class-A stations, adding lat and lng once a fix exists. Both types pick the first
     * record with f_status 0, f_work_status below 3 and a non-zero f_distance, in response order,
     * and give it to the panel as the other station. Type 0 stops at that pick and draws all
     * markers with that station highlighted. Type 1 keeps scanning to swap the data on each
     * existing marker, and draws nothing.
     */
    private void  getOpenStoresWithType(final int type){

        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/factory/list");
        sb.append("?factoryClass=A");

        if(mLatLng != null){
            sb.append("&lat=");
            sb.append(mLatLng.latitude);
            sb.append("&lng=");
            sb.append(mLatLng.longitude);
        }

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {



                            List<Map<String,Object>> mapList = (List<Map<String,Object>>)map.get("data");


                            // Stays 0 when no record matches or no fix exists yet; then no marker
                            // is highlighted.
                            int factoryId = 0;
                            for(int i = 0 ; i < mapList.size() ; i++){
                                Map<String,Object> map_tmp = mapList.get(i);
                                int status = AppUtil.getMapKeyInteger(map_tmp, "f_status");
                                int workStatus = AppUtil.getMapKeyInteger(map_tmp, "f_work_status");

                                long f_distance = AppUtil.getMapKeyLong(map_tmp,"f_distance");

                                //判断
                                if(factoryId == 0 && mLatLng != null && status == 0 && workStatus < 3 && f_distance != 0){

                                    factoryId = AppUtil.getMapKeyInteger(map_tmp, "f_id");
                                    mFactoryView.setOtherFactoryData(map_tmp);

                                    // A refresh goes on, so the later markers take their new data too.
                                    if(type != 1){
                                        break;
                                    }
                                }

                                if(type == 1){
                                    //刷新状态
                                    String factoryIdKey = AppUtil.getMapKey(map_tmp, "f_id");

                                    if(!"".equals(factoryIdKey)){
                                        Marker marker = (Marker)markerMap.get(factoryIdKey);
                                        if(marker != null){
                                            marker.setObject(map_tmp);
                                        }
                                    }
                                }
                            }

                            // A refresh ends here, so the marker set stays as built by the first
                            // load.
                            if(type == 1){
                                return;
                            }

                            // An empty list adds no markers and leaves currentMarker unchanged.
                            if(mapList.size() > 0){
                                addMarkersToMap(mapList,factoryId);
                            }

                        }
                    }
                });
    }

    /**
     * Asks for class-A stations with the fixed status -1 and workStatus 20 filters, without a
     * position. Type 0 draws them with no highlight, and type 1 only swaps the data on existing
     * markers.
     */
    private void getOpenSoonStoresWithType(final int type){

        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/factory/queryFactoryByStatus");
        sb.append("?factoryClass=A&status=-1&workStatus=20");

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {
                            List<Map<String,Object>> mapList = (List<Map<String,Object>>)map.get("data");

                            if(mapList!= null && mapList.size() > 0){
                                if(type == 1){
                                    for(int i = 0 ; i< mapList.size() ; i++){
                                        Map<String,Object> map_tmp = mapList.get(i);
                                        //刷新状态
                                        String factoryIdKey = AppUtil.getMapKey(map_tmp, "f_id");

                                        if(!"".equals(factoryIdKey)){
                                            Marker marker = (Marker)markerMap.get(factoryIdKey);

                                            if(marker != null){
                                                marker.setObject(map_tmp);
                                            }
                                        }
                                    }
                                }else{
                                    addMarkersToMap(mapList,0);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Serves the description from factoryDescMap when cached; otherwise it fetches it. The fetch
     * keeps the part after the first '+' of f_desc_text1 and the part before the first '+' of
     * f_desc_text2. For example, 'A+B+C' gives 'B' for text1 and 'A' for text2. A text with no
     * '+', or only a trailing one such as 'A+', is dropped, because split leaves a single part.
     */
    private void getFactoryDescWithId(final String factoryId){

        if(factoryDescMap.get(factoryId ) != null){
            Map<String,Object> tmp_map = (Map<String, Object>) factoryDescMap.get(factoryId);
            mFactoryView.setFactoryDescData(tmp_map);
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append("https://backend.service.example/appservice/app/factoryDesc/queryById");
            sb.append("?factoryId=");
            sb.append(factoryId);

            DebugUtil.debug(TAG,"  url   : " + sb.toString());
            OkHttpUtils
                    .get()
                    .url(sb.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            DebugUtil.debug(" e : " + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                            Boolean isSucceed = AppUtil.getIsSucceed(map);
                            if (isSucceed) {

                                Map<String,Object> map_data = (Map<String,Object>)map.get("data");

                                if(map_data != null){

                                    Map<String,Object> factoryDesc_map = new HashMap<String,Object>();

                                    // If factoryDesc is not a map, the cast throws and the empty
                                    // map created above is kept.
                                    try{
                                        factoryDesc_map = (Map<String,Object>)map_data.get("factoryDesc");
                                    }catch (Exception e){

                                    }

                                    String f_factory_id = AppUtil.getMapKey(factoryDesc_map,"f_factory_id");
                                    if(!"".equals(f_factory_id)){

                                        Map<String,Object> tmp_map = new HashMap<String,Object>();
                                        String desc_text1 = AppUtil.getMapKey(factoryDesc_map,"f_desc_text1");
                                        String desc_text2 = AppUtil.getMapKey(factoryDesc_map,"f_desc_text2");

                                        if(desc_text1!=null && !"".equals(desc_text1)){
                                             String[] temp_1 = desc_text1.split("\\+");
                                             if(temp_1!=null && temp_1.length > 1){
                                                 String desc_1 = temp_1[1];
                                                 tmp_map.put("f_desc_text1",desc_1);
                                             }
                                        }

                                        if(desc_text2!=null && !"".equals(desc_text2)){
                                            String[] temp_2 = desc_text2.split("\\+");
                                            if(temp_2!=null && temp_2.length > 1){
                                                String desc_2 = temp_2[0];
                                                tmp_map.put("f_desc_text2",desc_2);
                                            }
                                        }

                                        tmp_map.put("f_factory_id",f_factory_id);

                                        mFactoryView.setFactoryDescData(tmp_map);
                                        // The cache key is the id the response carries, not the
                                        // requested one.
                                        factoryDescMap.put(f_factory_id,tmp_map);
                                    }

                                }
                            }

                        }
                    });
        }
    }

    /**
     * Only the first record of the response is used: it goes to the video panel with the caller's
     * type and to the station panel. An empty list or a non-success result clears the station
     * panel's video data with null. A network error leaves the previous data in place.
     */
    private void getFactoryVideoWithId(String factoryId,final int type){
        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/factoryStation/queryFactoryStation");
        sb.append("?factoryId=");
        sb.append(factoryId);
        sb.append("&type=A");

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {
                            List<Map<String,Object>> mapList = (List<Map<String,Object>>)map.get("data");

                            if(mapList!= null && mapList.size() > 0){
                                Map<String,Object> video_map = mapList.get(0);

                                String f_factory_id = AppUtil.getMapKey(video_map,"f_factory_id");

                                mVideoView.reloadVideoData(video_map,type);

                                mFactoryView.setFactoryVideoData(video_map);

                                factoryVideoMap.put(f_factory_id,video_map);
                            }else{
                                mFactoryView.setFactoryVideoData(null);

                            }
                        }else {
                            mFactoryView.setFactoryVideoData(null);

                        }
                    }
                });
    }

    /**
     * Looks up the user by ANDROID_ID. Every success loads the last order. Only the first success
     * also loads reminders and the banner status, because firstLogined is true afterwards. A
     * failure resets firstLogined, so actions needing a login send the user to the login page
     * again.
     */
    private void getUserLogin(){
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/auth/app/getInfoByUUID");
        sb.append("?UUID=");
        sb.append(uuid);

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {

                            String userId = AppUtil.getMapKey((Map<String, Object>) map.get("data"), "f_id");
                            findLastOrderByUserId(userId);
                            //查找是否已预约
                            if(firstLogined == false){
                                firstLogined = true;
                                findOpenRemind();

                                tempShowActive();

                            }

                        }else{

                            firstLogined = false;

                            if(firstOpened == true){

                               rl_yearcard_page.setVisibility(View.VISIBLE);

                            }


                        }

                        // Cleared after the first response of either kind, so later failed checks
                        // no longer show the banner. A network error does not clear it.
                        if(firstOpened == true){
                            firstOpened = false;
                        }
                    }
                });
    }

    /**
     * Asks for the user's last order with the fixed serviceId 2002 filter. A data value that is
     * null, or the text "null", means there is no order. An order whose status is 26 to 39 stores
     * its id, shows and fills the order panel, and starts the status poll. For example, status 30
     * shows the panel, while 25 or 40 does not.
     */
    private void findLastOrderByUserId(String user_id){
        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/order/findLastOrderByUserId");
        sb.append("?userId=");
        sb.append(user_id);
        sb.append("&serviceId=2002");

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {


                            Object value = map.get("data");
                            if(value != null && !value.toString().equals("null")){
                                Map<String,Object> map_data = (Map<String,Object>) map.get("data");
                                int orderStatus = AppUtil.getMapKeyInteger(map_data,"f_status");

                                if(orderStatus > 25 && orderStatus < 40){
                                    orderId = AppUtil.getMapKey(map_data,"f_order_id");
                                    showedOrderView();
                                    mOrderView.reloadOrderData(map_data);
                                    findStatusByOrderId();
                                }
                            }


                        }
                    }
                });
    }

    /**
     * Polls the status of orderId. Each success response refreshes the order panel. While the
     * status stays in 26 to 39, another request is scheduled 2000 ms later on the shared mTimer,
     * and a network error also retries after 2000 ms. The chain stops on a status outside that
     * range, on a non-success result, or when onDestroy cancels the timer.
     */
    private void findStatusByOrderId(){
        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/order/findStatusByOrderId");
        sb.append("?orderId=");
        sb.append(orderId);

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());

                        if(mTimer == null){
                            mTimer = new Timer();
                        }

                        mTimer.schedule(new TimerTask(){
                            @Override
                            public void run() {
                                findStatusByOrderId();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {

                            Map<String,Object> map_data = (Map<String,Object>) map.get("data");
                            int orderStatus = AppUtil.getMapKeyInteger(map_data,"f_status");

                            mOrderView.reloadOrderData(map_data);

                            if(orderStatus > 25 && orderStatus < 40){
                                if(mTimer == null){
                                    mTimer = new Timer();
                                }

                                mTimer.schedule(new TimerTask(){
                                    @Override
                                    public void run() {
                                        findStatusByOrderId();
                                    }
                                }, 2000);
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the panel's reminder list with the list the backend returns. It runs only on the
     * first successful login check.
     */
    private void findOpenRemind(){   //查找已预约的

        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/factoryRemind/findAllRemind");

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {


                            List<Map<String,Object>> mapList = (List<Map<String,Object>>)map.get("data");

                            mFactoryView.reloadOpenRemindData(mapList);

                        }
                    }
                });
    }

    /**
     * A returned status of 1 or more shows the banner and is kept as yearCardType for the banner's
     * target page. A status of 0 or less leaves the banner as it is.
     */
    private void tempShowActive(){

        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/app/activeBuy/findShowCardBannerStatus");

        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {

                            Map<String,Object> map_data = (Map<String,Object>)map.get("data");
                            int status = AppUtil.getMapKeyInteger(map_data,"status");

                            if(status >= 1){
                                yearCardType = status;
                                rl_yearcard_page.setVisibility(View.VISIBLE);
                            }



                        }
                    }
                });

    }


    /**
     * Accepts only scanner results that contain the fixed portal address. Introduce links open the
     * introduce page, and actAutowash links pass their code parameter on. Any other portal link
     * needs a non-empty factoryId parameter to open the station page. Everything else is only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    String result = data.getExtras().getString("result");        //返回的数据

                    String resultData = "";
                    Boolean success = false;
                    if(result.indexOf("https://portal.service.example/") != -1){
                        if(result.indexOf("/autowashIntroduce.html")!= -1){
                            success = true;
                            resultData = "./introduce/autowashIntroduce.html";
                        }else if(result.indexOf("/actAutowash.html")!= -1){    //洗车页面
                            success = true;

                            // For example, a link ending in 'actAutowash.html?code=X&b=1' yields
                            // 'X' here.
                            String code = getValueByName(result,"code");

                            resultData = "./autowash/actAutowash.html?code=" + code;

                        }  else{
                            String factoryId = getValueByName(result,"factoryId");

                            if(factoryId!= null && !"".equals(factoryId)){
                                success = true;
                                resultData = "./autowash/autowash.html?factoryId=" + factoryId;
                            }
                        }
                    }

                    if(success){
                        MapDataSingle single = MapDataSingle.getInstance();
                        single.setPageType("mapScan");
                        single.setPageData(resultData);
                        Intent intent = new Intent(mContext,MainActivity.class);
                        startActivity(intent);
                    }else{
                        DebugUtil.debug(TAG,"非法二维码，请扫描洗车机上二维码");
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the text after the first '?'. When there is none, indexOf gives -1 and substring(0)
     * keeps the whole string. The text is split on '&', and the first pair containing name
     * anywhere is returned with 'name=' removed; matching is by substring, not exact key. Returns
     * "" when no pair matches. For example, 'p?code=7&x=1' with 'code' gives '7'.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    //返回行车路线
    private Timer mTimer;
    /**
     * Removes the previous route overlay before asking for a new driving route with the default
     * strategy and no waypoints or avoid areas. The result arrives later in onDriveRouteSearched.
     */
    public void searchRouteResult(LatLonPoint mStartPoint , LatLonPoint mEndPoint) {
        //构造 DriveRouteQuery 类，传入起终点、计算路径策略和途经点信息
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DrivingDefault, null, null, "");
        if(drivingRouteOverlay!=null){
            drivingRouteOverlay.removeFromMap();
        }
        // 路径规划
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Code 1000 with at least one path draws the first path as a colour-coded overlay without node
     * icons. When isJumped is set, the view zooms to fit the route once and the flag is cleared.
     * On any other code, a set isJumped zooms to the previous overlay if one exists.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        //驾车路径规划回调

        if (errorCode == 1000) {

            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                final DrivePath drivePath = result.getPaths().get(0);
                drivingRouteOverlay = new DrivingRouteOverlay(mContext,
                        aMap, drivePath, result.getStartPos(),
                        result.getTargetPos(), null);

                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况

                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();

                if(isJumped){
                    isJumped = false;
                    drivingRouteOverlay.zoomToSpan();
                }

            }
        }else{
            if(isJumped){
                isJumped = false;
                if(drivingRouteOverlay != null){
                    drivingRouteOverlay.zoomToSpan();
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {


    }

    /**
     * Shows the update dialog only when the backend version compares higher than the installed
     * versionName. An equal or lower version does nothing.
     */
    public void findAppVersion(){
        StringBuffer sb = new StringBuffer();
        sb.append("https://backend.service.example/appservice/share/appVersion/findAppVersion");
        sb.append("?appType=10&deviceType=1");
        DebugUtil.debug(TAG,"  url   : " + sb.toString());
        OkHttpUtils
                .get()
                .url(sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Map<String,Object> map = (Map<String,Object>) JsonToMap.parseJsonString(response);
                        Boolean isSucceed = AppUtil.getIsSucceed(map);
                        if (isSucceed) {
                            Map<String,Object> map_data = (Map<String,Object>)map.get("data");

                            String f_app_version = AppUtil.getMapKey(map_data,"f_app_version");

                            String[] newVersionNums = f_app_version.split("\\.");

                            String nowVersion = getVersionName(mContext);
                            String[] nowVersionNums = nowVersion.split("\\.");

                            // Compared part by part, a missing part counting as 0: 1.1 is newer than 1.0.10.
                            int compared = 0;
                            // Each part must be a plain integer, because Integer.parseInt throws
                            // on anything else. For example, 2.0 against 2.0.0 compares 2=2, 0=0,
                            // 0=0, leaves compared at 0, and shows no dialog.
                            for(int i = 0 ; compared == 0 && i < Math.max(newVersionNums.length, nowVersionNums.length) ; i++){
                                int newVersionNum = i < newVersionNums.length ? Integer.parseInt(newVersionNums[i]) : 0;
                                int nowVersionNum = i < nowVersionNums.length ? Integer.parseInt(nowVersionNums[i]) : 0;
                                compared = Integer.compare(newVersionNum, nowVersionNum);
                            }

                            if(compared > 0){
                                download_url = AppUtil.getMapKey(map_data,"f_download_url");

                                String version_desc = AppUtil.getMapKey(map_data,"f_version_desc");
                                int update_status = AppUtil.getMapKeyInteger(map_data,"f_update_status");

                                // An empty description falls back to a fixed default text.
                                if(version_desc.equals("")){
                                    version_desc = "一大波版本更新";
                                }
                                showUpdateDialog(version_desc,update_status);
                            }
                        }
                    }
                });
    }

    /**
     * Registers for download-complete and notification-click broadcasts only once per activity;
     * onDestroy unregisters it.
     */
    private void registerUpdateReceiver(){
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            receiver = new UpdateAppReceiver();
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Keeps an existing Dialog but inflates a fresh layout each time. A '<br>' in the description
     * becomes a line break. update_status 1 hides the cancel button, and touches outside the
     * dialog never close it.
     */
    private void showUpdateDialog(String desc,int update_status) {

        registerUpdateReceiver();

        if ( updateDialog == null ) {
            updateDialog = new Dialog(mContext,R.style.updateDialog);
        }

        View loading_layout = LayoutInflater.from(mContext).inflate(R.layout.update_layout, null);

        TextView tv_update_btn = loading_layout.findViewById(R.id.tv_update_btn);
        tv_update_btn.setOnClickListener(this);

        TextView tv_content = loading_layout.findViewById(R.id.tv_content);
        tv_content.setText(desc.replace("<br>","\n"));

        Button esc_btn = loading_layout.findViewById(R.id.esc_btn);
        esc_btn.setOnClickListener(this);

        if(update_status == 1){
            esc_btn.setVisibility(View.GONE);
        }


        updateDialog.setContentView(loading_layout);

        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * Dropping the reference makes the next showUpdateDialog build a new Dialog.
     */
    private void hideUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.hide();
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     *获取当前客户端版本信息
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    "com.valsatia.washcar.android", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }


    /**
     * 下载最新的版本程序
     */
    private void downFile(String url) {
        Toast.makeText(mContext, "开始更新...", Toast.LENGTH_SHORT).show();

        if(url!=null){
            String[] s = url.split("/");
            String name = s[s.length -1];

            DownloadAppUtils.downloadForAutoInstall(mContext,url,name,"光洁应用");
        }


    }


    //---权限验证---//

    private final int REQUEST_PERMISSION = 200;

    /**
     * On API 24 (N) and above, asks at start for the permissions in Permission.ALLPERMISSIONS.
     * Below that, no runtime request is made here.
     */
    private void initPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ZbPermission.needPermission(this, REQUEST_PERMISSION, Permission.ALLPERMISSIONS, null);
        }
    }

    /**
     * Returns true when the camera permission was still denied and a request was started. Returns
     * false when it is already granted, or on API below 24; the scan button proceeds only on
     * false.
     */
    private boolean addCameraPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            List<String> cameraPermission = ZbPermissionUtils.findDeniedPermissions(this,Permission.CAMERA);
            if(cameraPermission.size() > 0){
                ZbPermission.needPermission(this, REQUEST_PERMISSION, Permission.CAMERA, null);

                return true;
            }
        }

        return false;

    }
    /**
     * Same pattern for the storage permission: true means a request was just started, and false
     * means nothing was needed.
     */
    private boolean addStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            List<String> storagePermission = ZbPermissionUtils.findDeniedPermissions(this,Permission.STORAGE);
            if(storagePermission.size() > 0){
                ZbPermission.needPermission(this, REQUEST_PERMISSION, Permission.STORAGE, null);
                return true;
            }
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZbPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Camera-animation callback that puts the device marker on targetLatlng whether the animation
     * finishes or is cancelled. It does nothing until setTargetLatlng has been given a point.
     */
    class MyCancelCallback implements  AMap.CancelableCallback{


        LatLng targetLatlng;

        public MyCancelCallback(){
        }

        public void setTargetLatlng(LatLng latlng){
            targetLatlng = latlng;
        }

        @Override
        public void onFinish() {
            if (locationMarker != null) {
                if(targetLatlng != null){
                    locationMarker.setPosition(targetLatlng);
                }
            }
        }

        @Override
        public void onCancel() {
            if (locationMarker != null) {
                if(targetLatlng != null){
                    locationMarker.setPosition(targetLatlng);
                }
            }
        }
    }

    /**
     * One shared instance, so the target set last is the one used by the next animation.
     */
    MyCancelCallback myCancelCallback = new MyCancelCallback();
}
