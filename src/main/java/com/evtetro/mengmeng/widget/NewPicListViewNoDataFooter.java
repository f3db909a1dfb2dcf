/*
 * A static footer that marks the end of the list. hide and show switch both the footer and its
 * inflated content view, and isShow reads the content view's visibility.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

/**
 * 列表的结束小脚
 *
 */
public class NewPicListViewNoDataFooter extends RelativeLayout {


    View content;
    ImageView animatImage;

    public NewPicListViewNoDataFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPicListViewNoDataFooter(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_pic_listview_end_footer_view, this);
        content = this.findViewById(R.id.real_content_view);
    }

    /**
     * GONE on the footer itself also removes its space from the list, not just its drawing.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        return content.getVisibility() == View.VISIBLE;
    }


}
