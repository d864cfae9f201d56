/*
 * Cordova plugin that lets the web layer close a screen and read or reset the page state held in
 * MapDataSingle. execute dispatches on the action name. gotoMapVC calls AppManager's
 * finishActivity, reloadPageType resets the shared state to the main page with empty data, and
 * getPageType returns the current type and data as a JSON string. The latest CallbackContext is
 * kept in a field, so onActivityResult can later answer it with the result string of an activity
 * launched for MAIN_CODE.
 */
package com.valsatia.washcar.android.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valsatia.washcar.android.model.MapDataSingle;
import com.valsatia.washcar.android.utils.AppManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MapPlugin extends CordovaPlugin {

    // 请求码
    private static final int MAIN_CODE = 1;
    private static final int RELOAD_PAGE_CODE = 2;
    private static final int GET_PAGE_CODE = 3;
    /**
     * Overwritten on every execute call, so only the most recent JavaScript call can receive an
     * activity result.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("gotoMapVC".equals(action)) {
            // Sends no callback for this action; the CallbackContext is only stored.
            AppManager.getAppManager().finishActivity();
        }else if ("reloadPageType".equals(action)) {
            MapDataSingle _mapDataSingle = MapDataSingle.getInstance();
            String json = "";
            _mapDataSingle.setPageData(json);
            _mapDataSingle.setPageType(MapDataSingle.PageType_Main);
            callbackContext.success(json);
        }else if ("getPageType".equals(action)) {
            MapDataSingle _mapDataSingle = MapDataSingle.getInstance();
            Map<String,Object> map =  new HashMap<String, Object>();
            map.put("type",_mapDataSingle.getPageType());
            map.put("message",_mapDataSingle.getPageData());
            // Example: right after reloadPageType, the JSON holds type mapMain and an empty
            // message.
            String json = JSON.toJSONString(map);
            callbackContext.success(json);
        }
        return true;
    }

    /**
     * 处理返回信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MAIN_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    this.callbackContext.success(bundle.getString("result"));
                }
                break;

        }
    }
}
