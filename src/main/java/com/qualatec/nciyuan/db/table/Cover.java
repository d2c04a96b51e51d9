/*
 * Maps one row of the ORMLite table cover, keyed by comic id, holding a comic cover's network,
 * local and thumbnail paths, an update time and a link to one Image row. ORMLite fills the fields
 * by reflection when rows are read, and callers use the plain getters and setters. The image field
 * is stored as the Image table's imageId and resolved back into a full Image object. toString
 * walks every declared field to build a debug dump.
 */
package com.qualatec.nciyuan.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

/**
 * 封面信息
 * 
 */
@DatabaseTable(tableName = "cover")
public class Cover {
    public static final String TAG = Cover.class.getSimpleName();
    
    /**
     * Primary key, so at most one cover row exists for each comic id.
     */
    @DatabaseField(id = true, canBeNull = false, index = true)
    private String comicId;// 对应漫画id
    @DatabaseField
    private String coverNetPath;// 网络路径
    @DatabaseField
    private String coverLocalPath;// 本地路径
    @DatabaseField
    private String coverThumbnailPath;// 缩略图路径 
    @DatabaseField
    private String updateTime;// 更新时间
    /**
     * Stored as a string column rather than a boolean, and its values are not checked here.
     */
    @DatabaseField
    private String isThumbnail; //是否有缩略图
    /**
     * The cover table keeps only the Image's imageId. foreignAutoRefresh loads the whole Image
     * whenever a Cover is read, and foreignAutoCreate lets ORMLite insert the Image along with a
     * new Cover.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Image image;
    
    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getCoverNetPath() {
        return coverNetPath;
    }

    public void setCoverNetPath(String coverNetPath) {
        this.coverNetPath = coverNetPath;
    }

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    public String getCoverThumbnailPath() {
        return coverThumbnailPath;
    }

    public void setCoverThumbnailPath(String coverThumbnailPath) {
        this.coverThumbnailPath = coverThumbnailPath;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getIsThumbnail() {
        return isThumbnail;
    }

    public void setIsThumbnail(String isThumbnail) {
        this.isThumbnail = isThumbnail;
    }
    
    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // getDeclaredFields also returns the static TAG and the image field, whose own toString
        // runs, so one Cover dump contains a full Image dump.
        Field[] fields=getClass().getDeclaredFields();
        StringBuilder sb=new StringBuilder();
        sb.append("!---------------------------------\n");
        for(Field f:fields){
            try{
                f.setAccessible(true);
                // For a null field, the name and dash are appended before toString throws, and the
                // catch swallows the exception, leaving a line such as "coverThumbnailPath-" with
                // no value.
                sb.append(f.getName()+"-").append(f.get(this).toString());
            }catch(Exception e){}
            sb.append("\n");
        }
        sb.append("---------------------------------!\n");
        return sb.toString();
    }
}
