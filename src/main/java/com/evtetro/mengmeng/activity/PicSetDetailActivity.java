/*
 * Shows one photo set as a paged gallery: the first page is a header for the set and the later
 * pages are its photos, over a background image taken from the set's first photo. The set comes
 * from the static DataTranslator.psetVO, which must be filled before this screen starts.
 * initViewPager reads that set, wires the header menu and the bottom bar, then fetches the photos
 * and hands them to a PicSetDetailAdapter. The header menu edits, shares or deletes the set. A
 * successful delete leaves its result in DataTranslator fields and then finishes.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.APIConstant;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.CommentBtnT;
import com.evtetro.mengmeng.widget.DetailBottomBar;
import com.evtetro.mengmeng.widget.ListLoadingView;
import com.evtetro.mengmeng.widget.PicDetailGallery;
import com.evtetro.mengmeng.widget.PicSetDetailAdapter;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pic_set_detail_activity)
public class PicSetDetailActivity extends BaseActivity {

    @ViewById(R.id.pic_set_detail_gallery)
    PicDetailGallery mGallery;

    @ViewById(R.id.pic_set_detail_header)
    PublicHeader header;

    @ViewById(R.id.pic_set_detail_background_image)
    ImageView mBackGroundView;

    @ViewById(R.id.pic_set_detail_bottom_bar)
    DetailBottomBar mBottomBar;

    @ViewById(R.id.load_view)
    ListLoadingView listLoadingView;

    /**
     * Set shown by this screen, copied from DataTranslator.psetVO at setup and reused by the
     * gallery header, the bottom bar and the edit, share and delete actions.
     */
    PsetVO psetVO;
    /**
     * Photo count reported by the set; it is both the page label's denominator and the size of the
     * photo request.
     */
    private int mPicCount;

    @Override
    public void onRestart() {
        super.onRestart();
        // The gallery header is rebuilt from psetVO and redrawn only when another screen has set
        // DataTranslator.needResume; otherwise returning here keeps the header as it was.
        if (DataTranslator.needResume) {
            mGallery.setHeaderData(psetVO);
            mGallery.getmHeaderView().invalidate();
        }
    }

    @AfterViews
    void initViewPager() {
        // Only the background image listener below hides this loading view.
        listLoadingView.show();
        psetVO = DataTranslator.psetVO;
        mPicCount = psetVO.getPhotoNum();
        // psetVO and mPicCount must be set before these helpers run, because each of them reads
        // psetVO.
        initHeader();
        initGalleryHeader();
        initBottomBar();

        // pager
        mGallery.setmPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Page 0 is the set header, so page n shows adapter item n - 1 and the label reads
            // n/count. With 5 photos, page 3 shows "3/5" and item 2. On page 0 the label becomes
            // "0/5" but the bar is hidden.
            public void onPageSelected(int position) {
                mBottomBar.setPage(position + "/" + mPicCount);
                if (position == 0) {
                    mBottomBar.setVisibility(View.INVISIBLE);
                } else {
                    PhotoVO photo = (PhotoVO) mGallery.getDataAdapter().getItem(position - 1);
                    mBottomBar.setPhotoVO(photo);
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // All of the set's photos are requested at once, offset 0 and size the set's photo count, so
        // the adapter holds every photo that the page label counts.
        PhotoHttpService.queryPhotoByPset(UserKeeper.getCurrUserVO().getUid(), psetVO.getChild().getChid(), psetVO.
            getSid(), 0, mPicCount, new ListCallBackHandler<PhotoVO>() {
            @Override
            public void onListResult(ResultVO resultVO, List<PhotoVO> obj, int count) {
                // On success the adapter is built from the returned photos; on failure no adapter
                // is set and only the server message is shown.
                if (resultVO.isOk()) {
                    mGallery.setDataAdapter(new PicSetDetailAdapter(obj, psetVO, PicSetDetailActivity.this));
                } else {
                    Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Title is the current child's name from ChildKeeper, not a value read from psetVO.
        header.setMiddleText(ChildKeeper.getCurrChildVO().getName());
        // Uses the first photo as the blurred background, so the set must have at least one photo.
        // The loading view stays visible until this image finishes; a failed or cancelled load
        // hides it at once.
        ImageLoader.getInstance().displayImage(psetVO.getPhotos().get(0).getUrl(), mBackGroundView, new ImageLoadingListener() {
            @Override public void onLoadingStarted(String imageUri, View view) {}
            @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) { listLoadingView.setVisibility(View.GONE); }
            @Override public void onLoadingCancelled(String imageUri, View view) { listLoadingView.setVisibility(View.GONE); }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Loading view is hidden one second after the image completes, posted through the
                // background view.
                mBackGroundView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listLoadingView.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
    }

    private void initGalleryHeader() {
        mGallery.setHeaderData(psetVO);
    }

    private void initHeader() {
        header.setmParent(this);
        header.setmInterface(new SimpleHeaderInterface() {
            @Override
            public boolean rightClick(View v) {
                // Menu entries come from the pic_detail_more array, and positions 0, 1 and 2 map
                // to edit, share and delete below, so reordering the array changes which action
                // runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(PicSetDetailActivity.this);
                String[] items = getResources().getStringArray(R.array.pic_detail_more);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(PicSetDetailActivity.this, EditPicSetActivity_.class);
                            // clean() runs before psetVO is stored, so the editor sees this set
                            // and none of the earlier translator state.
                            DataTranslator.clean();
                            DataTranslator.psetVO = psetVO;
                            startActivity(intent);
                        } else if (which == 1) {
                            CircleShareContent circleMedia = new CircleShareContent();
                            circleMedia.setTargetUrl(APIConstant.Web.getPset(psetVO.getSid()));
                            // Title falls back to the share_default_desc string, filled with the
                            // current child's name, when the summary is null or empty.
                            circleMedia.setTitle((psetVO.getSummary() != null && psetVO.getSummary().length() != 0) ? psetVO.getSummary() :
                                getString(R.string.share_default_desc, ChildKeeper.getCurrChildVO().getName()));
                            circleMedia.setShareContent("content");

                            // Share image is the set's first photo, the same one used for the
                            // background.
                            circleMedia.setShareImage(new UMImage(getActivity(), psetVO.getPhotos().get(0).getUrl()));
                            Constants.mController.setShareMedia(circleMedia);
                            Constants.mController.directShare(PicSetDetailActivity.this.getActivity(),
                                SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                        // Only result codes 200 and 40000 show a toast (the
                                        // success and cancel strings); any other code ends without
                                        // feedback.
                                        if (eCode == 200) {
                                            Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
                                        } else if (eCode == 40000) {
                                            Toast.makeText(getActivity(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        } else if (which == 2) {
                            // Deletion sends the current child's id from ChildKeeper together with
                            // this set's id.
                            PhotoHttpService.delPset(ChildKeeper.getCurrChildVO().getChid(), psetVO.getSid(), new SingleCallBackHandler<Object>() {

                                @Override
                                public void onResult(ResultVO resultVO, Object obj) {
                                    if (resultVO.isOk()) {
                                        // On success the deleted set and the delPset flag are left
                                        // in DataTranslator, after clearing it, before this screen
                                        // finishes. On failure the screen stays open and shows the
                                        // server message.
                                        DataTranslator.clean();
                                        DataTranslator.psetVO = psetVO;
                                        DataTranslator.delPset = true;
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        // Dialog closes right after any choice; share and delete results arrive
                        // later through their callbacks.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
                // Returning true reports the right-button click as handled.
                return true;
            }
        });
    }

    private void initBottomBar() {
        mBottomBar.setType(CommentBtnT.DETAIL_BOTTOM);
        mBottomBar.setPsetVO(psetVO);
        // Starts hidden because the gallery opens on the header page; onPageSelected shows it for
        // photo pages.
        mBottomBar.setVisibility(View.INVISIBLE);
        mBottomBar.setChangedListener(new DetailBottomBar.DataChangedListener() {
            @Override
            public void change(PhotoVO photo) {
                // When the bar changes a photo, the whole pager adapter is notified so the pages
                // redraw with the new data.
                mGallery.getmPager().getAdapter().notifyDataSetChanged();
            }
        });
    }
}
