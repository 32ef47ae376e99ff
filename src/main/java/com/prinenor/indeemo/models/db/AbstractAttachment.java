/*
 * Base fields for a media attachment stored through ORMLite and serialized with Gson. @Expose
 * marks what goes to JSON: the video string, the timeline, fullview and large strings, the
 * converted flag, and the nested VideoSize, KeyframeImage and Size objects. The nested objects are
 * not columns, so their numbers are kept in flat nullable Long columns instead.
 */
package com.prinenor.indeemo.models.db;

import com.prinenor.indeemo.models.KeyframeImage;
import com.prinenor.indeemo.models.Size;
import com.prinenor.indeemo.models.VideoSize;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class AbstractAttachment implements Serializable {

	/**
	 * Column name to query an entry link by; no field declared here maps to it.
	 */
	public static final String ENTRY_FIELD_NAME = "entry_id";

	@DatabaseField(generatedId = true)
	public long id;

	@DatabaseField
	public String keyframeImageNormal;

	@DatabaseField
	public String keyframeImageTimelinestandard;

	@DatabaseField
	public String keyframeImageTimelineretina;

	@DatabaseField
	public String keyframeImageFullviewstandard;

	@DatabaseField
	public String keyframeImageFullviewretina;

	@DatabaseField
	public String keyframeImageLarge;

    /**
     * Unlike the other size strings, normal is stored but not exposed to Gson.
     */
    @DatabaseField
    public String normal;

    @Expose
    @DatabaseField
    public String timelinestandard;

    @Expose
    @DatabaseField
    public String timelineretina;

    @Expose
    @DatabaseField
    public String fullviewstandard;

    @Expose
    @DatabaseField
    public String fullviewretina;

    @Expose
    @DatabaseField
    public String large;

	/**
	 * Boxed Long so a missing dimension is stored as NULL rather than 0.
	 */
	@DatabaseField
	public Long keyframeImageSizeTimelinestandardWidth;

	@DatabaseField
	public Long keyframeImageSizeTimelinestandardHeight;

	@DatabaseField
	public Long keyframeImageSizeFullviewnormalWidth;

	@DatabaseField
	public Long keyframeImageSizeFullviewnormalHeight;

	@DatabaseField
	public Long keyframeImageSizeFullviewstandardWidth;

	@DatabaseField
	public Long keyframeImageSizeFullviewstandardHeight;

	@DatabaseField
	public Long keyframeImageSizeFullviewretinaWidth;

	@DatabaseField
	public Long keyframeImageSizeFullviewretinaHeight;

	@DatabaseField
	public Long keyframeImageSizeLargeWidth;

	@DatabaseField
	public Long keyframeImageSizeLargeHeight;

	@DatabaseField
	public Long keyframeImageSizeTimelineretinaWidth;

	@DatabaseField
	public Long keyframeImageSizeTimelineretinaHeight;


    @Expose
    @DatabaseField
    public String video;

    /**
     * Not a column: only JSON carries this object, so persisting its w and h needs the
     * videoSizeWidth and videoSizeHeight columns. Each nested object starts non-null.
     */
    @Expose
    public VideoSize videoSize = new VideoSize();

    @Expose
    public KeyframeImage keyframeImage = new KeyframeImage();

    /**
     * Boxed but initialized to false, so a new instance writes false rather than NULL unless set
     * to null.
     */
    @Expose
    @DatabaseField
    public Boolean converted = false;

    @Expose
    public Size size = new Size();

    @DatabaseField
    public Long videoSizeWidth;

    @DatabaseField
    public Long videoSizeHeight;

    @DatabaseField
    public Long timeLineRetinaWidth;

    @DatabaseField
    public Long timeLineRetinaHeight;

    @DatabaseField
    public Long largeWidth;

    @DatabaseField
    public Long largeHeight;

    @DatabaseField
    public Long fullviewretinaWidth;

    @DatabaseField
    public Long fullviewretinaHeight;

    @DatabaseField
    public Long fullviewstandarWidth;

    @DatabaseField
    public Long fullviewstandarHeight;

    @DatabaseField
    public Long timeLineStandardWidth;

    @DatabaseField
    public Long timeLineStandardHeight;
}
