/*
 * Shows one picture set with its photo header, a row naming who liked it and its comment list, and
 * lets the current user post, reply to, copy and delete comments. init reads the set and child
 * from DataTranslator's static fields and picks one of three start paths. Each path ends by adding
 * a footer, installing a DetailAdapter and calling getData, which loads likes and then comments in
 * sequence. Network callbacks reach the adapter by unwrapping the HeaderViewListAdapter that
 * ListView puts around it because a footer exists when setAdapter runs. reply2Comment is shared
 * state: it is set by tapping someone else's comment, cleared by the back key or when submit hides
 * the keyboard, and attached to each new comment.
 */
package com.evtetro.mengmeng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.http.CommentHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.listener.TextWatcherAfterTextChange;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.CommentVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.CommentBtnT;
import com.evtetro.mengmeng.widget.MyEditText;
import com.evtetro.mengmeng.widget.NewPicListItemView;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 发表评论页
 */
@EActivity(R.layout.pic_set_comment_activity)
public class PicSetCommentActivity extends BaseActivity {

    /**
     * Start-mode codes chosen in init: 0 when no child was passed and the set already carries
     * photos, 1 when no child was passed and the set has no photos, 2 whenever a child was passed.
     */
    public static final int Comment_Page_From_NewPic = 0;
    public static final int Comment_Page_From_TimePic = 1;
    public static final int Comment_Page_From_Comment = 2;

    @ViewById(R.id.public_header_bar)
    PublicHeader header;
    @ViewById(R.id.pic_set_comment_list)
    ListView mList;
    @ViewById(R.id.pic_set_comment_bottom_edittext)
    MyEditText mEditText;
    @ViewById(R.id.pic_set_comment_send_comment_btn)
    Button mSubmitBtn;

    @ViewById(R.id.pic_set_comment_bottom_bar)
    View mBottomBar;
    
    // 点评按钮,这里主要用来更新评论条数
    private CommentBtnT mCommentBtn;
    /**
     * May be replaced by the server copy in initFromComment, and its comment count is changed
     * locally after posts and deletes.
     */
    PsetVO psetVO;
    ChildVO childVO;
    /**
     * The comment being answered; null means the next post is a top-level comment.
     */
    private CommentVO reply2Comment;

