/*
 * Keeps an attachment's flat dimension and keyframe fields in step with its nested size, videoSize
 * and keyframeImage objects on every write. Each of create, createOrUpdate and update first runs
 * prepareAttachment on the object passed in, then hands that same object to the BaseDaoImpl write.
 * The flat fields therefore hold the copied values when the row is written. The copy changes the
 * caller's object in place, and reads are not overridden, so they come straight from the base
 * class.
 */
package com.prinenor.indeemo.dao;

import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class AbstractAttachmentDao extends BaseDaoImpl<AbstractAttachment, Long> {
    /**
     * Without a connection source, BaseDaoImpl needs one set and initialize called before this DAO
     * can be used.
     */
    public AbstractAttachmentDao(Class<AbstractAttachment> dataClass) throws SQLException {
        super(dataClass);
    }

    public AbstractAttachmentDao(ConnectionSource connectionSource, Class<AbstractAttachment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AbstractAttachmentDao(ConnectionSource connectionSource, DatabaseTableConfig<AbstractAttachment> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Copies each nested width, height and keyframe URL into its flat counterpart. Every nested
     * object read here must be non-null: size and its large, timelinestandard, timelineretina,
     * fullviewstandard and fullviewretina entries, videoSize, keyframeImage, and
     * keyframeImage.size with its entries. Otherwise a NullPointerException stops the write before
     * anything is stored.
     */
    private void prepareAttachment(AbstractAttachment attachment) {
        attachment.largeWidth = attachment.size.large.w;
        attachment.largeHeight = attachment.size.large.h;
        attachment.timeLineStandardWidth = attachment.size.timelinestandard.w;
        attachment.timeLineStandardHeight = attachment.size.timelinestandard.h;
        attachment.timeLineRetinaWidth = attachment.size.timelineretina.w;
        attachment.timeLineRetinaHeight = attachment.size.timelineretina.h;
        attachment.fullviewstandarWidth = attachment.size.fullviewstandard.w;
        attachment.fullviewstandarHeight = attachment.size.fullviewstandard.h;
        attachment.fullviewretinaWidth = attachment.size.fullviewretina.w;
        attachment.fullviewretinaHeight = attachment.size.fullviewretina.h;
        attachment.videoSizeWidth = attachment.videoSize.w;
        attachment.videoSizeHeight = attachment.videoSize.h;

        attachment.keyframeImageLarge = attachment.keyframeImage.large;
        attachment.keyframeImageNormal = attachment.keyframeImage.normal;
        attachment.keyframeImageTimelinestandard = attachment.keyframeImage.timelinestandard;
        attachment.keyframeImageTimelineretina = attachment.keyframeImage.timelineretina;
        attachment.keyframeImageFullviewstandard = attachment.keyframeImage.fullviewstandard;
        attachment.keyframeImageFullviewretina = attachment.keyframeImage.fullviewretina;

        attachment.keyframeImageSizeLargeWidth = attachment.keyframeImage.size.large.w;
        attachment.keyframeImageSizeLargeHeight = attachment.keyframeImage.size.large.h;
        attachment.keyframeImageSizeTimelinestandardWidth = attachment.keyframeImage.size.timelinestandard.w;
        attachment.keyframeImageSizeTimelinestandardHeight = attachment.keyframeImage.size.timelinestandard.h;
        attachment.keyframeImageSizeTimelineretinaWidth = attachment.keyframeImage.size.timelineretina.w;
        attachment.keyframeImageSizeTimelineretinaHeight = attachment.keyframeImage.size.timelineretina.h;
        attachment.keyframeImageSizeFullviewstandardWidth = attachment.keyframeImage.size.fullviewstandard.w;
        attachment.keyframeImageSizeFullviewstandardHeight = attachment.keyframeImage.size.fullviewstandard.h;
        attachment.keyframeImageSizeFullviewretinaWidth = attachment.keyframeImage.size.fullviewretina.w;
        attachment.keyframeImageSizeFullviewretinaHeight = attachment.keyframeImage.size.fullviewretina.h;
        attachment.keyframeImageSizeFullviewnormalWidth = attachment.keyframeImage.size.normal.w;
        attachment.keyframeImageSizeFullviewnormalHeight = attachment.keyframeImage.size.normal.h;

        // A keyframe normal size that is zero or negative falls back to the attachment's own
        // normal size, with width and height checked separately. For example, keyframe normal 0 by
        // 360 with size.normal 640 by 480 stores 640 by 360. attachment.size.normal is read only
        // when a fallback is taken.
        if (attachment.keyframeImageSizeFullviewnormalWidth <= 0) {
            attachment.keyframeImageSizeFullviewnormalWidth = attachment.size.normal.w;
        }
        if (attachment.keyframeImageSizeFullviewnormalHeight <= 0) {
            attachment.keyframeImageSizeFullviewnormalHeight = attachment.size.normal.h;
        }
    }

    /**
     * Flattening runs before the insert so the new row gets the copied values; createOrUpdate and
     * update below follow the same order.
     */
    @Override
    public int create(AbstractAttachment attachment) throws SQLException {
        prepareAttachment(attachment);
        return super.create(attachment);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AbstractAttachment attachment) throws SQLException {
        prepareAttachment(attachment);
        return super.createOrUpdate(attachment);
    }

    @Override
    public int update(AbstractAttachment attachment) throws SQLException {
        prepareAttachment(attachment);
        return super.update(attachment);
    }
}
