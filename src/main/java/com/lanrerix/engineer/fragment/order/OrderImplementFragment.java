/*
 * Shows the signed-in engineer's orders, filtered by a fixed state value, as a paged
 * pull-to-refresh list loaded by POST request. The first load waits for a sticky EventBus String
 * equal to this fragment's index, and only while the inherited canLoading flag is still true.
 * After that, MyIXListViewListener drives loading by setting the inherited loadType and pageindex
 * before each call to loadJsonData. MyRequestCallBack turns the response's "List" array into
 * HomepagerListBean items and either replaces the adapter's rows on refresh or appends them. On
 * resume the fragment drops one row whose position was left in the static BaseEvent fields, when
 * those fields name the order tab and this sub-list.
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
import com.lidroid.xutils.util.LogUtils;
import com.lanrerix.common.utils.JsonUtil;
import com.lanrerix.common.utils.ObjUtil;
import com.lanrerix.common.utils.TimeUtils;
import com.lanrerix.common.utils.ToastUtil;
import com.lanrerix.common.utils.XUtil;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.IndexActivity;
import com.lanrerix.engineer.adapter.baseadapter.order.OrderImplementAdapter;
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
public class OrderImplementFragment extends BaseFragment {

    /**
     * Assigned in onAttach, then matched against EventBus messages and BaseEvent.indexOrder, and
     * passed to the adapter.
     */
    protected int index;//订单类型标识
    /**
     * Kept across view re-creation so the list and adapter survive; onDestroyView detaches it from
     * its old parent.
     */
    protected View rootView;
    private XListView xlistView;
    private OrderImplementAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This must happen before onCreateView, because initView hands index to the adapter;
        // onAttach always runs first in the fragment lifecycle.
        this.index = OrderFragment.indexOrderImplementFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and wires the list only once; later calls return the same view with its loaded
        // rows.
        if (rootView == null) {
            // Inflated without a parent, which is why the class suppresses the InflateParams lint
            // warning; the fragment system attaches the returned view to the container.
            rootView = inflater.inflate(R.layout.fragment_order_sub, null);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("BaseEvent.index = " + BaseEvent.index + "  BaseEvent.indexOrder = " + BaseEvent.indexOrder + "  BaseEvent.position = " + BaseEvent.position);
        // A row is removed only when the activity is on its order tab and the last sub-list that
        // loaded is this one. A position of -1 means nothing is pending, so resetting it stops a
        // second resume from removing another row. For example, position 2 removes the third row
        // and then becomes -1.
        if (BaseEvent.index == IndexActivity.indexOrder && index == BaseEvent.indexOrder) {
            if (BaseEvent.position >= 0) {
                LogUtils.e("订单- 待实施订单-列表发生变化-移除下标 " + BaseEvent.position);
                adapter.removeItem(BaseEvent.position);
                BaseEvent.position = -1;
            }
        }
    }

    /*------------------------------EventBus_订单给我发消息啦------------------------------*/
    public void onEvent(String indexStr) {
        // parseInt throws NumberFormatException for a non-numeric message. Only the first matching
        // message loads, because canLoading is cleared afterwards; later loads come from the list
        // listener. Recording indexOrder lets onResume recognise this sub-list.
        if (Integer.parseInt(indexStr) == index && canLoading) {
            BaseEvent.indexOrder = index;
            loadJsonData();
            canLoading = false;
        }
        // The sticky String is removed whether or not it matched, so a later registerSticky does
        // not deliver it again.
        EventBus.getDefault().removeStickyEvent(indexStr);
    }

    @Override
    public void onStart() {
        // registerSticky delivers the most recent sticky String right away, so a message posted
        // before this fragment started still reaches onEvent. It is paired with unregister in
        // onStop.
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
        // The adapter is created after index is set and shares the type value used for filtering.
        adapter = new OrderImplementAdapter(getActivity(), index);
        xlistView.setAdapter(adapter);
    }

    private void loadJsonData() {
        // The body carries the engineer id, the page size from Url.rows, an optional state filter
        // and the page number.
        RequestParams params = new RequestParams(XUtil.charset);
        params.addBodyParameter("enginnerID", User.getUserId(getActivity()));
        params.addBodyParameter("rows", Url.rows + "");
        if (index != OrderFragment.indexOrderAllFragment) {
            params.addBodyParameter("OrderStateID", "19");//不为全部订单，有状态值
        }
        List<HomepagerListBean> list = adapter.getList();
        // A refresh over a non-empty list asks for page 1; every other case sends the current
        // pageindex. For example, after two load-more pulls from page 1 it sends "3". onRefresh
        // has already set pageindex to 1, so a refresh over an empty list also sends "1".
        if ("XLoadDownRefresh".equalsIgnoreCase(loadType) && !ObjUtil.isListEmpty(list)) {
            HomepagerListBean firstBean = list != null ? list.get(0) : null;
            params.addBodyParameter("pageindex", "1");
        } else {
            params.addBodyParameter("pageindex", pageindex + "");
        }

        // The request runs asynchronously, and its result arrives in a new MyRequestCallBack.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/api/Order/OrderList", params, new MyRequestCallBack());
    }

    /*----------------------------------其他方法集--------------------------------*/
    @Override
    public void onDestroyView() {
        // A view can have only one parent, so the cached rootView is detached here so that the
        // next onCreateView can return it into a new container.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /*------------------------------------内部类集---------------------------------*/
    protected final class MyIXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // The label shows the abbreviated date and time of this pull as the list's last
            // refresh time.
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            xlistView.setRefreshTime(label);
            loadType = "XLoadDownRefresh";
            // Resets paging so the success handler's refresh branch replaces the rows instead of
            // appending.
            pageindex = 1;
            loadJsonData();
        }

        @Override
        public void onLoadMore() {
            loadType = "XLoadUpMore";
            // The page is advanced before the request. onFailure steps it back, so a failed pull
            // from page 2 to 3 returns to 2, and the next pull asks for 3 again.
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
            // The same error text is logged and then shown as a long centred toast.
            LogUtils.e("onFailure = " + XUtil.getErrorInfo(error));
            ToastUtil.longAtCenterInThread(getActivity(), XUtil.getErrorInfo(error));
            dialogLoading.dismiss();
            xlistView.stopXListView();
            if ("XLoadUpMore".equalsIgnoreCase(loadType)) {
                // Only load-more advanced pageindex, so only that mode undoes it.
                pageindex--;
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The order rows are read from the "List" member of the response body.
            JSONArray jsonArray = JsonUtil.getJsonArray(responseInfo.result, "List");
            if (JsonUtil.isArrayEmpty(jsonArray)) {
                ToastUtil.shortAtCenterInThread(getActivity(), "没有更多数据了！");
                dialogLoading.dismiss();
                xlistView.stopXListView();

            }
            List<HomepagerListBean> listHomapagerListBean = new ArrayList<>();
            // The loop condition checks for emptiness too, so the loop adds no items when the
            // array is empty.
            for (int i = 0; !JsonUtil.isArrayEmpty(jsonArray) && i < jsonArray.length(); i++) {
                HomepagerListBean entity = new HomepagerListBean();
                JSONObject jsonItem = JsonUtil.getJsonObject(jsonArray, i);
                entity.timeMillis = TimeUtils.getCurrentTimeMillisInString();
                // The 5 ms pause separates the timeMillis strings of consecutive items, but it
                // blocks the calling thread for 5 ms per row, for example 100 ms for 20 rows.
                SystemClock.sleep(5);
                entity.OrderID = JsonUtil.getString(jsonItem, "OrderID");
                entity.OrderNo = JsonUtil.getString(jsonItem, "OrderNo");
                entity.UserName = JsonUtil.getString(jsonItem, "UserName");
                entity.Goodsname = JsonUtil.getString(jsonItem, "GoodsName");
                entity.GoodsID = JsonUtil.getString(jsonItem, "GoodsID");
                entity.Servicesname = JsonUtil.getString(jsonItem, "Servicesname");//服务类型
                // Derived from GoodsID, so this line has to stay below the line that reads
                // GoodsID.
                entity.GoodsType = HomepagerListBean.hasFee(entity.GoodsID);
                entity.AddDate = JsonUtil.getString(jsonItem, "AddDate");
                entity.money = JsonUtil.getString(jsonItem, "money");
                // ImplementCity and City are both filled from the same "City" key.
                entity.ImplementCity = JsonUtil.getString(jsonItem, "City");
                entity.OrderState = JsonUtil.getString(jsonItem, "OrderState");
                entity.OrderStateID = JsonUtil.getInt(jsonItem, "OrderStateID");
                entity.City = JsonUtil.getString(jsonItem, "City");
                entity.Province = JsonUtil.getString(jsonItem, "Province");
                entity.IsLeave = (JsonUtil.getBoolean(jsonItem, "IsLeave"));
                entity.IsAgreeRefund = (JsonUtil.getBoolean(jsonItem, "IsAgreeRefund"));
                listHomapagerListBean.add(entity);
            }
            // A refresh replaces the adapter's rows with this page; a first load or load-more
            // appends to them.
            if ("XLoadDownRefresh".equalsIgnoreCase(loadType)) {
                adapter.refreshItem(listHomapagerListBean);
                ToastUtil.shortAtCenterInThread(getActivity(), "刷新成功");
            } else {
                adapter.addItem(listHomapagerListBean);
            }
            dialogLoading.dismiss();
            xlistView.stopXListView();
            // Set only after a successful response has been applied.
            hasLoaded = true;
        }
    }

}