    @AfterViews
    void init() {
        // Both values are read once from DataTranslator's static fields, which the caller fills
        // before starting this screen.
        psetVO = DataTranslator.psetVO;
        childVO = DataTranslator.childVO;
        
        // With a reply pending, the back key drops it, empties the field, restores the default
        // hint and moves focus to the bottom bar; with no reply pending the handler changes
        // nothing.
        mEditText.setBackListener(new MyEditText.BackListener() {
            
            @Override
            public boolean back() {
                if (reply2Comment != null) {
                    reply2Comment = null;
                    mEditText.setText("");
                    mEditText.setHint(R.string.comment);
                    mEditText.clearFocus();
                    mBottomBar.requestFocus();
                }
                return false;
            }
        });

        initEditText();

        // 去掉华丽的拖拉效果
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Tapping your own comment offers deletion, tapping anyone else's starts a reply. The item
        // comes from the wrapping adapter, so header and footer rows and the likes row fail the
        // instanceof test and are ignored.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = mList.getAdapter().getItem(position);
                if (item instanceof CommentVO) {

                    final CommentVO commentVO = (CommentVO) item;
                    // Uids are compared as long values, so equal numbers match even when they are
                    // distinct Long objects.
                    if (commentVO.getUser().getUid().longValue() == UserKeeper.getCurrUserVO().getUid().longValue()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PicSetCommentActivity.this);
                        String del = getResources().getString(R.string.del);
                        final String[] items = { del };

                        builder.setTitle("删除我的评论").setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == 0) {
                                    CommentHttpService.delComment(psetVO.getSid(), commentVO.getCid(),
                                            new SingleCallBackHandler<Object>() {

                                                @Override
                                                public void onResult(ResultVO resultVO, Object data) {
                                                    // On success the comment is removed locally by cid,
                                                    // which also lowers the count; the list is not
                                                    // fetched again.
                                                    if (resultVO.isOk()) {
                                                        ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter())
                                                                .getWrappedAdapter()).delComment(commentVO.getCid());

                                                    } else {
                                                        Toast.makeText(getApplicationContext(), resultVO.getMessage(),
                                                                Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                }

                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // 回复XXX
                        showInputMethod();
                        // The hint names the relation of the comment's author, and the text is
                        // cleared so the reply starts empty.
                        mEditText.setHint("回复" + commentVO.getUser().getRelation() + "：");
                        mEditText.setText("");
                        reply2Comment = commentVO;
                    }
                }

            }
        });
        // Copy is always item 0, and delete is added as item 1 only for your own comments.
        // Returning true consumes the long press so the click listener does not also fire.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mList.getAdapter().getItem(position);
                if (item instanceof CommentVO) {
                    final CommentVO commentVO = (CommentVO) item;
                    String[] items;
                    if (commentVO.getUser().getUid().longValue() == UserKeeper.getCurrUserVO().getUid().longValue()) {
                        items = new String[] { "复制", "删除" };
                    } else {
                        items = new String[] { "复制" };
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PicSetCommentActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // ClipData is used from API 11 on; older systems get the plain
                                // setText call.
                                if(Build.VERSION.SDK_INT>=11){
                                    ClipData data = ClipData.newPlainText("", commentVO.getContent());
                                    cm.setPrimaryClip(data);
                                }else{
                                    cm.setText(commentVO.getContent());
                                }
                                
                            }

                            if (which == 1) {
                                CommentHttpService.delComment(psetVO.getSid(), commentVO.getCid(),
                                        new SingleCallBackHandler<Object>() {

                                            @Override
                                            public void onResult(ResultVO resultVO, Object data) {
                                                if (resultVO.isOk()) {
                                                    ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter())
                                                            .getWrappedAdapter()).delComment(commentVO.getCid());

                                                } else {
                                                    Toast.makeText(getApplicationContext(), resultVO.getMessage(),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return true;
            }
        });
        // The keyboard stays hidden when the screen opens; it appears only through
        // showInputMethod.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initHeader();

        // Example: childVO null and a set with 3 photos gives NewPic; childVO null and an empty or
        // null photo list gives TimePic; any non-null childVO gives Comment, whatever the photos.
        int type = Comment_Page_From_NewPic;

        if (childVO == null) {
            if (psetVO.getPhotos() == null || psetVO.getPhotos().isEmpty()) {
                // 没有图片，需要查询图片
                type = Comment_Page_From_TimePic;
            } else {
                type = Comment_Page_From_NewPic;
            }

        } else {
            type = Comment_Page_From_Comment;
        }

        if (type == Comment_Page_From_NewPic) {
            // 已有图片, 这里初始化HeaderView
            initFromNewPic();
        } else if (type == Comment_Page_From_TimePic) {
            initFromTimePic();

        } else {
            initFromComment();
        }
    }

    private void initEditText() {
        mEditText.addTextChangedListener(new TextWatcherAfterTextChange() {

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled only while the field holds text; the current state
                // is read first so setEnabled is called only when it actually changes.
                boolean isOk = mSubmitBtn.isEnabled();
                if (s.toString() == null || "".equals(s.toString())) {
                    if (isOk) {
                        mSubmitBtn.setEnabled(false);
                    }
                } else {
                    if (!isOk) {
                        mSubmitBtn.setEnabled(true);
                    }
                }

            }
        });

        // Starts disabled because the field is empty until the user types.
        mSubmitBtn.setEnabled(false);
    }

    private void initHeader() {
        header.setmInterface(new SimpleHeaderInterface() {
            @Override
            public boolean rightClick(View v) {
                PicSetCommentActivity.this.finish();
                return true;
            }
        });
    }

    /**
     * The photos are already in the set, so the header is built at once; childVO is replaced by
     * the current child from ChildKeeper. Header and footer are added before setAdapter so the
     * later casts to HeaderViewListAdapter hold.
     */
    private void initFromNewPic() {
        childVO = ChildKeeper.getCurrChildVO();
        initHeaderFromPhotos(psetVO.getPhotos());
        initAndAddFooter();

        mList.setAdapter(new DetailAdapter());
        // 请求数据
        getData();

    }

    /**
     * The layout variant comes from NewPicListItemView.getPsetType for these photos. The list is
     * written back into psetVO so the header shows exactly these photos, and the header's comment
     * button is kept in mCommentBtn so posts and deletes can refresh its count.
     */
    private void initHeaderFromPhotos(List<PhotoVO> photos) {
        // Header
        int type = NewPicListItemView.getPsetType(photos);
        NewPicListItemView header = new NewPicListItemView(this, type);
        initHeaderViewLayoutParam(header);
        psetVO.setPhotos(photos);
        header.setData(psetVO);
        mCommentBtn = header.getCommentBtn();
        mCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputMethod();
            }
        });
        mList.addHeaderView(header);
    }

    /**
     * Focus is requested before showSoftInput because the keyboard attaches to the focused view.
     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText.requestFocus();
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Takes the current child from ChildKeeper and then loads the set's photos before anything is
     * shown.
     */
    private void initFromTimePic() {
        childVO = ChildKeeper.getCurrChildVO();
        initWithOutPhoto();

    }

    /**
     * When the passed set lacks any field needQueryPset checks, the full set is fetched for the
     * child first. On failure only a toast is shown; no header, footer or adapter is installed.
     */
    private void initFromComment() {
        if (needQueryPset()) {
            PhotoHttpService.getPset(childVO.getChid(), psetVO.getSid(), new SingleCallBackHandler<PsetVO>() {

                @Override
                public void onResult(ResultVO resultVO, PsetVO pset) {
                    if (resultVO.isOk()) {
                        psetVO = pset;// 改成新的,后续会用到很多关于psetvo的属性
                        initWithOutPhoto();
                    } else {
                        Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            initWithOutPhoto();
        }

    }

    /**
     * True when the set is null or any of its comment count, user, like count or photo count is
     * null.
     */
    private boolean needQueryPset() {

        return psetVO == null || psetVO.getCommentNum() == null || psetVO.getUser() == null
                || psetVO.getGoodNum() == null || psetVO.getPhotoNum() == null;
    }

    /**
     * Queries the set's photos for the current user and child, passing 0 and 3. On failure the
     * header is skipped, so mCommentBtn stays null; the footer, the adapter and getData run in
     * both cases.
     */
    private void initWithOutPhoto() {
        PhotoHttpService.queryPhotoByPset(UserKeeper.getCurrUserVO().getUid(), childVO.getChid(), psetVO.getSid(), 0, 3,
                new ListCallBackHandler<PhotoVO>() {

                    @Override
                    public void onListResult(ResultVO resultVO, List<PhotoVO> result, int total) {

                        if (resultVO.isOk()) {
                            initHeaderFromPhotos(result);
                        } else {
                            Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        initAndAddFooter();

                        mList.setAdapter(new DetailAdapter());
                        // 请求数据
                        getData();
                    }
                });

    }

    /**
     * Adds a non-clickable transparent spacer 100 pixels high at the bottom of the list; as a
     * footer it also makes ListView wrap the adapter.
     */
    private void initAndAddFooter() {
        // footview
        TextView footer = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        footer.setLayoutParams(lp);
        footer.setClickable(false);
        footer.setBackgroundColor(Color.TRANSPARENT);
        mList.addFooterView(footer);
    }

    private void initHeaderViewLayoutParam(NewPicListItemView header) {
        View realItem = header.findViewById(R.id.realitem);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) realItem.getLayoutParams();
        // The margins are set in pixels straight on the layout params, and initPicLayout runs only
        // after they are applied.
        rlp.leftMargin = 16;
        rlp.rightMargin = 16;
        realItem.setLayoutParams(rlp);
        header.initPicLayout();
    }

    /**
     * Requests likes first, passing 0 and 100; the comment request is made inside the callback
     * whatever the outcome, so comments always load after the likes answer.
     */
    private void getData() {
        CommentHttpService.queryGood(UserKeeper.getCurrUserVO().getUid(),
                psetVO.getSid(), 0, 100, new ListCallBackHandler<FamilyUserVO>() {

                    @Override
                    public void onListResult(ResultVO resultVO, List<FamilyUserVO> result, int total) {
                        if (resultVO.isOk()) {
                            ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter())
                                    .addGoods(result);
                        } else {
                            Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                        getCommentData();
                    }
                });

    }

    /**
     * Clears the adapter's comments before adding the result, so each load replaces the list
     * instead of appending to it.
     */
    private void getCommentData() {
        CommentHttpService.queryComment(UserKeeper.getCurrUserVO().getUid(),
                psetVO.getSid(), null, null, new ListCallBackHandler<CommentVO>() {

                    @Override
                    public void onListResult(ResultVO resultVO, List<CommentVO> result, int total) {
                        if (resultVO.isOk()) {
                            ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter()).comments
                                    .clear();
                            ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter())
                                    .addComment(result);
                        } else {
                            Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * 提交评论
     */
    @Click(R.id.pic_set_comment_send_comment_btn)
    void submit() {
        // The button is already disabled for empty text, but the content is still checked here and
        // an empty value only shows a toast.
        boolean error = false;

        String content = mEditText.getText().toString();
        if (content == null || "".equals(content)) {
            error = true;
        }

        if (!error) {
            // 提交
            CommentVO commentVO = CommentVO.getInstance(psetVO.getSid(), content);
            // The reply target must be attached before hideInputMethod, which sets reply2Comment
            // back to null.
            commentVO.setToComment(reply2Comment);
            hideInputMethod();

            CommentHttpService.createComment(commentVO, new SingleCallBackHandler<CommentVO>() {

                @Override
                public void onResult(ResultVO resultVO, CommentVO comment) {

                    if (resultVO.isOk()) {
                        ((DetailAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter()).addCommentFirst(comment);
                        psetVO.setCommentNum(psetVO.getCommentNum() + 1);
                        // 图片查询失败时没有头部，也就没有点评按钮
                        if (mCommentBtn != null) {
                            mCommentBtn.setPsetVo(psetVO);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } else {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when it belongs to this field; hiding an already hidden one
        // leaves it hidden.
        if (imm.isActive(mEditText)) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

            // This reset sits inside the branch, so when the keyboard is not active for the field
            // the text, hint and reply2Comment stay as they were.
            mEditText.setText("");
            mEditText.setHint(R.string.comment);
            mEditText.clearFocus();
            mBottomBar.requestFocus();

            reply2Comment = null;
        }
    }

    /**
     * Example: a reply gives "回复<font color='blue'>" plus the child_relation string built from the
     * child's name and the replied user's relation, then "</font>:" and the escaped content; a
     * plain comment gives only the escaped content.
     */
    private String getReplyMsg(CommentVO commentVO) {
        if (commentVO.getToComment() != null) {
            // Relation text is wrapped in HTML so Html.fromHtml can color it; the content is escaped
            // so that what the user wrote shows as written.
            return "回复<font color='blue'>"
                    + getResources().getString(R.string.child_relation, childVO.getName(),
                            commentVO.getToComment().getUser().getRelation()) + "</font>:" + TextUtils.htmlEncode(commentVO.getContent());
        }

        return TextUtils.htmlEncode(commentVO.getContent());
    }

    /**
     * Positions here are local to the adapter: when goods is non-empty, position 0 is a single
     * likes row and comments follow; otherwise every position is a comment.
     */
    class DetailAdapter extends BaseAdapter {

        public static final int GOOD = 0;
        public static final int COMMENT = 1;
        /**
         * Two view types, so the ListView only hands a recycled view back to a row of the same
         * kind.
         */
        private final int[] TYPE = { GOOD, COMMENT };
        private List<FamilyUserVO> goods = new ArrayList<FamilyUserVO>();
        private List<CommentVO> comments = new ArrayList<CommentVO>();

        public void addGoods(List<FamilyUserVO> goods) {
            // Replaces the likes list with the given list itself instead of appending to it.
            this.goods = goods;
            notifyDataSetChanged();
        }

        public void addComment(List<CommentVO> comments) {
            // Appends; getCommentData clears the list first so a reload does not duplicate rows.
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        public void addCommentLast(CommentVO commentVO) {
            comments.add(commentVO);
            notifyDataSetChanged();
        }

        public void addCommentFirst(CommentVO commentVO) {
            comments.add(0, commentVO);
            notifyDataSetChanged();
        }

        /**
         * Removes the first comment whose cid matches, lowers the set's comment count by one,
         * refreshes the comment button when the header exists and redraws. The loop breaks
         * straight after comments.remove, so the iterator is never advanced after the list has
         * changed under it.
         */
        public void delComment(long cid) {

            if (comments != null && !comments.isEmpty()) {

                Iterator<CommentVO> iterator = comments.iterator();
                while (iterator.hasNext()) {
                    CommentVO commentVO = iterator.next();
                    if (commentVO.getCid().longValue() == cid) {
                        comments.remove(commentVO);
                        psetVO.setCommentNum(psetVO.getCommentNum() - 1);
                        if (mCommentBtn != null) mCommentBtn.setPsetVo(psetVO);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Example: 2 likers and 3 comments give a count of 4, position 0 is the likes row and
            // positions 1 to 3 map to comments 0 to 2; with no likers the count is 3 and every
            // position is a comment.
            return !goods.isEmpty() && position == 0 ? GOOD : COMMENT;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE.length;
        }

        @Override
        public int getCount() {
            return goods != null && !goods.isEmpty() ? comments.size() + 1 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.isEmpty() ? comments.get(position) : position == 0 ? goods : comments.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);

            AdapterViewHolder holder;
            // Only comment views get a holder as tag; a recycled likes view returns null here,
            // which does no harm because the likes branch looks its text view up directly.
            if (convertView == null) {
                // 构建布局
                holder = new AdapterViewHolder();
                if (type == GOOD) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.new_pic_set_detail_good,
                            null);

                } else {
                    // 评论
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.new_pic_set_detail_comment, null);

                    TextView user = (TextView) convertView.findViewById(R.id.new_pic_set_detail_comment_user);
                    holder.setView("user", user);

                    TextView date = (TextView) convertView.findViewById(R.id.new_pic_set_detail_comment_date);
                    holder.setView("date", date);

                    TextView content = (TextView) convertView.findViewById(R.id.new_pic_set_detail_comment_content);
                    holder.setView("content", content);

                    ImageView headpic = (ImageView) convertView.findViewById(R.id.new_pic_set_detail_comment_image);
                    holder.setView("headpic", headpic);

                    convertView.setTag(holder);
                }
            } else {
                holder = (AdapterViewHolder) convertView.getTag();
            }
            // 背景图替换
            if (type == COMMENT) {
                // The last row gets its own background; the layout may not contain realitem, hence
                // the null check.
                View realView = convertView.findViewById(R.id.realitem);
                if (null != realView) { // 存在realitem
                    if (position == getCount() - 1) {
                        realView.setBackgroundResource(R.drawable.new_pic_set_detail_last_comment_item);
                    } else {
                        realView.setBackgroundResource(R.drawable.new_pic_set_detail_item);
                    }
                }
            }

            if (type == COMMENT) {
                TextView user = (TextView) holder.getView("user");
                TextView date = (TextView) holder.getView("date");
                TextView content = (TextView) holder.getView("content");
                ImageView headpic = (ImageView) holder.getView("headpic");

                CommentVO comment = (CommentVO) getItem(position);
                user.setText(getRelationWithChild(comment.getUser().getRelation()));
                date.setText(DateUtil.getFormattedDate(comment.getCreateTime().intValue(), "M月d日 hh:mm"));
                content.setText(Html.fromHtml(getReplyMsg(comment)));
                // Every row shows the child's avatar, not the commenter's.
                ImageLoader.getInstance().displayImage(childVO.getAvatar(), headpic);
            } else {
                TextView user = (TextView) convertView.findViewById(R.id.new_pic_set_detail_good_text);
                user.setText(getGoodUser());
            }

            return convertView;
        }

        /**
         * Joins the likers' relations with a full-width comma, skipping any relation whose text
         * already occurs in the string built so far. Example: with child name N and relations A,
         * B, A the result is "N的A，N的B".
         */
        private String getGoodUser() {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < goods.size(); i++) {
                if (i == 0) {
                    sb.append(getRelationWithChild(goods.get(i).getRelation()));
                } else {
                    if (!sb.toString().contains(goods.get(i).getRelation())) {
                        sb.append("，" + getRelationWithChild(goods.get(i).getRelation()));
                    }
                }
            }
            return sb.toString();
        }

        private String getRelationWithChild(String relation) {
            // Example: child name N and relation R give "N的R".
            return childVO.getName() + "的" + relation;
        }
    }
}
