/*
 * Date label view whose layout and text fields are bound by AndroidAnnotations; it shows the day
 * in one field and "year/month" in the other.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import java.util.Calendar;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.time_pic_item_date_view)
public class TimePicDatePicView extends LinearLayout {
	
	
	@ViewById(R.id.day)
	TextView mDay;
	@ViewById(R.id.year_month)
	TextView mYearMonth;
	
	public TimePicDatePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePicDatePicView(Context context) {
		super(context);
	}
	
	/**
	 * Relies on the injected fields, which stay null until the generated subclass binds the views.
	 */
	public void setTime(int year,int month,int day){
		mDay.setText(day+"");
		mYearMonth.setText(year+"/"+month);
	}
	public void setTime(Calendar cal){
		// Calendar months count from zero, so 1 is added; for example, MONTH 0 is shown as 1.
		setTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
	}

}
