/*
 * Maps one row of the ORMLite table image, keyed by imageId, recording which comic and chapter a
 * picture belongs to, its network and local paths, and whether it has been loaded. Cover rows
 * point at these rows by storing the imageId. comicId and chapterId are plain string columns, not
 * foreign keys, so nothing here ties them to existing rows. toString dumps every declared field by
 * reflection.
 */
package com.qualatec.nciyuan.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

/**
 * 图片信息
 * 
 */
@DatabaseTable(tableName = "image")
public class Image {
    public static final String TAG = Image.class.getSimpleName();

    @DatabaseField
    private String comicId;
    @DatabaseField
    private String chapterId;

    /**
     * Primary key, and the value that Cover's foreign image column stores to find this row.
     */
    @DatabaseField(id = true, canBeNull = false, index = true)
    private String imageId; // 整个本地保存的关键Id

    @DatabaseField
    private String imageLocalPath;
    @DatabaseField
    private String imageNetPath;
    /**
     * A primitive boolean, so a newly built Image reads false until setHasLoaded(true) is called.
     */
    @DatabaseField
    private boolean hasLoaded;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getImageNetPath() {
        return imageNetPath;
    }

    public void setImageNetPath(String imageNetPath) {
        this.imageNetPath = imageNetPath;
    }

    public boolean isHasLoaded() {
        return hasLoaded;
    }

    public void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }

    @Override
    public String toString() {
        Field[] fields = getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        sb.append("!---------------------------------\n");
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                // A null id or path throws here, and the empty catch leaves only the field name
                // and dash on that line.
                sb.append(f.getName() + "-").append(f.get(this).toString());
            } catch (Exception e) {
            }
            sb.append("\n");
        }
        sb.append("---------------------------------!\n");
        return sb.toString();
    }
}
