/*
 * Replacement of the ViewBadger BadgeView widget (count badge over a view): a TextView with a red round
 * background and white text, laid over its target. The target is taken out of its parent and a FrameLayout
 * (same index, same LayoutParams) holding the target and the badge is put in its place. Hidden until show().
 * Position: only 2, top-right, the one the app uses.
 */
package subzero.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE53935);
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);
		setTextColor(0xFFFFFFFF);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** 只用到 2：右上角 */
	public void setBadgePosition(int position) {
		// The argument is ignored; ViewBadger places the badge top-left, at a bottom corner or
		// centred for other positions.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// ViewBadger also keeps a small margin from the corner; here the badge sits flush.
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** animate 不做动画，直接隐藏 */
	public void hide(boolean animate) {
		setVisibility(View.GONE);
	}
}
