/*
 * Replacement of the Maxwin XListView widget (pull-to-refresh ListView), self-contained, with views made in
 * code (no resources). Header (adapter position 0, not selectable): a pull down at the top of the list grows
 * it (by half the finger's travel); let go past 60dp, it stays open as "正在刷新..." and onRefresh() is called;
 * short of that it closes. It shows the time given to setRefreshTime. Footer (last adapter position, not
 * selectable): with pull-load on it reads "查看更多" and a tap calls onLoadMore() (it reads "正在加载..." until
 * stopLoadMore); with pull-load off it is empty (0 high) and a tap does nothing.
 */
package subzero.maxwin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	/**
	 * The library divides the finger's travel by 1.8 rather than 2, so its header grows a little
	 * faster.
	 */
	private static final float PULL_RATIO = 2f;
	private static final int REFRESH_HEIGHT_DP = 60;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_LOADING = "正在刷新...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footerHint;
	private int refreshHeight;

	private float lastY;
	private boolean tracking;// 本次手势已记下 lastY
	private boolean pulling;// 正在下拉头部
	private boolean refreshing;
	private boolean pullLoadEnable;
	private boolean loadingMore;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = dp(REFRESH_HEIGHT_DP);

		// 头部：外层随内容高度，内容高度 = 下拉出的高度
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerContent.setPadding(0, 0, 0, dp(8));
		headerHint = newText(context, 14, HINT_NORMAL);
		headerTime = newText(context, 12, "");
		headerTime.setVisibility(View.GONE);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		// 底部：关闭加载更多时文字 GONE，高度为 0
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footerHint = newText(context, 14, FOOTER_NORMAL);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setPadding(0, dp(12), 0, dp(12));
		footer.addView(footerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A tap is the only way to load more here; the library also starts loading when the list
		// is pulled up past its bottom.
		OnClickListener loadMoreClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loadingMore) {
					loadingMore = true;
					footerHint.setText(FOOTER_LOADING);
					if (listener != null) {
						listener.onLoadMore();
					}
				}
			}
		};
		footer.setOnClickListener(loadMoreClick);
		footerHint.setOnClickListener(loadMoreClick);
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loadingMore = false;
		footerHint.setText(FOOTER_NORMAL);
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		if (!pulling) {
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(FOOTER_NORMAL);
	}

	public void stopXListView() {
		stopRefresh();
		stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			tracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				lastY = ev.getRawY();
				tracking = true;
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pull-to-refresh is always allowed here; the library can turn it off with
			// setPullRefreshEnable(false), which this stub does not have.
			if (pulling || (deltaY > 0 && getFirstVisiblePosition() == 0)) {
				if (!pulling) {
					pulling = true;
					// 列表自身的触摸状态作废（不滚动，也不当作点击）
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(headerContent.getLayoutParams().height + (int) (deltaY / PULL_RATIO));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (pulling) {
				pulling = false;
				if (refreshing || headerContent.getLayoutParams().height >= refreshHeight) {
					setHeaderHeight(refreshHeight);
					if (!refreshing) {
						refreshing = true;
						headerHint.setText(HINT_LOADING);
						if (listener != null) {
							listener.onRefresh();
						}
					}
				} else {
					// The header shuts at once here, where the library scrolls it back with an
					// animation.
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			headerHint.setText(lp.height >= refreshHeight ? HINT_READY : HINT_NORMAL);
		}
	}

	private TextView newText(Context context, int sizeSp, String text) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setTextColor(0xFF888888);
		textView.setText(text);
		return textView;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
