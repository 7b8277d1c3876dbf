/*
 * Backs a message list with MessageBean rows, showing each message's type, content, time and an
 * unread dot, and highlighting the row last tapped or long-pressed. The adapter-wide position
 * field carries that selection: click and long-click listeners set it, getView compares it to each
 * row index, and the read and delete callbacks later read it to find their row. Tapping an unread
 * message posts a read request whose callback marks it read and opens its detail screen, while a
 * read message opens directly. Long-press opens a confirm dialog whose left button posts a delete
 * request, and success removes the row and clears the selection.
 */
package com.lanrerix.engineer.adapter.baseadapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.StringUtil;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.ViewUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.common.view.CheckImageView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.TextActivity;
import com.lanrerix.engineer.activity.homepager.HomepagerDetailActivity;
import com.lanrerix.engineer.bean.MessageBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MessageAdapter extends BaseHttpAdapter{
	
	protected List<MessageBean> list = new ArrayList<MessageBean>();
	protected Dialog dialogCommon;
	private TextView tvDialogTitle;
	/**
	 * Index of the selected row, or -1 for none; shared with the listeners and both response
	 * callbacks, so it must still point at the tapped row when a response arrives.
	 */
	public int position;
	
	/**
	 * context is assigned before initDialogs because that method inflates the dialog layout from
	 * it.
	 */
	public MessageAdapter(Context context){
		super();
		this.context = context;
		this.position = -1;
		initHttputils();
		initDialogLoading();
		initDialogs();
	}

	public void addItem(MessageBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}
	
	public void addItem(List<MessageBean> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * position must lie between 0 and the current size inclusive, or addAll throws
	 * IndexOutOfBoundsException.
	 */
	public void addItem(List<MessageBean> list,int position){
		this.list.addAll(position,list);
		notifyDataSetChanged();
	}
	/**
	 * Replaces contents in place so the list instance handed out by getList stays the one shown;
	 * list is created at declaration, so the null check only matters if a subclass clears the
	 * reference.
	 */
	public void refreshItem(List<MessageBean> list){
		if(this.list != null){
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	public void updateItem(int position,MessageBean bean){
		list.set(position, bean);
		notifyDataSetChanged();
	}
	public void removeItem(int position){
		if(list != null){
			list.remove(position);
			notifyDataSetChanged();
		}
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
		// Ids are just row indices, so they shift whenever removeItem or a positional addItem
		// moves rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			// Rows are inflated without a parent, which is why the class suppresses the
			// InflateParams lint; the ViewHolder is cached in the view's tag so recycled views
			// skip the findViewById calls.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_message, null);
			vh = new ViewHolder();
			vh.tvServiceContent = (TextView)convertView.findViewById(R.id.tv_service_content);
			vh.tvServiceTime = (TextView)convertView.findViewById(R.id.tv_service_time);
			vh.tvServicerType = (TextView)convertView.findViewById(R.id.tv_servicer_type);
			vh.vCircle_red =  convertView.findViewById(R.id.v_circle_red);
			vh.llRoot = (LinearLayout)convertView.findViewById(R.id.ll_root);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		if(list != null && list.size() > 0){
			// The tag is written and read straight back, so the comparison reduces to whether this
			// row index equals the adapter's selected position; with position 3 only row 3 gets
			// the pressed colour, and with -1 no row does.
			vh.llRoot.setTag(this.position);
			int holderPositon = (Integer) vh.llRoot.getTag();
			if(holderPositon == position){
				vh.llRoot.setBackgroundColor(context.getResources().getColor(R.color.listview_item_press));
			}else{
				vh.llRoot.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
			// Same write-then-read pattern: the dot is hidden for read messages and shown for
			// unread ones, and the next check then hides it for notices (NewsTypeID -1) whatever
			// their read flag.
			vh.vCircle_red.setTag(list.get(position).NewsID);
			String tagNewsID = (String)vh.vCircle_red.getTag();
			if(list.get(position).NewsID.equalsIgnoreCase(tagNewsID)){
				if(list.get(position).IsRead){
					vh.vCircle_red.setVisibility(View.INVISIBLE);
				}else{
					vh.vCircle_red.setVisibility(View.VISIBLE);
				}
			}
			if(list.get(position).NewsTypeID == -1){
				vh.vCircle_red.setVisibility(View.INVISIBLE);
			}
			// Fresh listeners are attached on every bind so a recycled view always carries the
			// index it currently shows.
			vh.llRoot.setOnClickListener(new MyOnClickListener(position,vh.llRoot));
			vh.llRoot.setOnLongClickListener(new MyOnLongClickListener(position));
			ViewUtil.setText2TextView(vh.tvServiceContent, list.get(position).Content);
			ViewUtil.setText2TextView(vh.tvServicerType, list.get(position).NewsType);
			ViewUtil.setText2TextView(vh.tvServiceTime, StringUtil.subStringEnd(list.get(position).AddDate, 4));
		}
		return convertView;
	}

	protected final class ViewHolder{
		public TextView tvServicerType;
		public TextView tvServiceContent;
		public TextView tvServiceTime;
		public View vCircle_red;
		public LinearLayout llRoot;
	}

	public List<MessageBean> getList() {
		return list;
	}
	
	private final class MyOnClickListener implements View.OnClickListener{
		
		private int position;
		private LinearLayout linearLayout;

		public MyOnClickListener(int position,LinearLayout linearLayout) {
			this.linearLayout = linearLayout;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The selection is recorded first because the read callback and startActivity both
			// read the adapter field, not this listener's copy.
			MessageAdapter.this.position = position;
			if(!list.get(position).IsRead){
				RequestParams params = new RequestParams(XUtil.charset);
				String url;
				// Notices (NewsTypeID -1) go to a different endpoint; both requests send the
				// message id as newsID.
				if(list.get(position).NewsTypeID == -1){
					url = "http://service.example/api/NewsCenter/GetNotice";
				}else{
					url = "http://service.example/api/NewsCenter/NewsIsRead";
				}
				params.addBodyParameter("newsID", list.get(position).NewsID);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new ReadMessageCallBack());
			}else{
				startActivity();
			}
			// Redrawing clears the highlight from the previously selected row, then this row is
			// coloured at once without waiting for the rebind.
			MessageAdapter.this.notifyDataSetChanged();
			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.listview_item_press));
		}
		
		
	}
	private final class MyOnLongClickListener implements View.OnLongClickListener{

		private int position;

		public MyOnLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press so the click listener does not also fire; the
			// stored index tells the delete dialog which message to remove.
			MessageAdapter.this.position = position;
			dialogCommon.show();
			return true;
		}
	}
	private final class ReadMessageCallBack extends RequestCallBack<String>{
		
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
		}
		
		@Override
		public void onFailure(HttpException exception, String msg) {
			ToastUtil.longAtCenterInThread(context, XUtil.getErrorInfo(exception));
			dialogLoading.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> resp) {
			String result = resp.result;
			dialogLoading.dismiss();
			final int code = JsonUtil.getInt(result, "code");
			// Notices skip the code check: the last element of the List array supplies the text
			// and title passed to TextActivity, nothing opens when the array is empty, and the
			// notice is not marked read here.
			if (list.get(position).NewsTypeID == -1) {
				Intent intent = new Intent(context, TextActivity.class);
				JSONArray jsonArray = JsonUtil.getJsonArray(result, "List");
				if (!JsonUtil.isArrayEmpty(jsonArray)) {
					JSONObject jsonObject = JsonUtil.getJsonObject(jsonArray, jsonArray.length() - 1);
					String detail = JsonUtil.getString(jsonObject, "Detail");
					String titleName = JsonUtil.getString(jsonObject,"NoticeName");
					intent.putExtra("mark", detail);
					intent.putExtra("titleName", titleName);
					context.startActivity(intent);
				}
				
			}else if(code == 1){
				MessageBean bean = list.get(position);
				bean.IsRead = true;
				// The sticky MessageEvent is only posted while the unread counter is positive, so
				// a subscriber registering later still receives that the count changed.
				if (BaseEvent.notReadCount > 0) {
					MessageEvent messageEvent = new MessageEvent();
					messageEvent.hasCountChange = true;
					EventBus.getDefault().postSticky(messageEvent);
				}
				updateItem(position, bean);
				startActivity();
			}else{
				ToastUtil.longAtCenterInThread(context, JsonUtil.getString(result, "tip"));
			}
		}
	};
	private void startActivity() {
		Intent intent = new Intent(context, HomepagerDetailActivity.class);
		// Types 55 and 57 open the detail screen as an order keyed by orderID, and every other
		// type passes ResourceID as AskPriceID; for notices that intent is replaced and
		// TextActivity shows the message content instead.
		if(list.get(position).NewsTypeID == 55 || list.get(position).NewsTypeID == 57){
			intent.putExtra("detailType", "订单");
			intent.putExtra("orderID", list.get(position).ResourceID);
		}else{
			intent.putExtra("detailType", "主页");
			intent.putExtra("AskPriceID", list.get(position).ResourceID);
		}
		if (list.get(position).NewsTypeID == -1) {
			intent = new Intent(context, TextActivity.class);
			intent.putExtra("mark", list.get(position).Content);
		}
		context.startActivity(intent);
	}

	private void initDialogs(){
		dialogCommon = new Dialog(context, R.style.dialog_engineer_response);
		View viewCommon = LayoutInflater.from(context).inflate(R.layout.dialog_engineer_resp_right_common, null);
		// Both buttons share one listener that tells them apart by view id, while the cancel image
		// dismisses the dialog on its own.
		viewCommon.findViewById(R.id.bt_resp_left).setOnClickListener(new CommonDialogClickListener());
		viewCommon.findViewById(R.id.bt_resp_right).setOnClickListener(new CommonDialogClickListener());
		((CheckImageView)viewCommon.findViewById(R.id.civ_resp_cancle)).setOnCheckedClickFinish(dialogCommon, CheckImageView.CheckClickType.dismiss);
		tvDialogTitle = ((TextView)viewCommon.findViewById(R.id.tv_resp_tip));
		tvDialogTitle.setText("确定删除消息");
		dialogCommon.setContentView(viewCommon);
	}
	
	private final class CommonDialogClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(R.id.bt_resp_left == v.getId()){
				dialogCommon.dismiss();
				RequestParams params = new RequestParams(XUtil.charset);
				// The message to delete is the one whose row was long-pressed, taken from the
				// shared position.
				params.addBodyParameter("NewsID", list.get(position).NewsID);
				//发起请求删除消息
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/api/NewsCenter/DeleteNews", 
						params, new DeleteMessageCallBack());
				
			}else if(R.id.bt_resp_right == v.getId()){
				dialogCommon.dismiss();
			}
		}
	}

	private final class DeleteMessageCallBack extends RequestCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			dialogLoading.show();
			
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			ToastUtil.longAtCenter(context, XUtil.getErrorInfo(exception));
			dialogLoading.dismiss();
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> resp) {
			String result = resp.result;
			dialogLoading.dismiss();
			final int code = JsonUtil.getInt(result, "code");
			final String tip = JsonUtil.getString(result, "tip");
			// On code 1 the row at the shared position is removed and the selection reset to -1,
			// so no remaining row keeps the highlight; otherwise the server's tip is shown and the
			// list is left unchanged.
			if(code == 1){
				ToastUtil.shortAtCenterInThread(context, tip);
				//刷新消息列表
				removeItem(position);
				position = -1;
			}else{
				ToastUtil.longAtCenterInThread(context, tip);
			}
		}
		
	};
}
