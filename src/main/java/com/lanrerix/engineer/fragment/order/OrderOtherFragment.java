/*
 * Shows the signed-in engineer's orders, filtered by a fixed state value, in a paged list that
 * supports pull-to-refresh and pull-to-load-more. Loading starts only when a sticky EventBus
 * String matches this fragment's index and the inherited canLoading flag allows it; after that,
 * the list listener sets loadType and pageindex before each request. MyRequestCallBack parses the
 * "List" array of the response into HomepagerListBean items, then either replaces the adapter
 * contents on refresh or appends them. The static BaseEvent fields carry which tab and sub-list
 * are current and a row position to drop when the fragment resumes.
 */
package com.lanrerix.engineer.fragment.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.TimeUtils;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.order.OrderOtherAdapter;
import com.lanrerix.engineer.bean.HomepagerListBean;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.Url;
import com.lanrerix.engineer.config.User;
import com.lanrerix.engineer.fragment.BaseFragment;
import com.lanrerix.engineer.fragment.OrderFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import subzero.maxwin.XListView;

@SuppressLint("InflateParams")
public class OrderOtherFragment extends BaseFragment {

    /**
     * Set in onAttach and used to filter EventBus messages, to mark BaseEvent.indexOrder and to
     * configure the adapter.
     */
    protected int index;//订单类型标识
    /**
     * Reused across view re-creation; onDestroyView removes it from its parent so it can be
     * attached again.
     */
    protected View rootView;
    private XListView xlistView;
    private OrderOtherAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Has to precede onCreateView, since initView passes index to the adapter.
        this.index = OrderFragment.indexOrderOtherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and wired a single time; later calls hand back the same view.
        if (rootView == null) {
            // No parent is given here, which the InflateParams suppression on the class covers.
            rootView = inflater.inflate(R.layout.fragment_order_sub, null);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes a pending row only when the order tab is current and this sub-list was the last
        // one loaded. Clearing position to -1 keeps a repeated resume from removing a second row;
        // for example, position 0 drops the first row once.
        if (BaseEvent.index == IndexActivity.indexOrder && index == BaseEvent.indexOrder) {
            if (BaseEvent.position >= 0) {
                adapter.removeItem(BaseEvent.position);
                BaseEvent.position = -1;
            }
        }
    }

    /*------------------------------EventBus_订单给我发消息啦------------------------------*/
    public void onEvent(String indexStr) {
        // A non-numeric message makes parseInt throw. Clearing canLoading limits event-driven
        // loading to the first match, and setting indexOrder lets onResume identify this list.
        if (Integer.parseInt(indexStr) == index && canLoading) {
            BaseEvent.indexOrder = index;
            loadJsonData();
            canLoading = false;
        }
        // The sticky String is cleared even when it did not match, so it is not replayed on a
        // later sticky registration.
        EventBus.getDefault().removeStickyEvent(indexStr);
    }

    @Override
    public void onStart() {
        // Sticky registration hands over the latest posted String at once, so a message sent
        // before onStart still triggers loading. It is undone in onStop.
        super.onStart();
        // 注册
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 反注册
        EventBus.getDefault().unregister(this);
    }

    /*-------------------------------联网请求集---------------------------------*/
    private void initView() {
        xlistView = (XListView) rootView.findViewById(R.id.xlv);
        xlistView.setPullLoadEnable(true);// 设置使用上拉加载
        xlistView.setXListViewListener(new MyIXListViewListener());
        // The adapter receives the same index that selects the request filter.
        adapter = new OrderOtherAdapter(getActivity(), index);
        xlistView.setAdapter(adapter);
    }

    private void loadJsonData() {
        // The request body holds the engineer id, the Url.rows page size, an optional state filter
        // and the page number.
        RequestParams params = new RequestParams(XUtil.charset);
        params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
        params.addBodyParameter("rows", Url.rows + "");
        if (index != OrderFragment.indexOrderAllFragment) {
            params.addBodyParameter("OrderStateID", "22");//不为全部订单，有状态值
        }
        List<HomepagerListBean> list = adapter.getList();
        // Refreshing a non-empty list requests page 1; otherwise pageindex is sent as is, for
        // example "2" after one load-more pull from page 1.
        if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
            HomepagerListBean firstBean = list != null ? list.get(0) : null;
            params.addBodyParameter("pageindex", "1");
        } else {
            params.addBodyParameter("pageindex", pageindex + "");
        }

