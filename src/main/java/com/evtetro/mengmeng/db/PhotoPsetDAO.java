/*
 * Links photos to growth-record sets through the photo_pset table. insert adds one pid–sid pair
 * and queryPids lists the pids of a set.
 */
package com.evtetro.mengmeng.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoPsetDAO extends DAOHelper {
    
    private static final String tableName = "photo_pset";
    
    public PhotoPsetDAO() {
        this(tableName);
    }

    private PhotoPsetDAO(String tableName) {
        super(tableName);
    }

    /**
     * The (pid, sid) primary key makes a repeated pair fail, which returns false rather than
     * throwing.
     */
    public boolean insert(long pid, long sid) {
        boolean ret = false;
        ContentValues values = new ContentValues(2);
        values.put("pid", pid);
        values.put("sid", sid);
        try {
            ret = insert(values) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }
    
    public List<Integer> queryPids(long sid, Integer start, Integer limit) {
        String sqlWhere = "sid=?";
        String[] sqlWhereArgs = {
                String.valueOf(sid)
        };
        String limitStr = null;
        // Paging applies only when both are given. For example, start 20 and limit 10 give
        // "20,10", which skips 20 rows and returns at most 10.
        if (start != null && limit != null) {
            limitStr = start + "," + limit;
        }
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, null, limitStr);
        List<Integer> result = new ArrayList<Integer>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add((Integer) map.get("pid"));
        }
        return result;
    }

}
