/*
 * Shows and edits one child's profile (name, gender, birth date, the current user's relation and
 * avatar) and the counts of family members, visits and photos. The child is read from
 * DataTranslator.childVO in afterViews, so it must be set before this activity starts. Each edit
 * changes the on-screen value first and then sends it to the server, ignoring the reply. Name,
 * relation and avatar edits go to other activities and come back through the @OnActivityResult
 * handlers matched by request code. The avatar is chosen (code 3), cropped (code 4), uploaded, and
 * then set on both the child and the current user. The child's creator also sees a header icon for
 * deleting the child; after a delete the app switches to another child or opens the add-child
 * screen.
 */
package com.evtetro.mengmeng.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.RelationKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.vo.VisitVO;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.PullDownMenuView;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_update_activity)
public class ChildInfoNumActivity extends BaseActivity{
	private static final int NAME_REQUESTCODE = 1;
	private static final int RELATION_REQUESTCODE = 2;
	private static final int AVATAR_CHOOSE_REQUESTCODE = 3;

	private static final int AVATAR_REQUESTCODE = 4;
	
	@ViewById(R.id.header)
	PublicHeader  header;
	@ViewById(R.id.name) LinerSelector name;
	@ViewById(R.id.gender) LinerSelector gender;
	@ViewById(R.id.birth) LinerSelector birth;
	@ViewById(R.id.relation) LinerSelector relation;
	
	@ViewById(R.id.avatar)  ImageView avatar;
	@ViewById(R.id.family)  TextView family;
	@ViewById(R.id.visit)  TextView visit;
	@ViewById(R.id.photo)  TextView photo;
	
