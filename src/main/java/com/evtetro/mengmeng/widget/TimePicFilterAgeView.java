/*
 * A sliding drawer that lists age and time filters as expandable groups. At first it shows one
 * placeholder group labelled as loading, until updateExpandListData swaps in the groups and child
 * lists built by TimeFilterUtil. Clicking a child, or a Today or Born group, sends an Age to the
 * optional OnItemClickListener, hides the view and collapses every group. Expanding a group
 * collapses all the others. show and hide slide the list in and out sideways by its own width over
 * 500 ms, and a tap on the view itself also calls hide.
 */
package com.evtetro.mengmeng.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.domain.AgeFilter;
import com.evtetro.mengmeng.util.TimeFilterUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;

/**
 * Description:
 * 时间抽屉列表
 */
@EViewGroup(R.layout.main_pic_filterage_btn_view)
public class TimePicFilterAgeView extends LinearLayout {


    /**
     * Optional and may stay null; every callback site checks for null before calling it.
     */
    private OnItemClickListener mClickListener;

    public void setmClickListener(OnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * Set in init after inflation; every listener and both animations act on this list.
     */
    ExpandableListView mFilterList;


    public TimePicFilterAgeView(Context context) {
        super(context);
        init();
    }

    public TimePicFilterAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Installs a one-group placeholder adapter, so the list can be drawn and counted before real
     * data comes in.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.main_pic_filterage_btn_view,
                this);
        mFilterList = (ExpandableListView) findViewById(R.id.expendlist);
        List<AgeFilter> childAgeGroup = new ArrayList<AgeFilter>();
        List<List<AgeFilter>> childMonth = new ArrayList<List<AgeFilter>>();
        AgeFilter ageFilter;
        ageFilter = new AgeFilter("加载中", null);
        childAgeGroup.add(ageFilter);
        // The empty child list keeps child.get(0) valid for the single placeholder group, so
        // getChildrenCount returns 0 for it.
        List<AgeFilter> lst = new ArrayList<AgeFilter>();
        childMonth.add(lst);
        ExpandListAdapter adapter = new ExpandListAdapter(childAgeGroup, childMonth);

        mFilterList.setAdapter(adapter);
        mFilterList.setGroupIndicator(null);
        mFilterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The cast holds because the adapter's child lists contain only AgeFilter items.
                AgeFilter af = (AgeFilter) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (mClickListener != null) {
                    mClickListener.onChildClick(af.getAge());
                }

                // Hides at once, without the slide animation that hide() plays.
                setVisibility(View.INVISIBLE);

                // Collapses every group so the drawer opens with all groups closed the next time
                // it is shown.
                for (int i = 0; i < parent.getExpandableListAdapter().getGroupCount(); i++) {
                    mFilterList.collapseGroup(i);
                }