        // The request is sent asynchronously, and MyRequestCallBack handles the reply.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/api/Order/OrderList", params, new MyRequestCallBack());
    }

    /*----------------------------------其他方法集--------------------------------*/
    @Override
    public void onDestroyView() {
        // The cached rootView is pulled out of its old parent so that onCreateView can return it
        // into a new container.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    protected final class MyIXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // The time of this pull is formatted as an abbreviated date and time and shown as the
            // last refresh label.
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            xlistView.setRefreshTime(label);
            loadType = "XLoadDownRefresh";
            // Paging restarts at 1, and loadType makes the success handler replace rows rather
            // than append them.
            pageindex = 1;
            loadJsonData();
        }

        @Override
        public void onLoadMore() {
            loadType = "XLoadUpMore";
            // Incremented before loading; a failure decrements it, so the page that failed is
            // requested again on the next pull.
            pageindex++;
            loadJsonData();
        }
    }

    private final class MyRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onStart() {
            super.onStart();
            if ("XLoadFirst".equals(loadType)) {
                dialogLoading.show();
            } else {
                dialogLoading.show();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The error text is shown as a long centred toast.
            ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
            dialogLoading.dismiss();
            xlistView.stopXListView();
            if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
                // Only load-more moved pageindex forward, so only that mode rolls it back.
                pageindex--;
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The rows come from the "List" array of the response body.
            JSONArray jsonArray = JsonUtil.getJsonArray(responseInfo.result, "List");
            if (JsonUtil.isArrayEmpty(jsonArray)) {
                ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
                dialogLoading.dismiss();
                xlistView.stopXListView();

            }
            List<HomepagerListBean> listHomapagerListBean = new ArrayList<>();
            // Because the loop also checks for an empty array, no items are built from an empty
            // response.
            for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
                HomepagerListBean entity = new HomepagerListBean();
                JSONObject jsonItem = JsonUtil.getJsonObject(jsonArray, i);
                entity.timeMillis = TimeUtils.getCurrentTimeMillisInString();
                // The 5 ms pause makes the timeMillis strings of successive items differ, at 5 ms
                // of blocking per row.
                SystemClock.sleep(5);
                entity.OrderID = JsonUtil.getString(jsonItem, "OrderID");
                entity.OrderNo = JsonUtil.getString(jsonItem, "OrderNo");
                entity.UserName = JsonUtil.getString(jsonItem, "UserName");
                entity.Goodsname = JsonUtil.getString(jsonItem, "GoodsName");
                entity.GoodsID = JsonUtil.getString(jsonItem, "GoodsID");
                entity.Servicesname = JsonUtil.getString(jsonItem, "Servicesname");//服务类型
                // Computed from GoodsID, so it must follow the line that reads GoodsID.
                entity.GoodsType = HomepagerListBean.hasFee(entity.GoodsID);
                entity.AddDate = JsonUtil.getString(jsonItem, "AddDate");
                entity.money = JsonUtil.getString(jsonItem, "money");
                // The "City" value fills both ImplementCity and City.
                entity.ImplementCity = JsonUtil.getString(jsonItem, "City");
                entity.OrderState = JsonUtil.getString(jsonItem, "OrderState");
                entity.OrderStateID = JsonUtil.getInt(jsonItem, "OrderStateID");
                entity.City = JsonUtil.getString(jsonItem, "City");
                entity.Province = JsonUtil.getString(jsonItem, "Province");
                entity.IsLeave = (JsonUtil.getBoolean(jsonItem, "IsLeave"));
                entity.IsAgreeRefund = (JsonUtil.getBoolean(jsonItem, "IsAgreeRefund"));
                listHomapagerListBean.add(entity);
            }
            // Refresh swaps in the new page; any other load type appends it to the existing rows.
            if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
                adapter.refreshItem(listHomapagerListBean);
                ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
            } else {
                adapter.addItem(listHomapagerListBean);
            }
            dialogLoading.dismiss();
            xlistView.stopXListView();
            // Marked only once a response has been applied to the adapter.
            hasLoaded = true;
        }
    }

}
