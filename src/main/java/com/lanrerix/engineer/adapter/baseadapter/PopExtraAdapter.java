/*
 * List adapter over its own growing list of ExtraAdditionBean: addItem appends a batch and
 * refreshes, and getView shows each row's name in a recycled row view.
 */
package com.lanrerix.engineer.adapter.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.bean.ExtraAdditionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 额外费用（交通、住宿）弹窗的适配器
 * Each row shows the option's name.
 */
@SuppressLint("InflateParams")
public class PopExtraAdapter extends BaseAdapter {
	protected Context context;
	protected List<ExtraAdditionBean> list;

	public PopExtraAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<ExtraAdditionBean>();
	}

	public void addItem(List<ExtraAdditionBean> list) {
		// Appends without removing duplicates; a null argument throws.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so a row can be read by its clicked position.
	 */
	public List<ExtraAdditionBean> getList() {
		// Changes a caller makes to this list show after the next notifyDataSetChanged.
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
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
			// Inflated without a parent, hence the suppressed warning; the holder is stored as the
			// tag so a recycled view skips findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_extra_addition, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name shows as empty text.
		ViewUtil.setText2TextView(holder.tv, list.get(position).name);
		return convertView;
	}

	protected final class ViewHolder {
		TextView tv;
	}

}
