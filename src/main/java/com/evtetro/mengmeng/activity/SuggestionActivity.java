/*
 * Collects feedback text and closes the screen when the header's right button is pressed with
 * non-empty text. If the text is empty, a short toast is shown instead and the screen stays open.
 */
package com.evtetro.mengmeng.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.suggestion_activity)
public class SuggestionActivity extends BaseActivity{
	
	@ViewById(R.id.emai_text)
	EditText email;
	@ViewById(R.id.more_header)
	PublicHeader header;
	
	@ViewById(R.id.suggestion)
	EditText sugg;
	
	@AfterViews
	void init(){
		header.setmParent(SuggestionActivity.this);
		// The header calls back into this interface on a right-button press, and rightClick
		// returns true in both branches.
		header.setmInterface(new SimpleHeaderInterface() {
			@Override
            public boolean rightClick(View v) {
				String sug = sugg.getText().toString();
				// Whitespace-only text counts as non-empty, since only the exact empty string is
				// rejected.
				if(sug != null && !"".equals(sug)){
                            SuggestionActivity.this.finish();
				}else
					Toast.makeText(getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			    return true;
			}
		});
	}
	

	
}
