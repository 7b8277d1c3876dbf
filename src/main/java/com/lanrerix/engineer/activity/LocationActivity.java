/*
 * Posts an order's state change for the signed-in engineer to the server and closes once the
 * server answers. onCreate reads the order extras, prepares the AMap location proxy and listener,
 * and posts at once with a placeholder address. sendData picks the endpoint and address field from
 * orderStateID. MyAMapLocationListener can post a real address once, and MyRequestCallBack records
 * the outcome in the static BaseEvent fields and finishes the activity on success or failure.
 */
package com.lanrerix.engineer.activity;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.User;

public class LocationActivity extends BaseAcvtivity {
	/**
	 * Created on first need in initLocationOption and released in onDestroy, so onCreate must have
	 * run initLocationOption before onDestroy can run.
	 */
	private LocationManagerProxy locationManagerProxy;
	private MyAMapLocationListener aMapLocationListener;

	public String orderID;
	public String orderStateID;
	private int position,indexOrder;
	private boolean isFromOrderDetail;
	/**
	 * Set true once a non-null address has been posted, so later location fixes post nothing.
	 */
	public boolean hasLocated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		orderStateID = this.getIntent().getStringExtra("orderStateID");
		orderID = this.getIntent().getStringExtra("orderID");

		// -1 when the extra is absent; copied to BaseEvent.position only after a successful
		// response, and CollectActivity treats -1 as "no row to remove".
		position = this.getIntent().getIntExtra("position", -1);
		indexOrder = this.getIntent().getIntExtra("indexOrder", -1);
		LogUtils.e("position = " + position);
		isFromOrderDetail = this.getIntent().getBooleanExtra(
				"isFromOrderDetail", false);
		hasLocated = false;

		initLocationOption();
		initView();

		// This post happens before any location fix, so the server first receives the placeholder
		// string as the address.
		sendData("未获取");
	}

	private void startLocation() {
		// Passes the "lbs" provider, a minimum time of -1 and a minimum distance of 10 to the
		// shared listener.
		locationManagerProxy.requestLocationUpdates(
				"lbs", -1, 10, aMapLocationListener);
	}

	@Override
	public void initView() {
	}

	public void sendData(String loaction) {
		RequestParams params = new RequestParams(XUtil.charset);
		String url = null;
		params.addBodyParameter("enginnerID", User.getUserId(context));
		params.addBodyParameter("OrderID", orderID);
		// A null orderStateID joins as "null", so a missing extra
		// matches no branch instead of throwing. State 18 sends LeaveAddress, 19 sends
		// WorkAddress, and 20 sends no address.
		if ("18".equalsIgnoreCase(orderStateID + "")) {
			url = "http://api.example/api/Order/EngineerStart";
			params.addBodyParameter("LeaveAddress", loaction);
		} else if ("19".equalsIgnoreCase(orderStateID + "")) {
			url = "http://api.example/api/Order/StartImplement";
			params.addBodyParameter("WorkAddress", loaction);
		} else if ("20".equalsIgnoreCase(orderStateID + "")) {
			url = "http://api.example/api/Order/EngineerFinish";
		}
		// Written before the request is sent, so it is already set whichever callback runs.
		BaseEvent.indexOrder = indexOrder;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new MyRequestCallBack());
	}

	private void initLocationOption() {
		// Reuses an existing proxy and listener, so calling this again creates no second instance.
		locationManagerProxy = locationManagerProxy == null ? LocationManagerProxy
				.getInstance(this) : locationManagerProxy;
		locationManagerProxy.setGpsEnable(true);
		aMapLocationListener = aMapLocationListener == null ? new MyAMapLocationListener()
				: aMapLocationListener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener before destroying the proxy.
		locationManagerProxy.removeUpdates(aMapLocationListener);
		locationManagerProxy.destroy();
	}

	private final class MyAMapLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtils.e("onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String provider) {
			LogUtils.e("onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			LogUtils.e("onProviderDisabled");
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null
					&& aMapLocation.getAMapException().getErrorCode() == 0) {
				String address = aMapLocation.getAddress();// 地址
				String road = aMapLocation.getRoad();
				if (!hasLocated) {
					LogUtils.e("address = " + address + " road" + road);
					// A fix without an address leaves hasLocated false, so the next fix can still
					// post.
					if (address != null) {
						hasLocated = true;
						sendData(address);
					}
				}
			} else {
				// Runs for a null location and for any non-zero error code.
				ToastUtil.shortAtCenter(context, "网络连接异常");
			}
		}
	}

	protected final class MyRequestCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(error));
			// A failed request leaves BaseEvent.position and canRefreshOrderDetail unchanged.
			LocationActivity.this.finish();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String result = info.result;
			LogUtils.e("result = " + result);
			// Only code 1 counts as success; any other value, including a missing code, takes the
			// reset branch.
			int code = JsonUtil.getInt(result, "code");
			if (code == 1) {
				// When not opened from order detail, the flag keeps whatever value it already had.
				if (isFromOrderDetail) {
					BaseEvent.canRefreshOrderDetail = true;
				}
				BaseEvent.position = position;
			} else {
				BaseEvent.position = -1;
				BaseEvent.canRefreshOrderDetail = false;
			}
			// Shows the server's "tip" text whether or not the code was 1.
			ToastUtil.longAtCenterInThread(context,
					JsonUtil.getString(result, "tip"));
			LocationActivity.this.finish();
		}

	}
}
