package com.evtetro.mengmeng.activity;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Login help: a page of text on how to log in or reset the password; the header's back closes it.
 */
@EActivity(R.layout.login_help_activity)
public class LoginHelpActivity extends BaseActivity {

    @ViewById(R.id.header)
    PublicHeader header;

    @AfterViews
    void init() {
        // Runs after the views are bound; the header gets this screen as its parent so its back
        // button can close it.
        header.setmParent(this);
    }
}
