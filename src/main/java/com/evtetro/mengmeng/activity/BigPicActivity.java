/*
 * A viewer for one image. It takes the image URL from the "imgurl" extra and has Universal Image
 * Loader load it into a CustomImageView set to free show mode. The view is wrapped in
 * CustomImageAware so the loader can target it.
 */
package com.evtetro.mengmeng.activity;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.widget.CustomImageAware;
import com.evtetro.mengmeng.widget.CustomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.show_one_pic_activity)
public class BigPicActivity extends BaseActivity {

    @ViewById(R.id.img)
    CustomImageView view;

    @Extra("imgurl")
    String url;

    @AfterViews
    void init(){
        view.setShowMode(CustomImageView.SHOW_FREE_MODE);
        CustomImageAware cimg = new CustomImageAware(view);
        ImageLoader.getInstance().displayImage(url, cimg);
    }

}
