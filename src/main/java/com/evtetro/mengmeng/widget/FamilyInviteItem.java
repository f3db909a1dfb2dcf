/*
 * A row view with an avatar, a text and a nav icon, filled from the FamilyInviteItem styleable
 * attributes given in XML. The two-argument constructor reads those attributes, and afterViews
 * applies them once the layout's views are bound. onSelect swaps the nav icon, by default to the
 * invited icon.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.family_invite_item_view)
public class FamilyInviteItem extends RelativeLayout {

	@ViewById(R.id.nav)
	public ImageView nav;
	@ViewById(R.id.text)
	public TextView text;
	@ViewById(R.id.real_avatar)
	public ImageView realAvatar;
	@ViewById(R.id.avatar)
	public ImageView avatar;
	
	/**
	 * Kept between the constructor and afterViews because the child views are not bound yet inside
	 * the constructor. It stays null when the one-argument constructor is used, so no attributes
	 * are applied.
	 */
	TypedArray ta;

	public FamilyInviteItem(Context context) {
		super(context);
	}

	public FamilyInviteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs, R.styleable.FamilyInviteItem);
	}

	@AfterViews
	void afterViews() {
		if (ta != null) {
			// The avatar and text are set even when their attribute is absent, which can clear
			// them. The nav icon is replaced only when fi_nav yields a drawable, otherwise it
			// keeps the layout's image.
			avatar.setImageDrawable(ta.getDrawable(R.styleable.FamilyInviteItem_fi_avatar));
			Drawable navDrawable = ta.getDrawable(R.styleable.FamilyInviteItem_fi_nav);
			if (navDrawable != null) {
				nav.setImageDrawable(navDrawable);
			}
			text.setText(ta.getText(R.styleable.FamilyInviteItem_fi_text));
			// The TypedArray is returned to the system once all three attributes have been read.
			ta.recycle();
		}
	}
	
	public void onSelect() {
		onSelect(R.drawable.familym_icon_invited);
	}
	
	public void onSelect(int resid) {
		nav.setImageResource(resid);
	}
}
