/*
 * Receives AMap location updates. On success it logs the fix details and stores the address,
 * longitude and latitude as one comma-joined string under the key location in the userlocation
 * preferences. A failed fix is only logged with its error code and message, and a null update is
 * ignored. The public client and option fields start null and are not touched here.
 */
package com.melvalia.ess.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melvalia.ess.MyApplication;

public class AMapLocationListenrImpl implements AMapLocationListener {
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    private Context context;

    public AMapLocationListenrImpl(Context context) {
        this.context = context;
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // In the AMap SDK an error code of 0 means success; any other code takes the error
            // branch.
            if (aMapLocation.getErrorCode() == 0) {
                Log.d("location-", "type:" + aMapLocation.getLocationType() + "-latitude:" + aMapLocation.getLatitude() + "Longitude:" + aMapLocation.getLongitude());
                Log.d("location-", "detail:" + aMapLocation.getLocationDetail());
                //可在其中解析amapLocation获取相应内容。
                Log.d("location-", "getDescription:" + aMapLocation.getDescription());
                Log.d("location-", "" + aMapLocation.getGpsAccuracyStatus());
                Log.d("location-", LocatinUtil.formatUTC(aMapLocation.getTime(), "yyyy-MM-dd HH:mm:ss"));
                Log.d("location-", "" + aMapLocation.getSpeed());
                Log.d("location-", "" + aMapLocation.getBearing());
                SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userlocation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userinfoSetting.edit();
                // Example: an address A with longitude 116.3 and latitude 39.9 gives
                // "A,116.3,39.9". A comma inside the address would make splitting on commas
                // ambiguous.
                String locationStr = aMapLocation.getAddress() + "," + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
                editor.putString("location", locationStr);
                // commit writes synchronously, so the value is stored before this callback
                // returns.
                editor.commit();

            } else {
                //定位失败:
                //errCode 错误码, errInfo 错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}
