/*
 * Stores and reads invited phone numbers for each user and child in the contacts_invite table,
 * with DAOHelper running the SQL.
 */
package com.evtetro.mengmeng.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsInviteDAO extends DAOHelper {

    private static final String tableName = "contacts_invite";

    public ContactsInviteDAO() {
        this(tableName);
    }

    private ContactsInviteDAO(String tableName) {
        super(tableName);
    }

    /**
     * Returns false when the insert yields -1 or throws, since exceptions are swallowed. The table
     * has no unique key, so storing the same phone again adds another row.
     */
    public boolean create(long uid, long chid, String phone) {
        boolean ret = false;
        ContentValues values = new ContentValues(3);
        values.put("uid", uid);
        values.put("chid", chid);
        values.put("phone", phone);
        try {
            ret = insert(values) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Collects the phone column of every matching row in query order. The list is empty when
     * nothing matches or the query fails.
     */
    public List<String> queryAll(long uid, long chid) {
        String sqlWhere = "uid=? AND chid=?";
        String[] sqlWhereArgs = {
                String.valueOf(uid), String.valueOf(chid)
        };
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, null, null);
        List<String> result = new ArrayList<String>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add((String) map.get("phone"));
        }
        return result;
    }

}
