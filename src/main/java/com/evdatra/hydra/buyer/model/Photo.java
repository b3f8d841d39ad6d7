/*
 * Plain bean tracking one photo for upload: its local path, the address received after upload and
 * a flag. The flag is false until set, since boolean fields default to false.
 */
package com.evdatra.hydra.buyer.model;

/**
 * 待上传的照片:本地路径,上传后的地址,是否已上传
 */
public class Photo {
    private String photoPath;
    private String photoUrl;
    private boolean upOk;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isUpOk() {
        return upOk;
    }

    public void setUpOk(boolean upOk) {
        this.upOk = upOk;
    }
}
