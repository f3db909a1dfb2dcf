/*
 * Collects a child's name, gender, birth date and relation through dialogs and sub-screens, then
 * creates the child on the server. Each picker writes its value into a row's right-hand text and
 * calls checkStatus, which enables the header's next-step text once all four rows are filled. The
 * avatar passes through two screens: a system image chooser, then a crop screen whose bytes and
 * photo id come back here. On next step, any avatar is uploaded first and the returned photo is
 * stored on the child before createChild sends it.
 */
package com.evtetro.mengmeng.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.PullDownMenuView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_activity)
public class ChildInfoActivity extends BaseActivity {

    /**
     * Request codes route each returned result to its matching OnActivityResult handler; the
     * avatar uses two of them, one for choosing and one for cropping.
     */
    private static final int NAME_REQUESTCODE = 1;
    private static final int RELATION_REQUESTCODE = 2;
    private static final int AVATAR_CHOOSE_REQUESTCODE = 3;
    private static final int AVATAR_REQUESTCODE = 4;
    @ViewById(R.id.header)
    PublicHeader header;
    @ViewById(R.id.name)
    LinerSelector name;
    @ViewById(R.id.gender)
    LinerSelector gender;
    @ViewById(R.id.birth)
    LinerSelector birth;
    @ViewById(R.id.relation)
    LinerSelector relation;
    @ViewById(R.id.avatar)
    ImageView avatar;

    @ViewById(R.id.publicheader_right_text)
    TextView nextStep;

    /**
     * Boxed, so it is null when the launching intent carries no such extra; every check tests for
     * null before unboxing.
     */
    @Extra
    Boolean fromReg;

    /**
     * Kept so onNextStep can tell whether an avatar was picked; while it stays null, the upload is
     * skipped.
     */
    Bitmap avatarBitmap;
    String photoId;

