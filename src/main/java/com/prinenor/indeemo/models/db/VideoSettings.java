/*
 * Stores a length, height and width per user type; with no table name given, ORMLite names the
 * table after the class in lower case.
 */
package com.prinenor.indeemo.models.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class VideoSettings implements Serializable {

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public String userType;

    @DatabaseField
    public int length;

    @DatabaseField
    public int height;

    @DatabaseField
    public int width;
}
