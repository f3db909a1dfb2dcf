/*
 * A one-field editor: it shows the title, label and starting value passed as extras and returns
 * the edited text in a "value" extra with RESULT_OK. In SET mode the ok button confirms; in UPDATE
 * mode the header save button confirms, and cancel always returns RESULT_CANCELED.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.widget.Inputer;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_item_input_activity)
public class ChildInfoSetterActivity extends BaseActivity{
    /**
     * The mode decides which control confirms: ok_btn for SET, header_right_mid for UPDATE.
     */
    public static final int SET=0;
    public static final int UPDATE=1;
    @ViewById(R.id.header)
    PublicHeader header;
    @ViewById(R.id.inputer)
    Inputer inputer;
    @ViewById(R.id.save_btn)
    TextView save;
    @Extra
    String title;
    @Extra
    String name;
    @Extra
    CharSequence value;
    @Extra("type")
    int type=SET;
    
    @AfterViews
    void afterViews(){
        header.setMiddleText(title);
        inputer.name.setText(name);
        inputer.value.setText(value);
        // UPDATE mode clears the header's right text and makes the save view visible.
        if(type==UPDATE){
        	header.setRightText("");
        	save.setVisibility(View.VISIBLE);
        }
    }
    
    @Click(R.id.cancel_btn)
    void onCancel(){
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Click(R.id.ok_btn)
    void onOk(){
    	// In UPDATE mode the ok button does nothing. The text is returned as typed, even empty, so
    	// the caller must filter it.
    	if(type!=UPDATE){
    		Intent intent=new Intent();
	        intent.putExtra("value", inputer.value.getText().toString());
	        setResult(RESULT_OK,intent);
	        finish();
    	}
    }
    
    @Click(R.id.header_right_mid)
    void onSave(){
    	// In SET mode the header save does nothing; otherwise it returns the same "value" extra as
    	// onOk.
    	if(type!=SET){
    		Intent intent=new Intent();
	        intent.putExtra("value", inputer.value.getText().toString());
	        setResult(RESULT_OK,intent);
	        finish();
    	}
    }
}
