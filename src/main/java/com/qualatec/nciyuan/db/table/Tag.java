/*
 * ORMLite entity mapped to table "tag": tagId is the non-null, indexed primary key, and tagName
 * and iconUrl are plain columns.
 */
package com.qualatec.nciyuan.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 标签信息
 * 
 */
@DatabaseTable(tableName = "tag")
public class Tag {
    public static final String TAG = Tag.class.getSimpleName();

    @DatabaseField(id = true, canBeNull = false, index = true)
    private String tagId;// 标签id
    @DatabaseField
    private String tagName;// 标签名称
    @DatabaseField
    private String iconUrl;// 标签图标url
}
