/*
 * One contact row from ContactsUtil.queryAll. The query reads phone-number rows, so a person with
 * several numbers yields several Contacts that share one id.
 */
package com.evtetro.mengmeng.domain;

import com.evtetro.mengmeng.vo.UserVO;

/**
 * 通讯录联系人
 */
public class Contacts {

    private Long id;
    private String displayName;
    private String phone;
    /**
     * 已注册的用户
     */
    private UserVO userVO;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    public void setUserVO(UserVO userVO) {
        this.userVO = userVO;
    }
}
