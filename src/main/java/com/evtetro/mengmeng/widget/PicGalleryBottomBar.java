/*
 * Bottom bar for a picture gallery that shows who uploaded a photo set, the photo's taking time,
 * and the result of DateUtil.parseDate on the current child's birth and that time.
 * AndroidAnnotations inflates the layout and binds the three TextViews in its generated subclass,
 * so the setters work only after that binding.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.pic_gallery_bottom_bar_view)
public class PicGalleryBottomBar extends RelativeLayout{
    
    /**
     * Values accepted by setType; any other value leaves both text sizes as they are.
     */
    public static int BIG_IMG = 0;
    public static int TIME_SET_DETAIL = 1;
    
    @ViewById(R.id.pic_gallery_bottom_uploader)
    TextView mUploader;
    @ViewById(R.id.pic_gallery_bottom_take_time)
    TextView mTakeTime;
    @ViewById(R.id.pic_gallery_bottom_child_age)
    TextView mChildAge;

    public PicGalleryBottomBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public PicGalleryBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PicGalleryBottomBar(Context context) {
        super(context);
    }

    public void setUploader(String uploader) {
        mUploader.setText(uploader);
    }
    
    public void setTakeTime(String takeTime) {
        mTakeTime.setText(takeTime);
    }
    
    public void setChildAge(String childAge) {
        mChildAge.setText(childAge);
    }
    
    public void setData(PhotoVO photo, PsetVO psetVO) {
        // The uploader is written only when the set, its user and the relation are all non-null;
        // otherwise the bar keeps its previous uploader text.
        if (psetVO != null && psetVO.getUser() != null && psetVO.getUser().getRelation() != null) {
            setUploader(psetVO.getUser().getRelation());
        }
        // The take time is formatted with the pattern yyyy.MM.dd, and photo must be non-null here.
        setTakeTime(DateUtil.getFormattedDate(photo.getTakeTimeNoNull(), "yyyy.MM.dd"));
        setChildAge(DateUtil.parseDate(ChildKeeper.getCurrChildVO().getBirth(), photo.getTakeTimeNoNull()));
    }
    
    public void setType(int type) {
        if (type == BIG_IMG) {
            // setTextSize(float) works in sp, so big-image mode shows both labels one sp larger
            // than time-set detail mode.
            mTakeTime.setTextSize(14);
            mChildAge.setTextSize(14);
        } else if (type == TIME_SET_DETAIL) {
            mTakeTime.setTextSize(13);
            mChildAge.setTextSize(13);
        }
    }
}
