/*
 * List adapter for the devices of one request: addItem appends a batch of DeviceBean, clearItem
 * empties it, and each change calls notifyDataSetChanged so the list redraws from the held list.
 */
package com.lanrerix.engineer.adapter.baseadapter.homapager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页"服务目标"（设备）列表的适配器
 * Each row shows a device's maker, type, type number and count.
 */
@SuppressLint("InflateParams")
public class ServiceGoalAdapter extends BaseAdapter {
	protected Context context;
	protected List<DeviceBean> list;

	public ServiceGoalAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<DeviceBean>();
	}

	public void addItem(List<DeviceBean> list) {
		// Appends after existing rows, so reloading without clearItem first doubles the list.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clearItem() {
		// An already empty list skips the refresh.
		if (this.list != null && this.list.size() > 0) {
			this.list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions throw from List.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the four views are looked up once and kept in the holder
			// tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_homepager_service_goal, null);
			holder = new ViewHolder();
			holder.tvDevFactory = (TextView) convertView.findViewById(R.id.tv_dev_factory);
			holder.tvDevType = (TextView) convertView.findViewById(R.id.tv_dev_type);
			holder.tvDevTypeNum = (TextView) convertView.findViewById(R.id.tv_dev_type_num);
			holder.tvDevCount = (TextView) convertView.findViewById(R.id.tv_dev_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is text, so null values show empty through setText2TextView; DeviceCount is
		// shown as given.
		DeviceBean bean = list.get(position);
		ViewUtil.setText2TextView(holder.tvDevFactory, bean.DeviceFactory);
		ViewUtil.setText2TextView(holder.tvDevType, bean.Devicetype);
		ViewUtil.setText2TextView(holder.tvDevTypeNum, bean.DeviceNumber);
		ViewUtil.setText2TextView(holder.tvDevCount, bean.DeviceCount);
		return convertView;
	}

	/**
	 * Holds one row's text views so recycled rows are filled without new lookups.
	 */
	protected final class ViewHolder {
		TextView tvDevFactory;
		TextView tvDevType;
		TextView tvDevTypeNum;
		TextView tvDevCount;
	}

}
