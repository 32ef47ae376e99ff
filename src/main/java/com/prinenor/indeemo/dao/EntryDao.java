/*
 * Stores Entry rows together with their attachment, rating, comments and the link rows that tie an
 * entry to albums, share tags, shared partners and unshared partners, all found by entry_id equal
 * to entry.localId. Writes run through the parent's hooks. Before a write, date is converted into
 * coordinatedDate. After it, attachment, rating and comments are upserted and each link table is
 * rebuilt by deleting the entry's rows and creating them again from its collections. query,
 * refresh and the initialize methods read those collections back from the link tables.
 */
package com.prinenor.indeemo.dao;

import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.Attachment;
import com.prinenor.indeemo.models.Comment;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.models.EntryRating;
import com.prinenor.indeemo.models.db.AbstractAttachment;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.db.EntryLink;
import com.prinenor.indeemo.models.db.EntryToAlbum;
import com.prinenor.indeemo.models.db.EntryToPartner;
import com.prinenor.indeemo.models.db.EntryToShareTag;
import com.prinenor.indeemo.models.db.EntryToUnsharedPartner;
import com.prinenor.indeemo.models.db.ShareTag;
import com.prinenor.indeemo.util.Constants;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntryDao extends AbstractEntryDao<Entry> {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    public EntryDao(ConnectionSource connectionSource, DatabaseTableConfig<Entry> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    public EntryDao(ConnectionSource connectionSource, Class<Entry> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public EntryDao(Class<Entry> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Reloads albums, share tags, partners and rating from the database, replacing what the entry
     * holds; unshared partners are not loaded here.
     */
    public void initialize(Entry entry) throws SQLException {
        initializeAlbums(entry);
        initializeShareTags(entry);
        initializePartners(entry);
        initializeRating(entry);
    }

    private void initializeShareTags(Entry entry) throws SQLException {
        List<EntryToShareTag> tags = TweekabooApp.getDBHelper().getDao(EntryToShareTag.class)
                .queryForEq("entry_id", entry.localId);

        entry.shareTags.clear();

        for (EntryToShareTag shareTag : tags) {
            // Each stored link contributes its enum constant's name in lower case.
            entry.shareTags.add(shareTag.shareTag.name().toLowerCase());
        }
    }

    private void initializeRating(Entry entry) throws SQLException {
        List<EntryRating> entryRatings = TweekabooApp.getDBHelper()
                .getDao(EntryRating.class).queryForEq("entry_id", entry.localId);

        // Reset first so an entry with no stored rating ends with null; with several stored
        // ratings, the last one returned wins.
        entry.entryRating = null;

        if(entryRatings.size()>0){
            entry.entryRating = entryRatings.get(entryRatings.size()-1);
            // The back-reference ties the loaded rating to this entry object.
            if(entry.entryRating!=null)
                entry.entryRating.entry = entry;
        }
    }

    private void initializeAlbums(Entry entry) throws SQLException {
        List<EntryToAlbum> refTags = TweekabooApp.getDBHelper().getDao(EntryToAlbum.class)
                .queryForEq("entry_id", entry.localId);

        entry.tags.clear();

        // Keys are positions in the rebuilt map written as strings, so skipped null albums leave
        // no gaps: links to album 7, a missing album and album 9 give {"0": 7, "1": 9}.
        for (EntryToAlbum refTag : refTags) {
            if(refTag.album!=null) {
                entry.tags.put(Long.toString(entry.tags.size()), refTag.album.id);
            }
        }
    }

    /**
     * Replaces nonPrivateShared with the partner strings of the entry's stored links.
     */
    private void initializePartners(Entry entry) throws SQLException{
        List<EntryToPartner> refPartners = TweekabooApp.getDBHelper().getDao(EntryToPartner.class)
                .queryForEq("entry_id", entry.localId);

        entry.nonPrivateShared.clear();

        for (EntryToPartner refPartner : refPartners) {
            entry.nonPrivateShared.add(refPartner.partner);
        }
    }

    /**
     * Gives the incoming attachment the id of an equal stored attachment of this entry, as judged
     * by Attachment.equals. The later createOrUpdate in updateAttachmentsAfterPersist then updates
     * that row instead of inserting another. With several equal rows the last wins; with none, the
     * id stays as it was.
     */
    @Override
    protected void fillAttachmentId(AbstractEntry data, AbstractAttachment attachment) throws SQLException {
        Attachment concreteAttachment = (Attachment) attachment;

        // back-reference from the attachment to its entry
        concreteAttachment.entry = (Entry) data;

        List<Attachment> existingAttachments = TweekabooApp.getDBHelper().getDao(Attachment.class)
                .queryForEq("entry_id", data.localId);

        for (Attachment existingAttachment : existingAttachments) {
            if (existingAttachment.equals(attachment)) {
                attachment.id = existingAttachment.id;
            }
        }
    }

    @Override
    protected void fillRating(AbstractEntry data, EntryRating rating) throws SQLException {
        List<EntryRating> existingRatings = TweekabooApp.getDBHelper()
                .getDao(EntryRating.class).queryForEq("entry_id", data.localId);

        for (EntryRating existingRating : existingRatings) {
            if (existingRating.equals(rating)) {
                rating.id = existingRating.id;
                rating.rating_value = existingRating.rating_value;
                rating.rating_level = existingRating.rating_level;
                rating.emoji = existingRating.emoji;
                rating.entry = (Entry)data;

                ((Entry) data).entryRating = rating;
            }
        }
    }

    @Override
    protected void removeAttachmentsForEntry(AbstractEntry data) throws SQLException {
        DeleteBuilder<Attachment, ?> deleteBuilder = TweekabooApp.getDBHelper().getDao(Attachment.class).deleteBuilder();
        Where<Attachment, ?> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", data.localId);
        deleteBuilder.delete();
    }

    /**
     * Skipped for new entries; otherwise each comment is pointed at this entry and upserted.
     */
    private void prepareComments(Entry entry) throws SQLException {
        if (entry.isNew()) {
            return;
        }
        for (Comment comment : entry.entryComments) {
            comment.entry = entry;
            TweekabooApp.getDBHelper().getDao(Comment.class).createOrUpdate(comment);
        }
    }

    /**
     * Rebuilds the album links: all links of the entry are deleted, then one is created per tag
     * whose album exists locally. The "count" key is skipped, and every other key must parse as a
     * long, or Long.parseLong throws after the old links are already gone. Example: tags {"0": 7,
     * "count": 1} creates one link at position 0 to album 7 if album 7 is stored.
     */
    private void prepareAlbums(Entry entry) throws SQLException {
        Dao<EntryToAlbum, Long> entryToAlbumDao = TweekabooApp.getDBHelper().getDao(EntryToAlbum.class);

        DeleteBuilder<EntryToAlbum, Long> deleteBuilder = entryToAlbumDao.deleteBuilder();
        Where<EntryToAlbum, Long> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", entry.localId);
        deleteBuilder.delete();

        Dao<Album, Long> albumDao = TweekabooApp.getDBHelper().getDao(Album.class);
        for (Map.Entry<String, Long> tag : entry.tags.entrySet()) {

            if ("count".equalsIgnoreCase(tag.getKey())) {
                continue;
            }
            Album album = albumDao.queryForId(tag.getValue());
            if (album != null) {
                EntryToAlbum entryAlbum = new EntryToAlbum(entry, Long.parseLong(tag.getKey()), album);
                entryToAlbumDao.create(entryAlbum);
            }
        }
    }

    private void prepareShareTags(Entry entry) throws SQLException {
        Dao<EntryToShareTag, Long> entryShareTagDao = TweekabooApp.getDBHelper().getDao(EntryToShareTag.class);

        DeleteBuilder<EntryToShareTag, Long> deleteBuilder = entryShareTagDao.deleteBuilder();
        Where<EntryToShareTag, Long> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", entry.localId);
        deleteBuilder.delete();

        // Returning only after the delete means an empty set clears all stored share tags.
        if (entry.shareTags.isEmpty()) {
            return;
        }

        for (String shareTagValue :entry.shareTags){
            // Each string is matched case-insensitively against the enum's toString; strings that
            // match no constant are dropped without error.
            for (ShareTag shareTag : ShareTag.values()) {
                if (shareTagValue.equalsIgnoreCase(shareTag.toString())) {
                    EntryToShareTag entryToShareTag = new EntryToShareTag(entry, shareTag);
                    entryShareTagDao.create(entryToShareTag);
                    break;
                }
            }
        }
    }

    /**
     * Same delete-then-create rebuild for shared partners, one link per string in
     * nonPrivateShared.
     */
    private void preparePartners(Entry entry) throws SQLException {
        Dao<EntryToPartner, Long> entryToPartnerDao = TweekabooApp.getDBHelper().getDao(EntryToPartner.class);
        DeleteBuilder<EntryToPartner, Long> deleteBuilder = entryToPartnerDao.deleteBuilder();
        Where<EntryToPartner, Long> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", entry.localId);
        deleteBuilder.delete();

        for (String nonPrivateShared : entry.nonPrivateShared) {
            entryToPartnerDao.create(new EntryToPartner(entry, nonPrivateShared));
        }
    }

    /**
     * Same rebuild for nonPrivateUnShared into the unshared-partner links.
     */
    private void prepareUnsharedPartners(Entry entry) throws SQLException {
        Dao<EntryToUnsharedPartner, Long> entryToPartnerDao = TweekabooApp.getDBHelper().getDao(EntryToUnsharedPartner.class);
        DeleteBuilder<EntryToUnsharedPartner, Long> deleteBuilder = entryToPartnerDao.deleteBuilder();
        Where<EntryToUnsharedPartner, Long> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", entry.localId);
        deleteBuilder.delete();

        for (String nonPrivateUnShared : entry.nonPrivateUnShared) {
            entryToPartnerDao.create(new EntryToUnsharedPartner(entry, nonPrivateUnShared));
        }
    }

    @Override
    protected void onBeforePersist(AbstractEntry entry) throws SQLException {
        // Attachment and rating are prepared first, then coordinatedDate becomes the parsed date
        // in milliseconds. On a parse error the error is logged, coordinatedDate keeps its
        // previous value and the write still goes ahead.
        super.onBeforePersist(entry);

        try {
            entry.coordinatedDate = Constants.TWEEKABOO_DB_DATE_FORMAT.parse(entry.date).getTime();
        } catch (ParseException e) {
            Log.e(tag, "Error saving entry.date as millis", e);
        }
    }

    @Override
    protected void updateAttachmentsAfterPersist(AbstractAttachment attachment) throws SQLException {
        TweekabooApp.getDBHelper().getDao(Attachment.class).createOrUpdate((Attachment) attachment);
    }

    @Override
    protected void updateRatingsAfterPersist(EntryRating rating) throws SQLException {
        TweekabooApp.getDBHelper().getDao(EntryRating.class).createOrUpdate(rating);
    }

    @Override
    protected void onAfterPersist(AbstractEntry entry) throws SQLException {
        // Order after the row is written: the parent upserts attachment and rating, then comments,
        // albums, share tags, partners and unshared partners follow.
        super.onAfterPersist(entry);
        Entry concreteEntry = (Entry) entry;
        prepareComments(concreteEntry);
        prepareAlbums(concreteEntry);
        prepareShareTags(concreteEntry);
        preparePartners(concreteEntry);
        prepareUnsharedPartners(concreteEntry);
    }

    private List<EntryToShareTag> findShareTagsForEntry(Entry entry) throws SQLException {
        return TweekabooApp.getDBHelper().getDao(EntryToShareTag.class)
                .queryForEq("entry_id", entry.localId);
    }

    private List<EntryToPartner> findPartnersForEntry(Entry entry) throws SQLException {
        return TweekabooApp.getDBHelper().getDao(EntryToPartner.class)
                .queryForEq("entry_id", entry.localId);
    }

    private List<EntryToUnsharedPartner> findUnsharedPartnersForEntry(Entry entry) throws SQLException {
        return TweekabooApp.getDBHelper().getDao(EntryToUnsharedPartner.class)
                .queryForEq("entry_id", entry.localId);
    }

    /**
     * Each returned entry has its share tags replaced from its links, while the shared and
     * unshared partner lists are appended to without being cleared. This costs three extra queries
     * per entry.
     */
    @Override
    public List<Entry> query(PreparedQuery<Entry> query) throws SQLException {
        List<Entry> entries = super.query(query);

        // enrich entries with shared tags and partners
        for (Entry entry : entries) {
            entry.shareTags.clear();

            for (EntryToShareTag shareTag : findShareTagsForEntry(entry)) {
                entry.shareTags.add(shareTag.shareTag.toString().toLowerCase());
            }

            for (EntryToPartner entryPartner : findPartnersForEntry(entry)) {
                entry.nonPrivateShared.add(entryPartner.partner);
            }

            for (EntryToUnsharedPartner entryPartner : findUnsharedPartnersForEntry(entry)) {
                entry.nonPrivateUnShared.add(entryPartner.unsharedPartner);
            }
        }

        return entries;
    }

    /**
     * Collects the ids of the entry's link rows of the given type and deletes them by id,
     * returning the number deleted.
     */
    private <T extends EntryLink> int deleteLink(Entry entry, Class<T> linkType) throws SQLException {
        List<Long> ids = new ArrayList<Long>();

        Dao<T,Long> linkDao = TweekabooApp.getDBHelper().getDao(linkType);
        List<T> links = linkDao.queryForEq("entry_id", entry.localId);
        for (EntryLink link : links ) {
            ids.add(link.id);
        }

        return linkDao.deleteIds(ids);
    }


    @Override
    public int delete(Entry entry) throws SQLException {
        TweekabooApp.getDBHelper().getDao(Attachment.class).delete((Attachment) entry.getAttachment());

        deleteLink(entry, EntryToAlbum.class);
        deleteLink(entry, EntryToShareTag.class);

        DeleteBuilder<Comment, ?> deleteBuilder =
                TweekabooApp.getDBHelper().getDao(Comment.class).deleteBuilder();
        Where<Comment, ?> deleteWhere = deleteBuilder.where();
        deleteWhere.eq("entry_id", entry.localId);
        deleteBuilder.delete();

        return super.delete(entry);
    }

    @Override
    public int refresh(Entry data) throws SQLException {
        int refResult = super.refresh(data);

        refreshMetadata(data);

        return refResult;
    }

    @Override
    public int update(Entry data) throws SQLException {
        loadMetadata(data);

        return super.update(data);
    }

    /**
     * Attempts to manually load the albums, partners, shareTags and rating from the database for this entry
     */
    public void refreshMetadata(Entry entry) {
        // A null entry is ignored, and a database error is printed rather than thrown, so callers
        // get no signal of failure.
        if (null != entry) {
            try {
                loadMetadata(entry);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMetadata(Entry entry) throws SQLException {
        if (null == entry) {
            return;
        }
        // Only a non-null, empty collection is loaded; a null one is skipped and one with values
        // is kept as is. The rating is loaded only when it is null.
        if (null != entry.tags && entry.tags.size() == 0) {
            //Attempt to manually load the album(tags)
            initializeAlbums(entry);
        }

        if (null != entry.nonPrivateShared && entry.nonPrivateShared.size() == 0) {
            //Attempt to manually load the partners
            initializePartners(entry);
        }

        if (null != entry.shareTags && entry.shareTags.size() == 0) {
            //Attempt to manually load the shareTags
            initializeShareTags(entry);
        }

        if (entry.entryRating == null) {
            initializeRating(entry);
        }
    }
}
