/*
 * Lets the user pick how they relate to a child and hands that choice back to the caller as an
 * activity result. Six preset rows share one selection path through onChoose, which keeps the
 * single checked row in curRelation and enables the header's next button. afterViews preselects a
 * row from the oldRelation extra. A custom relation is typed on a separate setter screen launched
 * with request code 0, and a non-empty answer from it is returned straight through. Both result
 * paths echo the code and pos extras back unchanged, so the caller can match the answer to its
 * request.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.LinerSelector2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_relation_activity)
public class SetRelationActivity extends BaseActivity{
	
	@ViewById(R.id.father) LinerSelector2 father;
	@ViewById(R.id.mother) LinerSelector2 mother;
	@ViewById(R.id.grandpa_f) LinerSelector2 grandpa_f;
	@ViewById(R.id.grandma_f) LinerSelector2 grandma_f;
	@ViewById(R.id.grandpa_m) LinerSelector2 grandpa_m;
	@ViewById(R.id.grandma_m) LinerSelector2 grandma_m;
	@ViewById(R.id.custom_relation) LinerSelector customRelation;
	@ViewById(R.id.publicheader_right_text) TextView nextStep;
	LinerSelector2 curRelation;
	
	@AfterViews
	void afterViews(){
		// Stays disabled until a row is chosen, so nextStep cannot run while curRelation is still
		// null.
		nextStep.setEnabled(false);
		if(oldRelation != null){
			if(oldRelation.equals(getString(R.string.father))){
				onChoose(father);
			}else if(oldRelation.equals(getString(R.string.mother))){
				onChoose(mother);
			}else if(oldRelation.equals(getString(R.string.grandpa_f))){
				onChoose(grandpa_f);
			}else if(oldRelation.equals(getString(R.string.grandma_f))){
				onChoose(grandma_f);
			}else if(oldRelation.equals(getString(R.string.grandpa_m))){
				onChoose(grandpa_m);
			}else if(oldRelation.equals(getString(R.string.grandma_m))){
				onChoose(grandma_m);
			}else{
				// A stored relation that matches no preset label is only shown as text on the
				// custom row. No preset gets checked, so the next button stays disabled.
				customRelation.setRightText(oldRelation);
			}
		}
	}
	
	@Click(R.id.publicheader_right_text)
	void nextStep(){
	
		Intent intent = new Intent();
		// The returned value is the chosen row's left-hand label, such as the father row's text,
		// not a code.
		intent.putExtra("value", curRelation.leftText.getText());
		intent.putExtra("code", code);
		intent.putExtra("pos", pos);
		this.setResult(RESULT_OK, intent);

		this.finish();
	}
	
	@Click(R.id.publicheader_left_text)
	void onCancel(){
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	@Click(R.id.father)
	void onFatherClick(){
		onChoose(father);
	}
	
	@Click(R.id.mother)
	void onMotherClick(){
		onChoose(mother);
	}
	
	@Click(R.id.grandpa_f)
	void onGrandpaFClick(){
		onChoose(grandpa_f);
	}
	
	@Click(R.id.grandma_f)
	void onGrandmaFClick(){
		onChoose(grandma_f);
	}
	
	@Click(R.id.grandpa_m)
	void onGrandpaMClick(){
		onChoose(grandpa_m);
	}
	
	@Click(R.id.grandma_m)
	void onGrandmaMClick(){
		onChoose(grandma_m);
	}
	
	@Click(R.id.custom_relation)
	void onSetCustomRelation(){
		Intent intent = new Intent(this,ChildInfoSetterActivity_.class);
		// The update mode is forwarded only when this screen was itself opened with it.
		if(type==ChildInfoSetterActivity.UPDATE)
			intent.putExtra("type", ChildInfoSetterActivity.UPDATE);
		intent.putExtra("title", getString(R.string.chidInfo_rela));
		intent.putExtra("name", getString(R.string.chidInfo_rela));
		this.startActivityForResult(intent, 0);
	}
	
	/**
	 * Hides the check mark of the previously chosen row before showing the new one, so at most one
	 * row is marked at a time.
	 */
	synchronized void onChoose(LinerSelector2 ls){
		if(curRelation != null)
			curRelation.rightImg.setVisibility(View.GONE);
	
		ls.rightImg.setVisibility(View.VISIBLE);
		curRelation = ls;
		nextStep.setEnabled(true);
	}
	
	@OnActivityResult(0)
	void onCustomRelationResult(int resultCode, Intent intent){
		// A cancelled or empty custom value leaves this screen open; a non-empty one is sent back
		// directly, reusing the returned intent with code and pos added.
		if(resultCode == RESULT_OK){
			final String value = intent.getStringExtra("value");
			if(value != null && value.length() > 0){
			
					intent.putExtra("code", code);
					intent.putExtra("pos", pos);
					this.setResult(RESULT_OK, intent);
					this.finish();
			}
			
		}
	}
	
	/**
	 * Read from the launching intent. code and pos are only passed back to the caller and never
	 * interpreted here.
	 */
	@Extra String oldRelation;
	@Extra String code;
	@Extra("type") int type;
	
	@Extra int pos;

}