	/**
	 * Birth date split into Calendar fields with a zero-based month; these seed the date picker
	 * and let a repeated pick be spotted.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    
	ChildVO child;
	List<ChildVO>  children;
	Bitmap avatarBitmap;
	String photoId;
    DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Picking the date already shown returns here, so no server update is sent.
			if(mYear==year&&mMonth==monthOfYear&&mDay==dayOfMonth){
				return;
			}
			mYear=year;
			mMonth=monthOfYear;
			mDay=dayOfMonth;
			birth.setRightText(DateUtil.getFormattedDate(year, monthOfYear, dayOfMonth));
		    // The request object carries only the id and the new birth, so the server update sends
		    // just the date. The local child also gets the birth, because updateChild copies the
		    // whole local child into ChildKeeper.
		    ChildVO childVO=new ChildVO();
			childVO.setChid(child.getChid());
			childVO.setBirth(DateUtil.getTime(mYear, mMonth, mDay));
			child.setBirth(childVO.getBirth());
			updateChild(childVO);
		}
	};
	
	@Click(R.id.family)
	void family() {
		Intent intent = new Intent(this, FamiliesManageActivity_.class);
		// The child reaches the next screen through the static DataTranslator field, not through
		// intent extras.
		DataTranslator.clean();
		DataTranslator.childVO = child;
		startActivity(intent);
	}
	
	@Click(R.id.visit)
	void visit() {
		Intent intent = new Intent(this, VisitActivity_.class);
		DataTranslator.clean();
		DataTranslator.childVO = child;
		startActivity(intent);
	}
	
	@Click(R.id.photo)
	void photo() {
		Intent intent = new Intent(this, MainPicListActivity_.class);
		DataTranslator.clean();
		// Makes this child the current one before the picture list opens, so the list shows its
		// photos.
		ChildKeeper.changeChid(child);
		intent.putExtra("type", MainPicListActivity.Show_Time_Pic_Page);
		startActivity(intent);
	}
	
	@AfterViews
	void afterViews(){
		// Every init method below dereferences child, so DataTranslator.childVO must be non-null
		// here.
		this.child =DataTranslator.childVO;
		initHeader();
		initFamily();
        initVisit();
        initPhoto();
		initData();
		ImageLoader.getInstance().displayImage(child.getAvatar(), avatar, Constants.DEFAULT_CHILD_AVATAR_OPTS);
	}
	
	private void initHeader(){
		// The list is used by delete to pick a replacement child. When it is missing it is fetched
		// asynchronously, so it stays null until the reply arrives.
		children=DataTranslator.children;
		//防止为空
		if (children == null) {
			ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(), null, null, false,
					new ListCallBackHandler<ChildVO>() {
						@Override
						public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
							children=obj;
						}
					});
		}
		header.setmParent(this);
		header.setBackgroundResource(R.drawable.more_mychild_nav);
		// Uids are compared with longValue() so the boxed Longs match by value; only the child's
		// creator gets the more icon.
		if(this.child.getCreateUser().getUid().longValue()==UserKeeper.getCurrUserVO().getUid().longValue()){
			header.setRightImage(R.drawable.nav_more_selector);
		}
		header.setmInterface(new SimpleHeaderInterface() {
			@Override
			public boolean rightClick(View v) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ChildInfoNumActivity.this);
				alertBuilder.setTitle("删除孩子？")
						.setMessage("将孩子删除后，同时会删除孩子照片，确认删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ChildHttpService.delChild(child.getChid(), new SingleCallBackHandler<Object>() {
									@Override
									public void onResult(ResultVO resultVO, Object obj) {
										// If the deleted child was not the current one, the
										// picture list opens directly. Otherwise the first other
										// child in children becomes current. For example, deleting
										// current A from [A, B, C] makes B current; with no other
										// child the add-child screen opens.
										if (resultVO.isOk()) {
											//如果删除的不是当前孩子则直接跳转至图片列表页
                                            if(ChildKeeper.getCurrChildVO().getChid().longValue()!=child.getChid().longValue()){
                                                Intent intent = new Intent(ChildInfoNumActivity.this,MainPicListActivity_.class);
                                                startActivity(intent);
                                            }else{
                                                // The list still contains the deleted child, so more
                                                // than one entry means another child exists.
                                                if (children != null && children.size() > 1) {
                                                    for (ChildVO ch : children) {
                                                        if (ch.getChid().longValue() != child.getChid().longValue()) {
                                                            ChildKeeper.changeChid(ch);
                                                            break;
                                                        }
                                                    }
                                                    //切换到其他孩子后跳转至图片列表页
                                                    Intent intent = new Intent(ChildInfoNumActivity.this,MainPicListActivity_.class);
                                                    startActivity(intent);
                                                }else{
                                                	//没有其他孩子，跳转至添加孩子页
                                                	Intent intent = new Intent(ChildInfoNumActivity.this,ChildInfoActivity_.class);
                                                    startActivity(intent);
                                                }
                                            }
											// The deleted child is removed from the pull-down menu
											// before this screen finishes, on every success path.
											PullDownMenuView.getInstance(ChildInfoNumActivity.this).deleteChild(child);
											finish();
										}else{
                                            Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
									}
								});
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
						.create();
				alertBuilder.show();
				return true;
			}
		});
	}
	private void initData(){
		Calendar cal = Calendar.getInstance();
		// Birth is held in seconds; multiplying by the long 1000L keeps the product in long range.
		// For example, 1000000000 s becomes 1000000000000 ms, which would overflow an int.
		cal.setTimeInMillis(child.getBirth()*1000L);
		mYear=cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is the convention DatePickerDialog
		// expects.
		mMonth=cal.get(Calendar.MONTH);
		mDay=cal.get(Calendar.DAY_OF_MONTH);
		name.setRightText(child.getName());
		// Gender is an index into R.array.gender; a value of 1 shows the array's second entry.
		gender.setRightText(getResources().getStringArray(R.array.gender)[child.getGender()]);
		birth.setRightText(DateUtil.getFormattedDate(mYear, mMonth, mDay));
		// The relation belongs to the current user, so the family record is fetched for this child
		// and that user's uid.
		ChildHttpService.getFamily(child.getChid(), UserKeeper.getCurrUserVO().getUid(), false,new SingleCallBackHandler<FamilyUserVO>() {
			@Override
			public void onResult(ResultVO resultVO, FamilyUserVO obj) {
				if(resultVO.isOk() && obj!=null){
					relation.setRightText(obj.getRelation());
				}
			}
		});
	}
	private void initFamily(){
		// The empty-string concatenation turns the number into text before it is shown.
		family.setText(""+child.getFamilyNum());
	}
	
	private void initVisit(){
		UserHttpService.queryVisit(null, child.getChid(), 0, 0,  new ListCallBackHandler<VisitVO>() {
			@Override
			public void onListResult(ResultVO resultVO, List<VisitVO> obj, int total) {
				// Only the reply's total is used; the visit list is ignored, and the count is set
				// even when the call fails.
				visit.setText(new StringBuilder().append(total).toString());
			}
		});
	}
	
	private void initPhoto(){
		PhotoHttpService.queryPhoto(UserKeeper.getCurrUserVO().getUid(), child.getChid(), 0, 0,
                new ListCallBackHandler<PhotoVO>(){
                    public void onListResult(final ResultVO resultVO, final List<PhotoVO> obj, final int total){
                        // Unlike the visit count, the photo count changes only on a successful
                        // reply.
                        if (resultVO.isOk()){
                        	photo.setText(String.valueOf(total));
                        }
                    }
                });
	}
	
	@Click(R.id.avatar_choose)
	void onSetAvatar(){
		// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream; the
		// result arrives in onAvatarChooseResult.
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/jpeg");
        startActivityForResult(getImage, AVATAR_CHOOSE_REQUESTCODE);
	}
	
	@Click(R.id.name)
	void onSetName(){
		Intent intent=new Intent(this,ChildInfoSetterActivity_.class);
		intent.putExtra("title", new StringBuilder().append(getString(R.string.child)).append(getString(R.string.name)).toString());
		intent.putExtra("type", ChildInfoSetterActivity.UPDATE);
		intent.putExtra("name",getString(R.string.name));
		// The current name is passed so the setter opens prefilled; UPDATE makes the setter
		// confirm through its header save button.
		intent.putExtra("value",name.getRightText());
		startActivityForResult(intent, NAME_REQUESTCODE);
	}
	
	@Click(R.id.gender)
	void onSetGender(){
		// The selected index is recovered by matching the displayed text against the gender array.
		// indexOf returns -1 when nothing matches, and that falls back to the first entry.
		int curGender=Arrays.asList(getResources().getStringArray(R.array.gender)).indexOf(gender.getRightText().toString());
		if(curGender<0){
			curGender=0;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.gender, curGender, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // The choice is applied to the screen and the child, and saved immediately; the
	        	   // dialog then closes.
	        	   ChildInfoNumActivity.this.gender.setRightText(getResources().getStringArray(R.array.gender)[which]);
	        	   child.setGender(which);
	        	   updateChild(child);
	        	   dialog.cancel();
	           }
	    });
		AlertDialog genderDialog=builder.create();
		genderDialog.show();
	}
	
	@Click(R.id.birth)
	void onSetBirth(){
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(child.getBirth()*1000L);
        // The picker opens on the stored mYear/mMonth/mDay; the result is handled by dateListener.
        DatePickerDialog dialog=new DatePickerDialog(this, dateListener, mYear, mMonth, mDay);
        dialog.show();
	}
	
	@Click(R.id.relation)
	void onSetRelation(){
		Intent intent=new Intent(this,SetRelationActivity_.class);
		// The displayed relation is passed as oldRelation, together with ChildInfoSetterActivity's
		// UPDATE constant as the type.
		intent.putExtra("oldRelation", relation.getRightText());
		intent.putExtra("type", ChildInfoSetterActivity.UPDATE);
		startActivityForResult(intent, RELATION_REQUESTCODE);
	}
	
	@OnActivityResult(NAME_REQUESTCODE)
    void onNameResult(int resultCode,Intent intent) {
		if(resultCode==Activity.RESULT_OK){
			String value=intent.getStringExtra("value");
			// A result that is null, empty or equal to the shown name is ignored, so no server
			// call is made when nothing changed.
			if(value!=null && value.length()>0 && !value.equals(name.getRightText().toString())){
				name.setRightText(value);
				child.setName(value);
				updateChild(child);
			}
		}
	}
	
	@OnActivityResult(RELATION_REQUESTCODE)
    void onRelationResult(int resultCode,Intent intent) {
		if(resultCode==Activity.RESULT_OK){
			String value=intent.getStringExtra("value");
			if(value!=null && value.length()>0 && !value.equals(relation.getRightText().toString())){
				relation.setRightText(value);
				// Only the current user's uid and relation are sent. RelationKeeper is updated
				// only when this child is the current child.
				FamilyUserVO familyUserVO=new FamilyUserVO();
				familyUserVO.setUid(UserKeeper.getCurrUserVO().getUid());
				familyUserVO.setRelation(value);
				if(ChildKeeper.getCurrChildVO().getChid().equals(child.getChid())){
					RelationKeeper.updateRelation(value);
				}
				ChildHttpService.updateFamily(child.getChid(), familyUserVO, new SingleCallBackHandler<Object>() {
					@Override
					public void onResult(ResultVO resultVO, Object obj) {
					}
				});
			}
		}
	}
	
    @OnActivityResult(AVATAR_CHOOSE_REQUESTCODE)
    void onAvatarChooseResult(int resultCode,Intent intent) {
        if(resultCode==Activity.RESULT_OK) {
            // The chosen image URI goes to the crop screen, whose result returns under
            // AVATAR_REQUESTCODE.
            Uri uri=intent.getData();
            Intent i=new Intent(this,CropAvatarActivity_.class);
            i.putExtra("uri", uri);
            startActivityForResult(i, AVATAR_REQUESTCODE);
        }
    }
    
	@OnActivityResult(AVATAR_REQUESTCODE)
    void onAvatarResult(int resultCode,Intent intent) {
        if(resultCode==Activity.RESULT_OK) {
            // The crop screen returns bitmap bytes and a photoId. If the bytes decode to a bitmap,
            // it is shown at once and uploaded as PNG under the name photoId.png.
            Bitmap bitmap=ImageUtil.bytes2Bitmap(intent.getByteArrayExtra("bitmap"));
            if(bitmap!=null){
                avatar.setImageBitmap(bitmap);
                avatarBitmap=bitmap;
                photoId=intent.getStringExtra("photoId");
                PhotoHttpService.uploadPhoto(new StringBuilder().append(photoId).append(".png").toString(), new ByteArrayInputStream(ImageUtil.bitmap2Bytes(Bitmap.CompressFormat.PNG, avatarBitmap)), new SingleCallBackHandler<String>() {
					@Override
					public void onResult(ResultVO resultVO, String obj) {
						// A result code of 0 counts as success. The returned string becomes the
						// child's avatar, is saved through updateChild, and is also sent as the
						// current user's avatar.
						if(resultVO.getCode().intValue()==0){
							child.setAvatar(obj);
							updateChild(child);
							UserVO userVO = new UserVO();
							userVO.setAvatar(obj);
                            UserHttpService.updateCurUser(userVO, new SingleCallBackHandler<Object>() {
                				@Override
                				public void onResult(ResultVO resultVO, Object obj) {
                				}
                        	});
						}
					}
                });
            }
        }
    }
	
	/**
	 * Fire-and-forget: the result is ignored, so a failed update leaves the screen showing the new
	 * value. The edit also reaches the stored current child when this child is the current one.
	 */
	void updateChild(ChildVO childVO){
		// ChildKeeper receives the local child, not the argument, so callers must apply their
		// change to child before calling.
		if(ChildKeeper.getCurrChildVO().getChid().equals(child.getChid())){
			ChildKeeper.changeChid(child);
		}
		ChildHttpService.updateChild(childVO, new SingleCallBackHandler<Object>() {
			@Override
			public void onResult(ResultVO resultVO, Object obj) {
			}
		});
	}
	
	/**
	 * On success the server's copy of the new child becomes current and the picture list opens; a
	 * failure is not reported.
	 */
	void createChild(ChildVO childVO){
		ChildHttpService.createChild(childVO, new SingleCallBackHandler<ChildVO>() {
			@Override
			public void onResult(ResultVO resultVO, ChildVO childVO) {
				if (resultVO.isOk()) {
					ChildKeeper.changeChid(childVO);
					Intent intent = new Intent (ChildInfoNumActivity.this,MainPicListActivity_.class);
					startActivity(intent);
				}
			}
		});  
	}
}
