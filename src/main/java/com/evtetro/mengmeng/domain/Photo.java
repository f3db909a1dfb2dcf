/*
 * A picture from the device gallery with its media id, file path, times, location and size. getUri
 * derives an address from the id on each call, and toPhotoUpload builds the PhotoUpload row used
 * before upload, whose url is the local path.
 */
package com.evtetro.mengmeng.domain;

import com.evtetro.mengmeng.util.PhotoUtil;

import java.io.Serializable;

/**
 * 手机相册中的图片
 */
public class Photo implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized before a field change still be read back.
     */
    private static final long serialVersionUID = -1693851950392364102L;

    private Integer id;
    private String path;
    /**
     * 拍摄时间(秒)
     */
    private int dateTaken;
    private int dateAdded;
    private String displayName;
    private double latitude;
    private double longitude;
    private int size;
    /**
     * Kept as double; toPhotoUpload truncates, so 1079.9 becomes 1079.
     */
    private double height;
    private double width;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        // Not stored: it is derived from id on each call, so only id has to be set for it to work.
        return PhotoUtil.getUri(id);
    }

    public int getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(int dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(int dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * 待上传的图片，url为本地路径
     */
    public PhotoUpload toPhotoUpload() {
        // dateAdded, displayName and size are not copied. latitude and longitude box to non-null
        // Doubles, so a photo whose location was never set sends 0.0.
        PhotoUpload photoUpload = new PhotoUpload();
        photoUpload.setId(id);
        photoUpload.setUrl(path);
        photoUpload.setWidth((int) width);
        photoUpload.setHeight((int) height);
        photoUpload.setTakeTime(dateTaken);
        photoUpload.setLat(latitude);
        // The lot field takes the longitude.
        photoUpload.setLot(longitude);
        return photoUpload;
    }
}
