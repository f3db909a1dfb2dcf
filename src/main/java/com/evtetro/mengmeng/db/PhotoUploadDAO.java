/*
 * Tracks photo uploads in the photo_upload table as rows that move from START to FINISH status.
 * start inserts a row under the photo's own id, and finish rewrites that row's status and
 * metadata. The query methods read rows back by status or id and turn them into PhotoUpload
 * objects through map2PhotoUpload. Integer columns are cast straight from the maps, so they depend
 * on DAOHelper's row processor returning Integer for INTEGER columns.
 */
package com.evtetro.mengmeng.db;

import android.content.ContentValues;

import com.evtetro.mengmeng.domain.PhotoUpload;
import com.evtetro.mengmeng.enums.UploadStatus;
import com.evtetro.mengmeng.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoUploadDAO extends DAOHelper {
    
    private static final String tableName = "photo_upload";
    
    public PhotoUploadDAO() {
        this(tableName);
    }
    
    private PhotoUploadDAO(String tableName) {
        super(tableName);
    }

    public boolean start(PhotoUpload photoUpload) {
        boolean ret = false;
        ContentValues values = new ContentValues();
        // One timestamp feeds both create_time and update_time, so a fresh row shows equal values.
        int curTime = DateUtil.getCurrTime();
        values.put("id", photoUpload.getId());
        values.put("status", UploadStatus.START.getStatus());
        values.put("create_time", curTime);
        values.put("update_time", curTime);
        values.put("width", photoUpload.getWidth());
        values.put("height", photoUpload.getHeight());
        values.put("url", photoUpload.getUrl());
        values.put("md5", photoUpload.getMd5());
        values.put("take_time", photoUpload.getTakeTime());
        values.put("lat", photoUpload.getLat());
        values.put("lot", photoUpload.getLot());
        try {
            // Returns false if a row with this id already exists, because id is the primary key.
            // Exceptions are swallowed and also give false.
            ret = insert(values) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }
    
    public boolean finish(PhotoUpload photoUpload) {
        ContentValues values = new ContentValues(9);
        values.put("status", UploadStatus.FINISH.getStatus());
        values.put("update_time", DateUtil.getCurrTime());
        values.put("width", photoUpload.getWidth());
        values.put("height", photoUpload.getHeight());
        values.put("url", photoUpload.getUrl());
        values.put("md5", photoUpload.getMd5());
        values.put("take_time", photoUpload.getTakeTime());
        values.put("lat", photoUpload.getLat());
        values.put("lot", photoUpload.getLot());
        // update returns the number of affected rows, so this is true even when no row has the id
        // (count 0).
        return update(values, "id=?", new String[] {
            String.valueOf(photoUpload.getId())
        }) >= 0;
    }
    
    public List<PhotoUpload> queryAll(UploadStatus status) {
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        // A status whose getStatus() is null removes the filter and returns every row. status
        // itself must be non-null.
        if (status.getStatus() != null) {
            sqlWhere = "status=?";
            sqlWhereArgs = new String[] {
                String.valueOf(status.getStatus()) 
            };
        }
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, null, null);
        List<PhotoUpload> result = new ArrayList<PhotoUpload>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add(map2PhotoUpload(map));
        }
        return result;
    }
    
    /**
     * Reads only FINISH rows and collects their ids for membership checks.
     */
    public Set<Integer> queryUploadedPids() {
        String sqlWhere = "status=?";
        String[] sqlWhereArgs = {
            String.valueOf(UploadStatus.FINISH.getStatus())
        };
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, null, null);
        Set<Integer> result = new HashSet<Integer>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add((Integer) map.get("id"));
        }
        return result;
    }

    public PhotoUpload getFinishedPhotoUpload(int id) {
        String sqlWhere = "id=? AND status=?";
        String[] sqlWhereArgs = {
                String.valueOf(id), String.valueOf(UploadStatus.FINISH.getStatus())
        };
        // Limit "0,1" reads at most the first match; the method returns null when no finished row
        // has this id.
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, null, "0,1");
        return maps.size() == 0 ? null : map2PhotoUpload(maps.get(0));
    }
    
    public List<PhotoUpload> queryByPids(List<Integer> pids) {
        // Builds the id list inline. For example, pids [3, 7] give "id IN(3,7," and the trailing
        // comma becomes ')', which yields "id IN(3,7)". The values are Integers, so they need no
        // quoting.
        StringBuffer sb = new StringBuffer();
        sb.append("id IN(");
        for (Integer pid : pids) {
            sb.append(pid).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        List<Map<String, Object>> maps = query(sb.toString(), null, null, null);
        List<PhotoUpload> result = new ArrayList<PhotoUpload>(maps.size());
        for (Map<String, Object> map : maps) {
            PhotoUpload photoUpload = map2PhotoUpload(map);
            result.add(photoUpload);
        }
        return result;
    }
    
    /**
     * Copies id, status, create and update times, width, height, url and md5; a null map yields
     * null.
     */
    private static PhotoUpload map2PhotoUpload(Map<String, Object> map) {
        PhotoUpload photoUpload = null;
        if (map != null) {
            photoUpload = new PhotoUpload();
            photoUpload.setCreateTime((Integer) map.get("create_time"));
            photoUpload.setId((Integer) map.get("id"));
            photoUpload.setStatus((Integer) map.get("status"));
            photoUpload.setUpdateTime((Integer) map.get("update_time"));
            photoUpload.setWidth((Integer) map.get("width"));
            photoUpload.setHeight((Integer) map.get("height"));
            photoUpload.setUrl((String) map.get("url"));
            photoUpload.setMd5((String) map.get("md5"));
        }
        return photoUpload;
    }

}
