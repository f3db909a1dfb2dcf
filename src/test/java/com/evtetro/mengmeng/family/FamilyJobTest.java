package com.evtetro.mengmeng.family;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoNumActivity_;
import com.evtetro.mengmeng.activity.FamiliesManageActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MyChildActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Steps the family jobs share: joining a family over the API, list rows, results, More → My children → family. */
public abstract class FamilyJobTest extends JobTest {

	/** The row view at the list position, once the list shows it. */
	protected View row(ListView list, int position) {
		waitUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** A finger scrolls the pull-to-refresh list to its start (down) or end, then pulls it there and lets go. */
	protected void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		int dy = down ? view.getHeight() : -view.getHeight();
		for (int i = 0; i < 5 && (down ? list.getFirstVisiblePosition() > 0
				: list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			drag(view, dy);
			settle();
		}
		drag(view, dy);
	}

	/** A finger drags the view by dy from its top (dy > 0) or bottom and lets go. */
	private void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = dy > 0 ? 1 : view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** From the main list: More → My children → the child at the row → its page → family members. */
	protected FamiliesManageActivity_ familyOf(MainPicListActivity_ main, int childRow) {
		click(more(main), R.id.my_child);
		MyChildActivity_ myChild = next(MyChildActivity_.class);
		clickRow(myChild.findViewById(R.id.new_comment_list), childRow);
		click(next(ChildInfoNumActivity_.class), R.id.family);
		return next(FamiliesManageActivity_.class);
	}
}
