package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FamilyInviteItem_
    extends FamilyInviteItem
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Without attributes the styled array stays null and afterViews sets nothing.
     */
    public FamilyInviteItem_(Context context) {
        super(context);
        init_();
    }

    public FamilyInviteItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FamilyInviteItem build(Context context) {
        FamilyInviteItem_ instance_ = new FamilyInviteItem_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.family_invite_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static FamilyInviteItem build(Context context, AttributeSet attrs) {
        FamilyInviteItem_ instance_ = new FamilyInviteItem_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public void onViewChanged(HasViews hasViews) {
        nav = ((ImageView) hasViews.findViewById(R.id.nav));
        text = ((TextView) hasViews.findViewById(R.id.text));
        realAvatar = ((ImageView) hasViews.findViewById(R.id.real_avatar));
        avatar = ((ImageView) hasViews.findViewById(R.id.avatar));
        // afterViews runs only after every field is bound, so it can read them.
        afterViews();
    }

}
