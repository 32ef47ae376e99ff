/*
 * Stand-in for the app's server: the in-memory data of StandInServer (users, sessions, entries,
 * comments, uploads, reminders, the task list and the rating set-up). Not part of the app; the
 * tests and the start command use it in place of the real web services.
 */
package com.prinenor.indeemo.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Everything the stand-in server holds. The server thread works on it while holding its lock;
 * the getters below take the same lock and hand back copies, so a test can read at any time.
 * Field names of the nested classes are the JSON keys the app reads (its models' field names); fields
 * marked transient stay on the server.
 */
public class ServerState {

    /** A participant (or the project's moderator, who writes comments but never signs in). */
    public static class User {
        public long id;
        public String email;
        public String password;
        public long familyId;
        /** The Person object served by GET /profile and in sync (userId, emailAddress and familyId are set from the fields above). */
        public JsonObject profile = new JsonObject();
        /** Push tokens: added by PUT /update-token, removed by DELETE /update-token. */
        public final Set<String> tokens = new LinkedHashSet<>();
        /** Every offset POST /timezoneoffset received, in order. */
        public final List<String> timezoneOffsets = new ArrayList<>();
        /** Reminders (type "5" or "6") that sync hands out. */
        public final List<Reminder> reminders = new ArrayList<>();

        public String firstName() { return profile.has("firstName") ? profile.get("firstName").getAsString() : ""; }
        public String surname() { return profile.has("surname") ? profile.get("surname").getAsString() : ""; }
        public String photo() { return profile.has("photo") ? profile.get("photo").getAsString() : ""; }
    }

    /** One signed-in device: the hash handed out by POST /user and what the sign-in sent. */
    public static class Session {
        public String hash;
        public long userId;
        public String deviceToken, os, buildNumber, device, notificationType;
        public long started;
    }

    /** A diary entry (response), in the JSON shape of the app's Entry. */
    public static class Entry {
        public long id;
        public boolean converted = true;
        public long added, updated;
        public String subject, content, date;
        public List<String> shareTags = new ArrayList<>();
        /** {"0": task id}; the album id is the task id. */
        public Map<String, Long> tags = new LinkedHashMap<>();
        public List<String> nonPrivateShared = new ArrayList<>();
        public List<String> nonPrivateUnShared = new ArrayList<>();
        /** "photo", "video" or null for a note. */
        public String attachmentType, attachmentMime;
        public String uploadHash;
        public int viewed, facebookShared, twitterShared, pending;
        public String firstName, surname, mediaOrientation;
        public long addedBy, familyId;
        public boolean ignoreTitle;
        public int notTagged;
        public String fileName;
        public EntryRating entryRating;
        public Attachment attachment;
        /** Comments on this entry, oldest first. */
        public final transient List<Comment> comments = new ArrayList<>();
    }

    public static class EntryRating {
        public int rating_level, rating_id;
        public String rating_value;
        public int emoji;
    }

    /** The stored file of a photo or video entry; paths are under files/ (e.g. "files/ab12.jpg"). */
    public static class Attachment {
        public String normal, fullviewstandard, video;
        /** The large and retina full views, which only the older detail screen reads (as whole links); nothing here sets them. */
        public String large, fullviewretina;
        public Boolean converted;
        /** Keyed normal, fullviewstandard, ...; only sizes that are known are present. */
        public Map<String, Dim> size;
    }

    public static class Dim {
        public long w, h;
        public Dim(long w, long h) { this.w = w; this.h = h; }
    }

    public static class Comment {
        public long id, familyId, addedBy, updated;
        public int viewed;
        /** "yyyy-MM-dd HH:mm:ss", server local time. */
        public String added;
        public String firstName, surname, comment;
        public transient long entryId;
    }

    /** A file slot handed out by GET /getUploadUrl; bytes is null until the PUT arrives. */
    public static class Upload {
        public String key, contentType, fileName;
        public long userId;
        public byte[] bytes;
    }

    /** A reminder in the JSON shape sync sends (notifications[]). */
    public static class Reminder {
        public long id;
        /** "5" reminder, "6" new-task reminder. */
        public String type;
        public String first_name, surname, text;
        /** "yyyy-MM-dd HH:mm:ss" in UTC. */
        public String timestamp;
    }

    public static class TaskList {
        /** 1 all at once, 2 scheduled, 3 sequential. */
        public int type;
        public String tasklist_intro, tasklist_tips, tasklist_complete_msg, notice_tips, notice_tips_ps;
        public List<Task> tasks = new ArrayList<>();
    }

    public static class Task {
        public int id, sequence;
        public String task_name, required_responses, description, task_start_time, task_end_time;
        /** The album's enable_rating: "1" or "0". */
        public String enable_rating;
    }

    public static class Rating {
        public int id, tasklist_id;
        public String high_level, higher_level, medium_level, lower_level, low_level;
        public int emoji;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    User moderator;
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Long, Entry> entries = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<String> passwordResets = new ArrayList<>();
    /** The project's task list; its tasks are also the albums. Tests may change it. */
    public TaskList taskList = new TaskList();
    public Rating rating;
    public boolean blurFaces;
    /** What only the older API keeps: children, the users' own albums, invites. */
    public final OlderState older = new OlderState(this);
    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    // ---- reading (copies, under the lock) ----

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    public synchronized User user(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized List<Session> sessions() { return new ArrayList<>(sessions.values()); }

    public synchronized List<Entry> entries() { return new ArrayList<>(entries.values()); }

    public synchronized Entry entry(long id) { return entries.get(id); }

    public synchronized List<Comment> comments(long entryId) {
        Entry e = entries.get(entryId);
        return e == null ? new ArrayList<>() : new ArrayList<>(e.comments);
    }

    public synchronized List<Upload> uploads() { return new ArrayList<>(uploads.values()); }

    /** Every email address PUT /profile/password received, known or not, in order. */
    public synchronized List<String> passwordResets() { return new ArrayList<>(passwordResets); }

    // ---- changes a test may make ----

    /** Gives the user a reminder that the next sync hands out; type "5" (reminder) or "6" (new task). */
    public synchronized Reminder addReminder(String email, String type, String text) {
        Reminder r = new Reminder();
        r.id = newId();
        r.type = type;
        r.first_name = moderator.firstName();
        r.surname = moderator.surname();
        r.text = text;
        r.timestamp = utc(now());
        user(email).reminders.add(r);
        return r;
    }

    /** Ends one session: its hash is no longer signed in. */
    public synchronized void endSession(String hash) { sessions.remove(hash); }

    /** Ends every session of the user. */
    public synchronized void endSessions(String email) {
        long id = user(email).id;
        sessions.values().removeIf(s -> s.userId == id);
    }

    /** Adds a note entry to the user's diary as if made elsewhere (another device, the web). */
    public synchronized Entry addEntry(String email, int taskId, String title, String text) {
        Entry e = newEntry(user(email), taskId == 0 ? List.of() : List.of(String.valueOf(taskId)), now());
        e.subject = title;
        e.content = text;
        e.uploadHash = randomHex(16);
        return e;
    }

    /** Removes an entry as if deleted elsewhere. */
    public synchronized void removeEntry(long id) { entries.remove(id); }

    /** Adds a comment by the project's moderator to an entry. */
    public synchronized Comment addComment(long entryId, String text) {
        return newComment(entries.get(entryId), moderator, text);
    }

    /**
     * Stores a file for an entry as if it had been uploaded with it: an image/... type makes it a
     * photo, a video/... type a video; the file is then served on its files/ path.
     */
    public synchronized Upload attachFile(long entryId, String contentType, byte[] bytes) {
        Entry e = entries.get(entryId);
        Upload up = new Upload();
        up.key = randomHex(16) + "." + contentType.substring(contentType.indexOf('/') + 1);
        up.userId = e.addedBy;
        up.contentType = contentType;
        up.fileName = up.key;
        up.bytes = bytes;
        uploads.put(up.key, up);
        Attachment a = new Attachment();
        a.converted = true;
        boolean video = contentType.startsWith("video/");
        if (video) {
            a.video = "files/" + up.key;
        } else {
            a.normal = a.fullviewstandard = "files/" + up.key;
            Dim size = Endpoints.imageSize(bytes);
            a.size = new LinkedHashMap<>(Map.of("normal", size, "fullviewstandard", size));
        }
        e.attachmentType = video ? "video" : "photo";
        e.attachmentMime = contentType;
        e.fileName = up.fileName;
        e.attachment = a;
        e.updated = now();
        return up;
    }

    // ---- used by the endpoints (caller holds the lock) ----

    Session session(String hash) { return hash == null ? null : sessions.get(hash); }

    User userOf(Session s) { return users.get(s.userId); }

    Entry newEntry(User u, List<String> taskIds, long added) {
        Entry e = new Entry();
        e.id = newId();
        e.added = added;
        e.updated = now();
        e.date = local(added);
        e.addedBy = u.id;
        e.familyId = u.familyId;
        e.firstName = u.firstName();
        e.surname = u.surname();
        e.mediaOrientation = "portrait";
        setTags(e, taskIds);
        entries.put(e.id, e);
        return e;
    }

    static void setTags(Entry e, List<String> taskIds) {
        e.tags.clear();
        for (String t : taskIds) {
            if (t != null && t.trim().matches("\\d+")) e.tags.put(String.valueOf(e.tags.size()), Long.parseLong(t.trim()));
        }
        e.notTagged = e.tags.isEmpty() ? 1 : 0;
    }

    Comment newComment(Entry e, User author, String text) {
        Comment c = new Comment();
        c.id = newId();
        c.entryId = e.id;
        c.familyId = e.familyId;
        c.addedBy = author.id;
        c.firstName = author.firstName();
        c.surname = author.surname();
        c.comment = text;
        c.updated = now();
        c.added = local(c.updated);
        c.viewed = author.id == e.addedBy ? 1 : 0;
        e.comments.add(c);
        return c;
    }

    Entry entryWithUploadHash(long userId, String uploadHash) {
        if (uploadHash == null || uploadHash.isEmpty()) return null;
        for (Entry e : entries.values()) if (e.addedBy == userId && uploadHash.equals(e.uploadHash)) return e;
        return null;
    }

    Task task(long id) {
        for (Task t : taskList.tasks) if (t.id == id) return t;
        return null;
    }

    long newId() { return ++nextId; }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String local(long epochSeconds) { return format(epochSeconds, TimeZone.getDefault()); }

    static String utc(long epochSeconds) { return format(epochSeconds, TimeZone.getTimeZone("UTC")); }

    private static String format(long epochSeconds, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(zone);
        return f.format(new Date(epochSeconds * 1000));
    }
}