                return true;
            }
        });
        // 一级分组展开
        mFilterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Keeps at most one group open; for example, with four groups and group 2 just
                // expanded, groups 0, 1 and 3 are collapsed.
                int gCount = mFilterList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < gCount; i++) {
                    if (i != groupPosition) {
                        mFilterList.collapseGroup(i);
                    }
                }
                //刷新
                ((BaseAdapter) mFilterList.getAdapter()).notifyDataSetChanged();
            }
        });


        mFilterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Stays false for groups other than Today and Born, so the list expands or
                // collapses those as usual.
                boolean thisClicked = false;
                AgeFilter af = (AgeFilter) parent.getExpandableListAdapter().getGroup(groupPosition);

                if (af.getType() == AgeFilter.Today) {
                    thisClicked = true;
                    if (mClickListener != null) {
                        // A Today group sends a null Age, unlike Born, which sends a flagged Age.
                        mClickListener.onGroupClick(null);
                    }
                    setVisibility(View.INVISIBLE);

                    for (int i = 0; i < parent.getExpandableListAdapter().getGroupCount(); i++) {
                        mFilterList.collapseGroup(i);
                    }
                }
                else if (af.getType() == AgeFilter.Born) {
                    thisClicked = true;
                    if (mClickListener != null) {
                        // A Born group sends an Age of 0, 0, 0 marked as not born.
                        Age age = new Age(0, 0, 0);
                        age.setNotBorn(true);

                        mClickListener.onGroupClick(age);
                    }
                    setVisibility(View.INVISIBLE);

                    for (int i = 0; i < parent.getExpandableListAdapter().getGroupCount(); i++) {
                        mFilterList.collapseGroup(i);
                    }
                }
                return thisClicked;
            }
        });

        // A tap on this view outside the list rows closes the drawer with the slide animation.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        // The list starts one full width to the left and slides to 0; for a 300 px wide list it
        // moves from -300 to 0.
        Animation mShowAction = new TranslateAnimation(-mFilterList.getWidth(),
                0, 0, 0);
        mShowAction.setDuration(500);
        mFilterList.startAnimation(mShowAction);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        Animation ani = mFilterList.getAnimation();
        // Starts nothing while an earlier show or hide animation is still running, so repeated
        // taps don't restart the slide.
        if (ani == null || ani.hasEnded()) {
            Animation mHiddenAction = new TranslateAnimation(0, -mFilterList.getWidth(), 0,
                    0);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation lets the next hide see no animation and run.
                    mFilterList.clearAnimation();//完成后清除动画
                    setVisibility(View.INVISIBLE);
                }
            });
            mHiddenAction.setDuration(500);
            mFilterList.startAnimation(mHiddenAction);
        }
    }

    public void updateExpandListData(List<TimePhotoVO> timePhotoVOList, ChildVO childVO) {
        // Null or empty input keeps the current groups, such as the loading placeholder.
        if (timePhotoVOList == null || timePhotoVOList.isEmpty()) {
            return;
        }
        // initFilterList fills TimeFilterUtil's static yearGroup and monthByYearGroup, which the
        // next line reads, so it must run first.
        TimeFilterUtil.initFilterList(timePhotoVOList, childVO);
        ((ExpandListAdapter) mFilterList.getExpandableListAdapter()).updateData(TimeFilterUtil.yearGroup, TimeFilterUtil.monthByYearGroup);
    }


    public interface OnItemClickListener {
        public void onChildClick(Age age);

        public void onGroupClick(Age age);
    }

    /**
     * Holds a list of group filters and a parallel list of child lists; the child list at index i
     * belongs to group i.
     */
    class ExpandListAdapter extends BaseExpandableListAdapter {
        private List<AgeFilter> group;
        private List<List<AgeFilter>> child;

        public ExpandListAdapter(List<AgeFilter> group, List<List<AgeFilter>> child) {
            this.group = group;
            this.child = child;
        }

        //更新数据
        public void updateData(List<AgeFilter> group, List<List<AgeFilter>> child) {
            this.group = group;
            this.child = child;
            // Refreshes the list so it shows the swapped-in lists.
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return (group == null ? 0 : group.size());
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs one child entry for each group index; a null entry counts as zero children.
            return (child == null || child.get(groupPosition) == null) ? 0 : child.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position is used as the id; hasStableIds returns false, so ids don't need to
            // survive data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child has id 0; only the click position is used to find its AgeFilter.
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AdapterViewHolder holder;
            if (convertView == null) {
                holder = new AdapterViewHolder();
                // A new row caches its text and arrow views in the holder under the keys "sui" and
                // "arrow", so reused rows skip findViewById.
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.time_pic_filter_group_layout, null);
                TextView tv = (TextView) convertView.findViewById(R.id.time_pic_filter_group_text);

                holder.setView("sui", tv);

                ImageView iv = (ImageView) convertView.findViewById(R.id.time_pic_filter_group_arrow);
                holder.setView("arrow", iv);
                convertView.setTag(holder);
            } else {
                holder = (AdapterViewHolder) convertView.getTag();
            }

            TextView tv = (TextView) holder.getView("sui");
            tv.setText(group.get(groupPosition).getDesc());

            ImageView iv = (ImageView) holder.getView("arrow");
            // Today shows the drop_top arrow at no rotation, Born hides its arrow but keeps its
            // space, and any other group shows drop_up turned to match its state.
            if (group.get(groupPosition).getType() == AgeFilter.Today) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.drop_top);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) iv.setRotation(0);
            } else if (group.get(groupPosition).getType() == AgeFilter.Born) {
                iv.setVisibility(View.INVISIBLE);
            } else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.drop_up);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Recycled rows keep their last rotation, so the arrow turns to 180 when the
                    // group is expanded and back to 0 when it is collapsed; for example, a
                    // collapsed row reused for an expanded group goes from 0 to 180.
                    if (iv.getRotation() == 0) {
                        if (isExpanded){
                            iv.setRotation(180);
                        }
                    } else {
                    	if (!isExpanded){
                    		iv.setRotation(0);
                        }
                    }
                } else {
                	// Before HONEYCOMB there is no setRotation, so the image itself switches
                	// between drop_down and drop_up.
                	if (isExpanded){
                		iv.setImageResource(R.drawable.drop_down);
                    }else {
                    	iv.setImageResource(R.drawable.drop_up);
                    }
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are reused without a holder, so the text view is looked up on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.time_pic_filter_child_layout, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.time_pic_filter_child_text);
            tv.setText(child.get(groupPosition).get(childPosition).getDesc());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Tells the list that ids may change, so it does not match rows across refreshes by
            // id.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child can be selected, so each child row fires the child click listener.
            return true;
        }
    }
}
