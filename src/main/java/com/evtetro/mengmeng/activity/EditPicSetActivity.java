/*
 * Lets the user edit the summary text of a picture set that an earlier screen left in
 * DataTranslator.psetVO. init runs once the views are bound: it keeps that set, wires the header's
 * right action as the submit handler, and focuses the text field with the soft keyboard forced
 * open. On submit, empty text only shows a toast, and text equal to the current summary finishes
 * without a request. Any other text is sent through PhotoHttpService.updatePset. On success the
 * same PsetVO gets the new summary and DataTranslator.needResume is set to true before the screen
 * closes.
 */
package com.evtetro.mengmeng.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.edit_pic_set_activity)
public class EditPicSetActivity extends BaseActivity {

	@ViewById(R.id.public_header)
	PublicHeader header;
	@ViewById(R.id.edit_text)
	EditText editText;

	PsetVO psetVO;

	@AfterViews
	void init() {
		psetVO = DataTranslator.psetVO;
		header.setmParent(this);
		header.setmInterface(new SimpleHeaderInterface() {
			@Override
			public boolean rightClick(View v) {
				final String content = editText.getText().toString();
				// Empty input shows an error toast and keeps the screen open.
				if (content == null || "".equals(content)) {
					Toast.makeText(getApplicationContext(), "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				} else {
					// 未修改，不用提交
					if (content.equals(psetVO.getSummary())) {
						// Nothing changed, so needResume is set to false before closing, unlike
						// the true set after a real update.
						DataTranslator.clean();
						DataTranslator.needResume = false;
						finish();
						return true;
					}

					// The update payload is a fresh PsetVO with only the summary set.
					PsetVO pv = new PsetVO();
					pv.setSummary(content);

					// The current child's id is the default, but the set's own child id wins when
					// present, so a set that belongs to another child is updated under that child.
					long chid = ChildKeeper.getCurrChildVO().getChid();
					if (psetVO.getChild() != null && psetVO.getChild().getChid() != null)
						chid = psetVO.getChild().getChid();
					// Runs asynchronously: the screen stays open until onResult reports success,
					// and on failure the server message is shown and the text is kept for another
					// try.
					PhotoHttpService.updatePset(chid, psetVO.getSid(), pv, new SingleCallBackHandler<Object>() {

						@Override
						public void onResult(ResultVO resultVO, Object obj) {
							if (resultVO.isOk()) {
								DataTranslator.clean();
								DataTranslator.needResume = true;
								psetVO.setSummary(content);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
					// Shown as soon as the request is issued, before any result arrives.
					Toast.makeText(getApplicationContext(), "\u6b63\u5728\u63d0\u4ea4", Toast.LENGTH_SHORT).show();
				}
				// Returns true on every path, including the empty-input case.
				return true;
			}
		});
		editText.requestFocus();
		InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard at once, so the user can type without tapping the field.
		in.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
