/*
 * Acts as a list footer that asks its listener for more data when it comes into view. A pre-draw
 * hook fires the request once, then blocks further requests until the caller calls resetLoadState.
 * show and hide toggle both the footer and its inner content, and isShow reports the content's
 * visibility.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

public class ListViewLoadingFooter extends RelativeLayout{
    
    private GetDataListener dataListener;
    View content;
    
    /**
     * True from the moment a request fires until resetLoadState is called; while it is true, later
     * draws never call the listener again.
     */
    private boolean isLoading = false;

    public ListViewLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ListViewLoadingFooter(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.listview_loading_footer_view, this);
        
        content = this.findViewById(R.id.real_content_view);
        
        // Ask for more data once the footer becomes visible
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                // isShown needs this view and all its ancestors to be visible. The flag is set
                // even when no listener is attached, so the listener must be set before the footer
                // first shows.
                if(isShown() && !isLoading)
                {
                    isLoading = true;
                    if(dataListener != null)
                        dataListener.getData();
                }
                return true;
            }
            
        });
    }
   
    public void setDataListener(GetDataListener dataListener)
    {
        this.dataListener = dataListener;
    }
    
    public void hide()
    {
        this.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }
    
    public void show()
    {
        setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
    }
    
    public boolean isShow()
    {
        return content.getVisibility() == View.VISIBLE;
    }
    
    public void resetLoadState()
    {
        isLoading = false;
    }
    
    public interface GetDataListener
    {
        public void getData();
    }
}
