/*
 * Stand-in for the app's server: the endpoints of StandInServer (the web services, the
 * upload PUT and the stored files), each answer computed from ServerState. Not part of the app.
 */
package com.prinenor.indeemo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.prinenor.indeemo.server.ServerState.Attachment;
import com.prinenor.indeemo.server.ServerState.Comment;
import com.prinenor.indeemo.server.ServerState.Dim;
import com.prinenor.indeemo.server.ServerState.Entry;
import com.prinenor.indeemo.server.ServerState.EntryRating;
import com.prinenor.indeemo.server.ServerState.Session;
import com.prinenor.indeemo.server.ServerState.Task;
import com.prinenor.indeemo.server.ServerState.Upload;
import com.prinenor.indeemo.server.ServerState.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes a request to its endpoint. The main API answers with the status/error envelope; the new
 * API (root paths) with data/message. A call that needs a signed-in user and carries no live
 * hash gets _ERROR_WS_USER_IS_NOT_LOGGED_IN (checkifonline: just status false).
 */
final class Endpoints {

    /** What goes back: an HTTP status, a content type and the body (null for none). */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final String MAIN = "/webservices/1.8.0";
    static final String DUPLICATE = "_ERROR_WS_FAIL_TO_ADD_DUPLICATE_ENTRY_UPLOAD_HASH";
    private static final Pattern ENTRY = Pattern.compile("/diaries/entries/(\\d+)");
    private static final Pattern COMMENT = Pattern.compile("/diaries/entries/(\\d+)/comment");
    private static final Pattern FILE = Pattern.compile("/(?:\\d+x\\d+/)?(?:files/)*([^/]+)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerState state;
    private final Supplier<String> baseUrl;
    private final OlderEndpoints older;

    Endpoints(ServerState state, Supplier<String> baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
        this.older = new OlderEndpoints(state, this);
    }

    Reply handle(Request r) {
        synchronized (state) {
            String m = r.method, p = r.path;
            if (p.startsWith(MAIN + "/")) return main(r, m, p.substring(MAIN.length()));
            if (m.equals("GET") && p.equals("/tasklist")) return taskList(r);
            if (m.equals("GET") && p.equals("/getUploadUrl")) return uploadUrl(r);
            if (m.equals("POST") && p.equals("/addEntry")) return addNewEntry(r);
            if (m.equals("PUT") && p.startsWith("/uploads/")) return putUpload(r, p.substring("/uploads/".length()));
            if (m.equals("GET")) return file(p);
            return notFound();
        }
    }

    private Reply main(Request r, String m, String p) {
        Reply olderApi = older.handle(r, m, p);
        if (olderApi != null) return olderApi;
        String route = m + " " + p;
        switch (route) {
            case "POST /user": return signIn(r);
            case "DELETE /user/logout": return logout(r);
            case "GET /user/checkifonline": return json(obj("status", state.session(r.param("hash")) != null));
            case "GET /profile": return profile(r);
            case "PUT /profile": return updateProfile(r);
            case "GET /profile/tags": return profileTags(r);
            case "PUT /profile/password": return passwordReset(r);
            case "POST /syncallnew": return sync(r);
            case "GET /diaries/entries/timeline/ids": return entryIds(r);
            case "PUT /update-token": return token(r, true);
            case "DELETE /update-token": return token(r, false);
            case "POST /timezoneoffset": return timezoneOffset(r);
            case "POST /diaries/entries": return addEntry(r);
            default: break;
        }
        Matcher entry = ENTRY.matcher(p), comment = COMMENT.matcher(p);
        if (m.equals("POST") && entry.matches()) return editEntry(r, Long.parseLong(entry.group(1)));
        if (m.equals("DELETE") && entry.matches()) return deleteEntry(r, Long.parseLong(entry.group(1)));
        if (m.equals("GET") && comment.matches()) return comments(r, Long.parseLong(comment.group(1)));
        if (m.equals("PUT") && comment.matches()) return addComment(r, Long.parseLong(comment.group(1)));
        return notFound();
    }

    // ---- sign-in, session, profile ----

    Reply signIn(Request r) {
        User u = state.user(String.valueOf(r.param("emailAddress")).trim());
        if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
            return error("_ERROR_WS_FAILD_TO_LOG_IN_INCORECT_LOGIN_OR_PASSWORD", "Incorrect email address or password.");
        }
        boolean signedIn = state.sessions.values().stream().anyMatch(s -> s.userId == u.id);
        if (signedIn && !"1".equals(r.param("forceLogin"))) {
            return error("_ERROR_WS_USER_ALREADY_LOGGED", "The user is already signed in on another device.");
        }
        // A forced sign-in ends the user's earlier sessions.
        state.sessions.values().removeIf(s -> s.userId == u.id);
        Session s = new Session();
        s.hash = state.randomHex(20);
        s.userId = u.id;
        s.deviceToken = r.param("deviceToken");
        s.os = r.param("os");
        s.buildNumber = r.param("buildNumber");
        s.device = r.param("device");
        s.notificationType = r.param("notification_type");
        s.started = ServerState.now();
        state.sessions.put(s.hash, s);
        return json(obj("status", true, "hash", s.hash,
                "usertype", text(u.profile, "user_type"), "opt_in_user_type", text(u.profile, "opt_in_user_type")));
    }