    @AfterViews
    void afterViews() {
        // Starts disabled; only checkStatus turns it on, once all four rows hold text.
        nextStep.setEnabled(false);
        // From registration there is no previous screen to return to, so the back arrow is hidden
        // and the left text reads as skip instead.
        if (fromReg != null && fromReg) {
            header.leftImg.setVisibility(View.GONE);
            header.leftText.setText(R.string.skip);
        }

        // Seeds the date picker with today; mMonth is zero-based as Calendar gives it, so March is
        // stored as 2.
        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    @Click(R.id.avatar_layout)
    void onSetAvatar() {
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/jpeg");
        startActivityForResult(getImage, AVATAR_CHOOSE_REQUESTCODE);
    }

    @Click(R.id.name)
    void onSetName() {
        Intent intent = new Intent(this, ChildInfoSetterActivity_.class);
        intent.putExtra("title", getString(R.string.child) + getString(R.string.name));
        intent.putExtra("name", getString(R.string.name));
        intent.putExtra("value", name.getRightText());
        startActivityForResult(intent, NAME_REQUESTCODE);
    }

    @Click(R.id.gender)
    void onSetGender() {
        // Maps the shown text back to its position in the gender array; with nothing chosen yet,
        // indexOf gives -1, and the first item is preselected.
        int curGender = Arrays.asList(getResources().getStringArray(R.array.gender)).indexOf(gender.getRightText().toString());
        if (curGender < 0) {
            curGender = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.gender, curGender,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gender.setRightText(getResources().getStringArray(R.array.gender)[which]);
                        dialog.cancel();
                        checkStatus();
                    }
                });
        builder.create().show();
    }

    int mMonth;
    int mDay;
    int mYear;
    /**
     * Stores the picked date in the fields so the next dialog reopens on it and onNextStep can
     * convert it, and shows the formatted date in the birth row.
     */
    OnDateSetListener dateListener =
            new OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    birth.setRightText(DateUtil.getFormattedDate(year, month, day));
                    checkStatus();
                }
            };

    @Click(R.id.birth)
    void onSetBirth() {
        // Opens on the last picked date, or on today if none was picked yet.
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener, mYear, mMonth, mDay);
        dialog.show();
    }

    @Click(R.id.relation)
    void onSetRelation() {
        Intent intent = new Intent(this, SetRelationActivity_.class);
        intent.putExtra("oldRelation", relation.getRightText());
        startActivityForResult(intent, RELATION_REQUESTCODE);
    }

    /**
     * A result without a non-empty value leaves the row unchanged, so cancelling the setter screen
     * keeps the old name.
     */
    @OnActivityResult(NAME_REQUESTCODE)
    void onNameResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            String value = data.getStringExtra("value");
            if (value != null && value.length() > 0) {
                name.setRightText(value);
                checkStatus();
            }
        }
    }

    @OnActivityResult(RELATION_REQUESTCODE)
    void onRelationResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            String value = data.getStringExtra("value");
            if (value != null && value.length() > 0) {
                relation.setRightText(value);
                checkStatus();
            }
        }
    }

    /**
     * The chosen image's uri is not shown directly; it is handed to the crop screen, whose result
     * arrives under AVATAR_REQUESTCODE.
     */
    @OnActivityResult(AVATAR_CHOOSE_REQUESTCODE)
    void onAvatarChooseResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            Uri uri = data.getData();
            Intent i = new Intent(this, CropAvatarActivity_.class);
            i.putExtra("uri", uri);
            startActivityForResult(i, AVATAR_REQUESTCODE);
        }
    }

    @OnActivityResult(AVATAR_REQUESTCODE)
    void onAvatarResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            // The crop screen returns the image as bytes in the "bitmap" extra, which are decoded
            // here for display and for the later upload.
            Bitmap bitmap = ImageUtil.bytes2Bitmap(data.getByteArrayExtra("bitmap"));
            avatar.setImageBitmap(bitmap);
            avatarBitmap = bitmap;
            // Used in onNextStep as the upload file name, with ".png" appended.
            photoId = data.getStringExtra("photoId");
        }
    }

    @Click(R.id.publicheader_left_layout)
    void onBack() {
        onBackPressed();
    }

    @Click(2131099902)
    void onSkip() {
        Intent intent = new Intent(getActivity(), NoChildActivity_.class);
        startActivity(intent);
    }

    /**
     * Only ever enables the button; since every handler writes only non-empty text, a filled row
     * cannot become empty again.
     */
    void checkStatus() {
        if (name.getRightText().length() > 0
                && gender.getRightText().length() > 0 && birth.getRightText().length() > 0 && relation.getRightText().length() > 0) {
            nextStep.setEnabled(true);
        }
    }

    /**
     * During registration, back sends the user to the home screen instead of returning to an
     * earlier screen.
     */
    @Override
    public void onBackPressed() {
        if (fromReg != null && fromReg) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
    }

    @Click(R.id.publicheader_right_text)
    void onNextStep() {
        // Disabled first so a second tap cannot send the child twice; each failure path below
        // turns it back on.
        nextStep.setEnabled(false);
        final ChildVO childVO = new ChildVO();
        childVO.setName(name.getRightText().toString());
        // The gender is sent as its index in the gender array, so the first entry is sent as 0;
        // text not found in the array stops the step.
        int selectedGender = Arrays.asList(getResources().getStringArray(R.array.gender)).indexOf(gender.getRightText().toString());
        if (selectedGender < 0) {
            nextStep.setEnabled(true);
            return;
        }
        childVO.setGender(selectedGender);
        // Built from the fields kept by the date listener, with the month still zero-based as
        // DatePicker gives it.
        childVO.setBirth(DateUtil.getTime(mYear, mMonth, mDay));
        FamilyUserVO createUser = new FamilyUserVO();
        createUser.setRelation(relation.getRightText().toString());
        childVO.setCreateUser(createUser);

        // With an avatar, the child is created only from inside the upload callback, so the child
        // always carries the uploaded photo.
        if (avatarBitmap != null) {
            PhotoHttpService.uploadPhoto(photoId + ".png", new ByteArrayInputStream(ImageUtil.bitmap2Bytes(CompressFormat.PNG, avatarBitmap)), new SingleCallBackHandler<String>() {
                @Override
                public void onResult(ResultVO ret, String photo) {
                    if (ret.getCode() == 0) {
                        childVO.setAvatar(photo);
                        createChild(childVO);
                        // The same uploaded photo is also set as the current user's avatar; the
                        // result of that update is ignored.
                        UserVO userVO = new UserVO();
                        userVO.setAvatar(photo);
                        UserHttpService.updateCurUser(userVO, new SingleCallBackHandler<Object>() {
                            @Override
                            public void onResult(ResultVO ret, Object data) {
                            }
                        });
                    } else {
                        // Re-enabled only when the upload fails, so that it can be retried; on
                        // success it stays disabled while the child is created.
                        nextStep.setEnabled(true);
                    }
                }
            });
        } else {
            // Without an avatar, the child is created at once with no avatar set.
            createChild(childVO);
        }
    }

    /**
     * Shared by both branches of onNextStep, after any avatar has already been put on the child.
     */
    void createChild(final ChildVO childVO) {
        ChildHttpService.createChild(childVO, new SingleCallBackHandler<ChildVO>() {
            @Override
            public void onResult(ResultVO ret, ChildVO data) {
                // Only on success does the app switch the current child, add it to the drop-down
                // menu and open the picture list. A failure re-enables the next step for a retry.
                if (ret.isOk()) {
                    // The server's returned child, not the local one, becomes the current child
                    // and is added to the drop-down menu.
                    ChildKeeper.changeChid(data);
                    PullDownMenuView.getInstance(ChildInfoActivity.this).addNewChild(data);

                    Intent intent = new Intent(ChildInfoActivity.this, MainPicListActivity_.class);
                    startActivity(intent);
                } else {
                    nextStep.setEnabled(true);
                }
            }
        });
    }
}
