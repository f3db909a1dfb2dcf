/*
 * Reads every phone-number row of the device contacts, sorted by display name, into Contacts with
 * normalized numbers. Any exception, including a missing permission, is printed and the rows read
 * so far are returned. The cursor is closed in every case.
 */
package com.evtetro.mengmeng.util;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.domain.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class ContactsUtil {

	/**
	 * This column order fixes the indexes 0, 1 and 2 read below.
	 */
	private final static String[] projection = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };

	/**
	 * 所有有电话号码的联系人，没有权限时为空列表
	 */
	public static List<Contacts> queryAll() {
		List<Contacts> result = new ArrayList<Contacts>();
		Cursor cursor = null;
		try {
			cursor = MengmengConstant.getContext().getContentResolver().query(Phone.CONTENT_URI, projection, null, null,
					Phone.DISPLAY_NAME);
			// A null cursor skips the loop and yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				Contacts contacts = new Contacts();
				contacts.setId(cursor.getLong(0));
				contacts.setDisplayName(cursor.getString(1));
				contacts.setPhone(formatPhone(cursor.getString(2)));
				result.add(contacts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private static String formatPhone(String phone) {
		if (phone == null)
			return null;
		// Keeps digits and plus signs, so "+86 (10) 1234-5678" becomes "+861012345678" and then
		// "1012345678"; only a leading +86 is removed.
		phone = phone.replaceAll("[^0-9+]", "");
		return phone.startsWith("+86") ? phone.substring(3) : phone;
	}
}