    private Reply logout(Request r) {
        Session s = state.session(r.param("hash"));
        if (s == null) return notLoggedIn(false);
        state.sessions.remove(s.hash);
        return ok();
    }

    private Reply profile(Request r) {
        User u = user(r);
        return u == null ? notLoggedIn(false) : json(obj("status", true, "profile", person(u)));
    }

    private Reply updateProfile(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        boolean changed = false;
        for (String field : new String[] {"firstName", "surname", "emailAddress", "photo", "opt_in_consent"}) {
            String value = r.param(field);
            if (value == null) continue;
            if (field.equals("emailAddress")) u.email = value;
            else u.profile.addProperty(field, value);
            changed = true;
        }
        return changed ? ok() : error("_ERROR_WS_NOTHING_TO_UPDATE", "Nothing to update.");
    }

    private Reply profileTags(Request r) {
        if (user(r) == null) return notLoggedIn(false);
        return json(obj("rating", state.rating));
    }

    private Reply passwordReset(Request r) {
        String email = r.param("emailAddress");
        state.passwordResets.add(email);
        if (email == null || state.user(email.trim()) == null) {
            return error("_ERROR_WS_INVALID_EMAIL_ADDRESS", "No account was found for this email address.");
        }
        return ok();
    }

    private Reply token(Request r, boolean add) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        String token = r.param("token");
        if (token == null || token.isEmpty()) return error("_ERROR_WS_INVALID_DEVICE_TOKEN", "No device token.");
        if (add) u.tokens.add(token);
        else u.tokens.remove(token);
        return ok();
    }

    private Reply timezoneOffset(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        u.timezoneOffsets.add(r.param("offset"));
        return ok();
    }

    // ---- sync ----

    /**
     * The user's newest entries (at most limit; a positive timestamp keeps only those updated
     * since then, the app's -3600 keeps all), their comments, profile, albums, reminders.
     */
    private Reply sync(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        int limit = (int) number(r.param("limit"), 200);
        long since = number(r.param("timestamp"), 0);
        List<Entry> mine = entriesOf(u);
        mine.removeIf(e -> since > 0 && e.updated < since);
        mine.sort(Comparator.comparingLong((Entry e) -> e.added).reversed());
        if (mine.size() > limit) mine = mine.subList(0, limit);

        Map<String, Object> entries = new LinkedHashMap<>();
        Map<String, Object> entriesComments = new LinkedHashMap<>();
        Map<String, String> userPhotos = new LinkedHashMap<>();
        for (Entry e : mine) {
            entries.put(String.valueOf(e.id), e);
            if (!e.comments.isEmpty()) entriesComments.put(String.valueOf(e.id), commentMap(e, userPhotos));
        }
        Map<String, Object> result = obj(
                "profile", obj("status", true, "profile", person(u)),
                "entriestimelinelimittimestamp", obj("status", true, "entries", entries),
                "entriescomments", obj("status", true, "entriesComments", entriesComments, "userPhotos", userPhotos),
                "profiletags", obj("status", true, "tags", older.albums(u)),
                "notifications", u.reminders,
                "blur_faces", obj("status", state.blurFaces));
        return json(obj("status", true, "result", result));
    }

    private Reply entryIds(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        List<Long> ids = new ArrayList<>();
        for (Entry e : entriesOf(u)) ids.add(e.id);
        return json(obj("status", true, "ids", ids));
    }

    // ---- entries and comments (main API) ----

    /** Notes (form), legacy photos (form field attachment = base64) and legacy videos (multipart). */
    private Reply addEntry(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        if (state.entryWithUploadHash(u.id, r.param("uploadHash")) != null) {
            return error(DUPLICATE, "An entry with this upload hash exists already.");
        }
        Upload upload = null;
        Request.FilePart file = r.files.get("attachment");
        if (file != null) {
            upload = newUpload(u, file.contentType == null ? "video/mp4" : file.contentType.split(";")[0].trim(), file.fileName);
            upload.bytes = file.bytes;
        } else if (r.param("attachment") != null && !r.param("attachment").isEmpty()) {
            upload = newUpload(u, "image/jpeg", "photo.jpg");
            upload.bytes = Base64.getMimeDecoder().decode(r.param("attachment"));
        }
        Object made = createEntry(u, r, upload);
        if (made instanceof String) return error((String) made, "The file is not a photo.");
        return json(obj("status", true, "entryData", obj("entry", made)));
    }

    private Reply editEntry(Request r, long id) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        Entry e = ownEntry(u, id);
        if (e == null) return invalidEntry();
        if (!r.params("tags[]").isEmpty()) ServerState.setTags(e, r.params("tags[]"));
        fill(e, r);
        String unshare = r.param("non_private_unshare");
        if (unshare != null && !unshare.isEmpty()) {
            e.nonPrivateShared.remove(unshare);
            if (!e.nonPrivateUnShared.contains(unshare)) e.nonPrivateUnShared.add(unshare);
        }
        e.updated = ServerState.now();
        return json(obj("status", true, "entryData", obj("entry", e)));
    }

    private Reply deleteEntry(Request r, long id) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        if (ownEntry(u, id) == null) return invalidEntry();
        state.entries.remove(id);
        return ok();
    }

    private Reply comments(Request r, long id) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        Entry e = ownEntry(u, id);
        if (e == null) return invalidEntry();
        Map<String, String> userPhotos = new LinkedHashMap<>();
        return json(obj("status", true, "comments", commentMap(e, userPhotos), "userPhotos", userPhotos));
    }

    private Reply addComment(Request r, long id) {
        User u = user(r);
        if (u == null) return notLoggedIn(false);
        Entry e = ownEntry(u, id);
        if (e == null) return invalidEntry();
        String message = r.param("message");
        if (message == null || message.trim().isEmpty()) {
            return error("_ERROR_WS_NOT_PROVIDED_ENTRY_COMMENT", "The comment is empty.");
        }
        Comment c = state.newComment(e, u, message);
        return json(obj("status", true, "commentId", c.id));
    }

    // ---- new API: task list, uploads, addEntry ----

    private Reply taskList(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(true);
        List<Entry> mine = entriesOf(u);
        List<Object> tasks = new ArrayList<>();
        for (Task t : state.taskList.tasks) tasks.add(taskJson(t, mine));
        ServerState.TaskList tl = state.taskList;
        return json(obj("code", 200, "data", obj("type", tl.type, "uploaded_num", String.valueOf(mine.size()),
                "tasklist_intro", tl.tasklist_intro, "tasklist_tips", tl.tasklist_tips,
                "tasklist_complete_msg", tl.tasklist_complete_msg, "notice_tips", tl.notice_tips,
                "notice_tips_ps", tl.notice_tips_ps, "tasks", tasks)));
    }

    private Reply uploadUrl(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(true);
        String type = r.param("contentType") == null ? "image/jpeg" : r.param("contentType");
        Upload up = newUpload(u, type, r.param("fileName"));
        return json(obj("data", obj("key", up.key, "uploadURL", baseUrl.get() + "/uploads/" + up.key)));
    }

    private Reply putUpload(Request r, String key) {
        Upload up = state.uploads.get(key);
        if (up == null) return notFound();
        up.bytes = r.body;
        if (!r.contentType.isEmpty()) up.contentType = r.contentType.split(";")[0].trim();
        return new Reply(200, null, null);
    }

    private Reply addNewEntry(Request r) {
        User u = user(r);
        if (u == null) return notLoggedIn(true);
        if (state.entryWithUploadHash(u.id, r.param("uploadHash")) != null) return json(obj("message", DUPLICATE));
        Upload upload = null;
        String key = r.param("filename");
        if (key != null) {
            upload = state.uploads.get(key);
            if (upload == null || upload.userId != u.id || upload.bytes == null) {
                return json(obj("message", "_ERROR_WS_FAIL_TO_ATTACH_AN_ATTACHMENT"));
            }
        }
        Object made = createEntry(u, r, upload);
        if (made instanceof String) return json(obj("message", made));
        return json(obj("data", obj("entryData", obj("entry", made)), "message", "OK"));
    }

    // ---- stored files ----

    /** /{w}x{h}/files/{key}, /files/{key} and /{key} all give the uploaded file (not resized). */
    private Reply file(String path) {
        Matcher m = FILE.matcher(path);
        if (!m.matches()) return notFound();
        Upload up = state.uploads.get(m.group(1));
        if (up == null || up.bytes == null) return notFound();
        return new Reply(200, up.contentType, up.bytes);
    }

    // ---- helpers ----

    /**
     * Makes the entry from the form fields (tags[], title, message, date, added, ...); with an
     * upload it becomes a photo or a video by the file's content type. Returns the error code
     * instead when a photo's size can't be read.
     */
    private Object createEntry(User u, Request r, Upload upload) {
        Attachment a = null;
        String kind = null;
        if (upload != null) {
            String type = upload.contentType != null ? upload.contentType : r.param("contentType");
            kind = type != null && type.startsWith("video/") ? "video" : "photo";
            a = new Attachment();
            a.converted = true;
            String path = "files/" + upload.key;
            if (kind.equals("photo")) {
                Dim size = imageSize(upload.bytes);
                if (size == null) return "_ERROR_WS_SEND_FILE_IS_NOT_A_PHOTO";
                a.normal = path;
                a.fullviewstandard = path;
                a.size = new LinkedHashMap<>();
                a.size.put("normal", size);
                a.size.put("fullviewstandard", size);
            } else {
                a.video = path;
            }
        }
        Entry e = state.newEntry(u, r.params("tags[]"), number(r.param("added"), ServerState.now()));
        e.uploadHash = r.param("uploadHash");
        fill(e, r);
        if (upload != null) {
            e.attachmentType = kind;
            e.attachmentMime = upload.contentType;
            e.fileName = upload.fileName;
            e.attachment = a;
        }
        for (String tag : r.params("shareTags[]")) e.shareTags.add(tag);
        return e;
    }

    /** The fields an add and an edit both send. */
    private void fill(Entry e, Request r) {
        if (r.param("title") != null) e.subject = r.param("title");
        if (r.param("message") != null) e.content = r.param("message");
        if (r.param("date") != null) e.date = r.param("date");
        if (r.param("mediaOrientation") != null) e.mediaOrientation = r.param("mediaOrientation");
        e.ignoreTitle = "true".equals(r.param("ignoreTitle"));
        e.facebookShared = (int) number(r.param("facebookShared"), 0);
        e.entryRating = rating(r);
        String share = r.param("non_private_share");
        if (share != null && !share.isEmpty() && !e.nonPrivateShared.contains(share)) {
            e.nonPrivateShared.add(share);
            e.nonPrivateUnShared.remove(share);
        }
    }

    /** ratingLevel names the level (-2 lower_level ... 2 higher_level); the label comes from the rating set-up. */
    private EntryRating rating(Request r) {
        String level = r.param("ratingLevel"), id = r.param("ratingId");
        if (level == null || id == null) return null;
        EntryRating er = new EntryRating();
        er.rating_id = (int) number(id, 0);
        ServerState.Rating set = state.rating;
        switch (level) {
            case "lower_level": er.rating_level = -2; er.rating_value = set == null ? level : set.lower_level; break;
            case "low_level": er.rating_level = -1; er.rating_value = set == null ? level : set.low_level; break;
            case "high_level": er.rating_level = 1; er.rating_value = set == null ? level : set.high_level; break;
            case "higher_level": er.rating_level = 2; er.rating_value = set == null ? level : set.higher_level; break;
            default: er.rating_level = 0; er.rating_value = set == null ? level : set.medium_level; break;
        }
        er.emoji = set == null ? 0 : set.emoji;
        return er;
    }

    /** A task with the user's counts: responses per type, and the share of required types answered. */
    private Map<String, Object> taskJson(Task t, List<Entry> mine) {
        int photo = 0, video = 0, note = 0;
        for (Entry e : mine) {
            if (!e.tags.containsValue((long) t.id)) continue;
            if ("photo".equals(e.attachmentType)) photo++;
            else if ("video".equals(e.attachmentType)) video++;
            else note++;
        }
        String required = t.required_responses == null ? "" : t.required_responses.toLowerCase();
        boolean[] needs = {required.contains("photo"), required.contains("video") || required.contains("screen recording"),
                required.contains("note")};
        int[] counts = {photo, video, note};
        int needed = 0, done = 0;
        for (int i = 0; i < needs.length; i++) {
            if (!needs[i]) continue;
            needed++;
            if (counts[i] > 0) done++;
        }
        int percentage = needed == 0 ? (photo + video + note > 0 ? 100 : 0) : 100 * done / needed;
        return obj("id", t.id, "sequence", t.sequence, "photo", photo, "video", video, "note", note,
                "complete_percentage", percentage, "task_name", t.task_name, "required_responses", t.required_responses,
                "description", t.description, "task_start_time", t.task_start_time, "task_end_time", t.task_end_time);
    }

    /** Albums (profiletags.tags): one per task, keyed by the task id. */
    Map<String, Object> albums() {
        Map<String, Object> tags = new LinkedHashMap<>();
        for (Task t : state.taskList.tasks) {
            tags.put(String.valueOf(t.id), obj("title", t.task_name, "order_id", String.valueOf(t.sequence),
                    "enable_rating", t.enable_rating));
        }
        return tags;
    }

    private Map<String, Object> commentMap(Entry e, Map<String, String> userPhotos) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Comment c : e.comments) {
            map.put(String.valueOf(c.id), c);
            User author = state.users.get(c.addedBy);
            if (author != null && !author.photo().isEmpty()) userPhotos.put(String.valueOf(author.id), author.photo());
        }
        return map;
    }

    private JsonObject person(User u) {
        JsonObject p = u.profile.deepCopy();
        p.addProperty("userId", u.id);
        p.addProperty("emailAddress", u.email);
        p.addProperty("familyId", u.familyId);
        return p;
    }

    private Upload newUpload(User u, String contentType, String fileName) {
        Upload up = new Upload();
        String ext = fileName != null && fileName.lastIndexOf('.') >= 0
                ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()
                : contentType.substring(contentType.indexOf('/') + 1);
        ext = ext.replaceAll("[^a-z0-9]", "");
        up.key = state.randomHex(16) + (ext.isEmpty() ? "" : "." + ext);
        up.userId = u.id;
        up.contentType = contentType;
        up.fileName = fileName;
        state.uploads.put(up.key, up);
        return up;
    }

    private List<Entry> entriesOf(User u) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : state.entries.values()) if (e.addedBy == u.id) list.add(e);
        return list;
    }

    private Entry ownEntry(User u, long id) {
        Entry e = state.entries.get(id);
        return e != null && e.addedBy == u.id ? e : null;
    }

    User user(Request r) {
        Session s = state.session(r.param("hash"));
        return s == null ? null : state.userOf(s);
    }

    /** Width and height from a JPEG (SOFn segment) or PNG (IHDR) header; null for anything else. */
    static Dim imageSize(byte[] b) {
        if (b == null || b.length < 24) return null;
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new Dim(int32(b, 16), int32(b, 20));
        }
        if ((b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) return null;
        int i = 2;
        while (i + 9 < b.length) {
            if ((b[i] & 0xff) != 0xFF) return null;
            int marker = b[i + 1] & 0xff;
            if (marker == 0xFF) { i++; continue; }
            int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                long h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                long w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                return w > 0 && h > 0 ? new Dim(w, h) : null;
            }
            i += 2 + length;
        }
        return null;
    }

    private static long int32(byte[] b, int at) {
        return ((long) (b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static long number(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** An ordered JSON object from name/value pairs; null values are left out when written. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    Reply ok() { return json(obj("status", true)); }

    Reply error(String code, String text) {
        return json(obj("status", false, "error", obj("code", code, "text", text)));
    }

    private Reply invalidEntry() { return error("_ERROR_WS_INVALID_ENTRY_ID", "The response could not be found."); }

    /** The new API's callers read message, so it carries the code there as well. */
    Reply notLoggedIn(boolean newApi) {
        Map<String, Object> body = obj("status", false,
                "error", obj("code", "_ERROR_WS_USER_IS_NOT_LOGGED_IN", "text", "The user is not logged in."));
        if (newApi) body.put("message", "_ERROR_WS_USER_IS_NOT_LOGGED_IN");
        return json(body);
    }

    static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); }
}
