package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that does the inflation and view binding for Inputer. Create it with build() or from
 * XML.
 */
public final class Inputer_
    extends Inputer
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Inputer_(Context context) {
        super(context);
        init_();
    }

    public Inputer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static Inputer build(Context context) {
        Inputer_ instance = new Inputer_(context);
        // build() calls onFinishInflate because the framework does not call it for views created
        // in code.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Ensures the layout is inflated and listeners are notified only once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.pub_inputer_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this listener with its own notifier, then restores whatever notifier was
        // active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static Inputer build(Context context, AttributeSet attrs) {
        Inputer_ instance = new Inputer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the views by id, then runs afterViews, which needs name, value and bottomLine to
        // be set.
        value = ((EditText) hasViews.findViewById(R.id.value));
        name = ((TextView) hasViews.findViewById(R.id.name));
        more = ((ImageView) hasViews.findViewById(R.id.more));
        bottomLine = hasViews.findViewById(R.id.bottom_line);
        afterViews();
    }

}
