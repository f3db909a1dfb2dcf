/*
 * A labeled text field with a "more" icon; AndroidAnnotations binds it from its layout. It reads
 * the same styleable as ImageInputer, but here ii_name is read as text for the label rather than
 * as a drawable, and ii_value pre-fills the field. The attributes are held in ta until afterViews
 * applies and recycles them.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

//输入框控件，带名称，编辑，旁边更多图标

@EViewGroup(R.layout.pub_inputer_view)
public class Inputer extends RelativeLayout {


	/**
	 * Set only by the attribute constructor; while it is null, afterViews applies nothing.
	 */
	TypedArray ta;
	@ViewById(R.id.name)
	public TextView name;
	@ViewById(R.id.value)
	public EditText value;	
	@ViewById(R.id.more)
	public ImageView more;
	@ViewById(R.id.bottom_line)
	View bottomLine;
	public Inputer(Context context) {
		super(context);
	}

	public Inputer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs, R.styleable.ImageInputer);

	}

	@AfterViews
	void afterViews() {
		if (ta != null) {
			name.setText(ta.getText(R.styleable.ImageInputer_ii_name));
			value.setHint(ta.getText(R.styleable.ImageInputer_ii_hint));
			if (ta.getBoolean(R.styleable.ImageInputer_ii_bottomLine, false)) {
				bottomLine.setVisibility(View.VISIBLE);
			}
			// Pre-fills the field, so getValue returns this text until the user edits it.
			value.setText(ta.getText(R.styleable.ImageInputer_ii_value));
			ta.recycle();
		}
	}
	public String getValue(){
		return value.getText().toString();
	}
	
}
