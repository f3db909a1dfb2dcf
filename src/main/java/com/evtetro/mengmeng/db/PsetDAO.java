/*
 * Manages growth-record sets in the pset table and assembles them into view objects. create and
 * finish move a set's status from START to FINISH. queryUnfinishPsetVO gathers every unfinished
 * set for one user and child. For each set it looks up the photo ids in photo_pset and their rows
 * in photo_upload through the two DAO fields, then builds a PsetVO that carries photos, user and
 * child.
 */
package com.evtetro.mengmeng.db;

import android.content.ContentValues;

import com.evtetro.mengmeng.domain.PhotoUpload;
import com.evtetro.mengmeng.domain.Pset;
import com.evtetro.mengmeng.enums.UploadStatus;
import com.evtetro.mengmeng.keeper.RelationKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PsetDAO extends DAOHelper {

    private static final String tableName = "pset";
    /**
     * Field initialisers run after DAOHelper's constructor, so these helpers open the same shared
     * DBOpenHelper and need MengmengConstant.init to have run.
     */
    private PhotoPsetDAO photoPsetDAO = new PhotoPsetDAO();
    private PhotoUploadDAO photoUploadDAO = new PhotoUploadDAO();

    public PsetDAO() {
        this(tableName);
    }

    private PsetDAO(String tableName) {
        super(tableName);
    }

    /**
     * Returns the new auto-incremented id narrowed to int, or -1 when the insert fails or throws.
     */
    public int create(String summary, long uid, long chid, int photoNum) {
        ContentValues values = new ContentValues(6);
        values.put("summary", summary);
        values.put("uid", uid);
        values.put("chid", chid);
        values.put("photo_num", photoNum);
        values.put("status", UploadStatus.START.getStatus());
        values.put("create_time", DateUtil.getCurrTime());
        int ret = -1;
        try {
            ret = insert(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets only the status to FINISH. Returns true whenever update returns a count, including 0
     * when the id is absent.
     */
    public boolean finish(long id) {
        ContentValues values = new ContentValues(1);
        values.put("status", UploadStatus.FINISH.getStatus());
        return update(values, "id=?", new String[] {
            String.valueOf(id)
        }) >= 0;
    }

    public List<Pset> queryUnFinishPset(long uid, long chid) {
        // status!= matches START and any other value that is not FINISH; rows come newest first by
        // create_time.
        String sqlWhere = "uid=? AND chid=? AND status!=?";
        String[] sqlWhereArgs = {
                String.valueOf(uid), String.valueOf(chid), String.valueOf(UploadStatus.FINISH.getStatus())
        };
        String orderBy = "create_time DESC";
        List<Map<String, Object>> maps = query(sqlWhere, sqlWhereArgs, orderBy, null);
        List<Pset> result = new ArrayList<Pset>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add(parsePset(map));
        }
        return result;
    }

    private Pset parsePset(Map<String, Object> map) {
        Pset pset = null;
        if (map != null) {
            pset = new Pset();
            // These columns must be non-null, because longValue is called on the Integer taken
            // from the map.
            pset.setChid(((Integer) map.get("chid")).longValue());
            pset.setCreateTime((Integer) map.get("create_time"));
            pset.setPhotoNum((Integer) map.get("photo_num"));
            pset.setSid(((Integer) map.get("id")).longValue());
            pset.setSummary((String) map.get("summary"));
            pset.setUid(((Integer) map.get("uid")).longValue());
            pset.setStatus((Integer) map.get("status"));
        }
        return pset;
    }

    public List<PsetVO> queryUnfinishPsetVO(long uid, long chid) {
        List<Pset> psets = queryUnFinishPset(uid, chid);
        List<PsetVO> result = new ArrayList<PsetVO>(psets.size());
        for (Pset pset : psets) {
            // Null start and limit read every pid of the set without paging.
            List<Integer> pids = photoPsetDAO.queryPids(pset.getSid(), null, null);
            List<PhotoUpload> photoUploads = photoUploadDAO.queryByPids(pids);
            PsetVO psetVO = pset.toVO();
            List<PhotoVO> photoVOs = new ArrayList<PhotoVO>(photoUploads.size());
            for (PhotoUpload photoUpload : photoUploads) {
                photoVOs.add(photoUpload.toVO());
            }
            psetVO.setPhotos(photoVOs);
            // Only uid and the relation from RelationKeeper are set on the user, and only chid on
            // the child. The same values go to every set in the result.
            FamilyUserVO user = new FamilyUserVO().setUid(uid);
            user.setRelation(RelationKeeper.getRelation());
            psetVO.setUser(user);
            psetVO.setChild(new ChildVO().setChid(chid));
            result.add(psetVO);
        }
        return result;
    }

}
