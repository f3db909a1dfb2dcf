/*
 * Records and reads links between a user id, a child id and a photo id in the user_child_photo
 * table, using the DAOHelper insert and query methods. create stores one link, and queryAllPids
 * collects every photo id linked to one user and child pair.
 */
package com.evtetro.mengmeng.db;

import android.content.ContentValues;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserChildPhotoDAO extends DAOHelper {
    private static final String tableName = "user_child_photo";

    public UserChildPhotoDAO() {
        this(tableName);
    }

    private UserChildPhotoDAO(String tableName) {
        super(tableName);
    }


    public boolean create(long uid, long chid, int pid) {
        boolean result = false;
        ContentValues initialValues = new ContentValues(3);
        initialValues.put("uid", uid);
        initialValues.put("chid", chid);
        initialValues.put("pid", pid);
        try {
            // Any non-negative return from insert counts as success. A negative value or any
            // thrown exception leaves result false, so callers learn of a failure only through the
            // return value.
            if (insert(initialValues) >= 0) {
                result = true;
            }
        } catch (Exception ignored) {

        }
        return result;
    }
    
    public Set<Integer> queryAllPids(long uid, long chid) {
        String sqlWhere = "uid=? AND chid=?";
        String[] sqlWhereArgs = new String[] { String.valueOf(uid), String.valueOf(chid) };
        List<Map<String, Object>> queryList = query(sqlWhere, sqlWhereArgs, null, null);
        // The set drops repeated pids, so two rows that link the same photo give one entry. If no
        // rows match, the result is an empty set.
        Set<Integer> pids = new HashSet<Integer>(queryList.size());
        for (Map<String, Object> stringObjectMap : queryList) {
            pids.add((Integer) stringObjectMap.get("pid"));
        }
        return pids;
    }

}
