/*
 * Stand-in for the app's server: the older API that the older screens call
 * through RoboSpice (interfaces/TweekabooApi), over the same ServerState as the live API. Not
 * part of the app.
 */
package com.prinenor.indeemo.server;

import static com.prinenor.indeemo.server.Endpoints.obj;

import com.prinenor.indeemo.server.Endpoints.Reply;
import com.prinenor.indeemo.server.OlderState.Album;
import com.prinenor.indeemo.server.OlderState.Child;
import com.prinenor.indeemo.server.OlderState.Invite;
import com.prinenor.indeemo.server.ServerState.Comment;
import com.prinenor.indeemo.server.ServerState.Entry;
import com.prinenor.indeemo.server.ServerState.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The routes of the older API that the live API lacks (paths under /webservices/1.8.0); the
 * calls both share (profile, logout, check-if-online, password, token, entries, comments) stay
 * with Endpoints, which asks here first. Bodies are form strings, read like any form.
 */
final class OlderEndpoints {

    private static final Pattern CHILD = Pattern.compile("/profile/children/(\\d+)");
    private static final Pattern ALBUM = Pattern.compile("/profile/tags/(\\d+)");
    private static final Pattern VIEWED = Pattern.compile("/diaries/entries/(\\d+)/viewed");
    private static final Pattern REMINDER = Pattern.compile("/families/([^/]+)/reminder");
    private static final Pattern PROMOTED = Pattern.compile("/promoted-entries/([^/]+)/(\\d+)/(\\d+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final ServerState state;
    private final OlderState older;
    private final Endpoints live;

    OlderEndpoints(ServerState state, Endpoints live) {
        this.state = state;
        this.older = state.older;
        this.live = live;
    }

    /** The answer of an older route, or null when the route is the live API's. */
    Reply handle(Request r, String m, String p) {
        switch (m + " " + p) {
            case "PUT /user": return register(r);
            case "GET /profile/tags": return r.param("version") == null ? albums(r) : null;
            case "PUT /profile/tags": return addAlbum(r);
            case "GET /profile/children": return children(r);
            case "PUT /profile/children": return saveChild(r, 0);
            case "PUT /profile/partner": return invite(r, "partner");
            case "POST /friends": return invite(r, "friend");
            case "POST /families": return invite(r, "family");
            case "GET /friends/invitessent": return sentInvites(r, "friend");
            case "GET /families/invitessent": return sentInvites(r, "family");
            case "GET /friends/invitesreceived": return receivedInvites(r, "friend");
            case "GET /families/invitesreceived": return receivedInvites(r, "family");
            case "POST /diaries/entries/markallasseen": return markAllSeen(r);
            default: break;
        }
        Matcher child = CHILD.matcher(p), album = ALBUM.matcher(p), viewed = VIEWED.matcher(p), reminder = REMINDER.matcher(p);
        Matcher promoted = PROMOTED.matcher(p);
        if (m.equals("POST") && promoted.matches()) {
            return promoted(r, promoted.group(1), Integer.parseInt(promoted.group(2)), Integer.parseInt(promoted.group(3)));
        }
        if (m.equals("PUT") && child.matches()) return saveChild(r, Long.parseLong(child.group(1)));
        if (m.equals("DELETE") && child.matches()) return removeChild(r, Long.parseLong(child.group(1)));
        if (m.equals("PUT") && album.matches()) return editAlbum(r, Long.parseLong(album.group(1)));
        if (m.equals("DELETE") && album.matches()) return removeAlbum(r, Long.parseLong(album.group(1)));
        if (m.equals("PUT") && viewed.matches()) return viewed(r, Long.parseLong(viewed.group(1)));
        if (m.equals("POST") && reminder.matches()) return reminder(r, reminder.group(1));
        return null;
    }

    // ---- account ----

    /** Sign-up: a new participant of no project yet (user type indeemo), who may then sign in. */
    private Reply register(Request r) {
        String first = trimmed(r.param("firstName")), surname = trimmed(r.param("surname"));
        String email = trimmed(r.param("emailAddress")), password = r.param("password");
        if (first.isEmpty()) return live.error("_ERROR_WS_NOT_PROVIDED_FIRSTNAME", "No first name.");
        if (surname.isEmpty()) return live.error("_ERROR_WS_NOT_PROVIDED_SURNAME", "No surname.");
        if (!EMAIL.matcher(email).matches()) return live.error("_ERROR_WS_INVALID_EMAIL_ADRESS", "The email address is not valid.");
        if (password == null || password.isEmpty()) return live.error("_ERROR_WS_NOT_PROVIDED_PASSWORD", "No password.");
        if (password.length() < 6) return live.error("_ERROR_WS_PASSWORD_TO_SHORT", "The password is too short.");
        if (!password.equals(r.param("confirmedPassword"))) return live.error("_ERROR_WS_MISS_MATCH_PASSWORDS", "The passwords differ.");
        if (state.user(email) != null) {
            return live.error("_ERROR_WS_EMAIL_ADDRESS_IS_ALREADY_REGISTERED", "This email address is registered already.");
        }
        User u = new User();
        u.id = state.newId();
        u.familyId = state.newId();
        u.email = email;
        u.password = password;
        u.profile.addProperty("firstName", first);
        u.profile.addProperty("surname", surname);
        u.profile.addProperty("country", trimmed(r.param("country")));
        u.profile.addProperty("gender", trimmed(r.param("gender")));
        u.profile.addProperty("user_type", "indeemo");
        u.profile.addProperty("opt_in_user_type", "indeemo");
        state.users.put(u.id, u);
        return live.ok();
    }

    // ---- albums: the project's tasks, then the user's own ----

    private Reply albums(Request r) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        return live.json(obj("status", true, "tags", albums(u)));
    }

    /** The albums the user sees (sync sends these too): the project's tasks, then the user's own. */
    Map<String, Object> albums(User u) {
        Map<String, Object> tags = live.albums();
        for (Album a : older.albums.values()) if (a.userId == u.id) tags.put(String.valueOf(a.id), a);
        return tags;
    }

    private Reply addAlbum(Request r) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        String name = trimmed(r.param("name"));
        if (name.length() < 2) return live.error("_ERROR_WS_TITLE_TO_SHORT", "The title is too short.");
        Album a = older.addAlbum(u.email, name);
        return live.json(obj("status", true, "tags", obj(String.valueOf(a.id), a)));
    }

    private Reply editAlbum(Request r, long id) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Album a = older.albums.get(id);
        if (a == null || a.userId != u.id) return notYours();
        String name = trimmed(r.param("name"));
        if (name.length() < 2) return live.error("_ERROR_WS_TITLE_TO_SHORT", "The title is too short.");
        a.title = name;
        return live.ok();
    }

    private Reply removeAlbum(Request r, long id) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Album a = older.albums.get(id);
        if (a == null || a.userId != u.id) return notYours();
        older.albums.remove(id);
        return live.ok();
    }

    // ---- children of the user's family ----

    private Reply children(Request r) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Map<String, Object> mine = new LinkedHashMap<>();
        for (Child c : older.children.values()) if (c.familyId == u.familyId) mine.put(String.valueOf(c.id), c);
        if (mine.isEmpty()) return live.error("_ERROR_WS_NO_CHILDREN_ADDED_TO_ACCOUNT", "No children have been added.");
        return live.json(obj("status", true, "children", mine));
    }

    /** Adds a child (id 0) or changes one of the family's. */
    private Reply saveChild(Request r, long id) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Child c = id == 0 ? new Child() : older.children.get(id);
        if (c == null) return live.error("_ERROR_WS_NOT_PROVIDED_VALID_CHILD_ID", "The child could not be found.");
        if (id != 0 && c.familyId != u.familyId) return live.error("_ERROR_WS_NOT_YOUR_CHILD_ID", "Another family's child.");
        String name = trimmed(r.param("firstName")), gender = trimmed(r.param("gender"));
        String born = trimmed(r.param("dateOfBirth"));
        if (name.isEmpty()) return live.error("_ERROR_WS_NOT_PROVIDED_VALID_FIRST_NAME", "No first name.");
        if (!gender.equals("male") && !gender.equals("female")) return live.error("_ERROR_WS_NOT_PROVIDED_VALID_GENDER", "No gender.");
        if (!DATE.matcher(born).matches()) return live.error("_ERROR_WS_NOT_PROVIDED_VALID_DOB", "No date of birth.");
        for (Child other : older.children.values()) {
            if (other != c && other.familyId == u.familyId && other.firstName.equalsIgnoreCase(name)) {
                return live.error("_ERROR_WS_CHILD_NAME_EXISTS", "A child of this name exists.");
            }
        }
        if (id == 0) {
            c.id = state.newId();
            c.familyId = u.familyId;
            older.children.put(c.id, c);
        }
        c.firstName = name;
        c.gender = gender;
        c.dateOfBirth = born;
        c.updated = ServerState.now();
        return live.json(obj("status", true, "familyId", u.familyId, "childId", String.valueOf(c.id), "updated", c.updated));
    }

    private Reply removeChild(Request r, long id) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Child c = older.children.get(id);
        if (c == null || c.familyId != u.familyId) return live.error("_ERROR_WS_NOT_YOUR_CHILD_ID", "Another family's child.");
        older.children.remove(id);
        return live.ok();
    }

    // ---- invites: partner, friends, family ----

    /** An invite of the kind; a user has one partner invite, which a new one replaces. */
    private Reply invite(Request r, String kind) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        String email = trimmed(r.param("emailAddress")), first = trimmed(r.param("firstName"));
        if (!EMAIL.matcher(email).matches()) return live.error("_ERROR_WS_INVALID_EMAIL_ADRESS", "The email address is not valid.");
        if (first.isEmpty()) return live.error("_ERROR_WS_NOT_PROVIDED_FIRSTNAME", "No first name.");
        if (kind.equals("partner")) older.invites.removeIf(i -> i.userId == u.id && i.kind.equals("partner"));
        Invite i = new Invite();
        i.id = state.newId();
        i.kind = kind;
        i.invitationHash = state.randomHex(16);
        i.userId = u.id;
        i.firstName = first;
        i.surname = trimmed(r.param("surname"));
        i.emailAddress = email;
        i.role = trimmed(r.param("role"));
        i.updated = ServerState.now();
        older.invites.add(i);
        return live.ok();
    }

    private Reply sentInvites(Request r, String kind) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Map<String, Object> sent = new LinkedHashMap<>();
        for (Invite i : older.invites) {
            if (i.userId != u.id || !i.kind.equals(kind)) continue;
            sent.put(String.valueOf(i.id), obj("invitationHash", i.invitationHash, "role", i.role, "familyName", i.surname,
                    "firstName", i.firstName, "emailAddress", i.emailAddress, "updated", i.updated, "photo", "",
                    "inviterName", u.firstName() + " " + u.surname(), "inviterPhoto", u.photo()));
        }
        return live.json(obj("status", true, "invitesSent", sent));
    }

    private Reply receivedInvites(Request r, String kind) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Map<String, Object> received = new LinkedHashMap<>();
        for (Invite i : older.invites) {
            User from = state.users.get(i.userId);
            if (!i.kind.equals(kind) || !i.emailAddress.equalsIgnoreCase(u.email) || from == null) continue;
            received.put(String.valueOf(i.id), obj("invitationHash", i.invitationHash, "role", i.role,
                    "inviterName", from.firstName() + " " + from.surname(), "inviterRole", text(from, "role"),
                    "inviterPhoto", from.photo(), "familyName", from.surname()));
        }
        return live.json(obj("status", true, "receivedInvites", received));
    }

    /** A reminder of one of the user's invites (friend invites use this path too). */
    private Reply reminder(Request r, String invitationHash) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        for (Invite i : older.invites) {
            if (i.userId == u.id && i.invitationHash.equals(invitationHash)) {
                i.reminders++;
                return live.ok();
            }
        }
        return notYours();
    }

    // ---- promoted moments ----

    /** The moments promoted to the type, newest first, from offset on, at most limit. */
    private Reply promoted(Request r, String type, int offset, int limit) {
        if (live.user(r) == null) return live.notLoggedIn(false);
        List<OlderState.Promoted> list = new ArrayList<>();
        for (OlderState.Promoted p : older.promoted) if (p.type.equals(type)) list.add(0, p);
        Map<String, Object> entries = new LinkedHashMap<>();
        for (OlderState.Promoted p : list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()))) {
            entries.put(String.valueOf(p.promoted_entry_id), p);
        }
        return live.json(obj("status", true, "entries", entries));
    }

    // ---- seen marks ----

    private Reply viewed(Request r, long id) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        Entry e = state.entries.get(id);
        if (e == null || e.addedBy != u.id) return live.error("_ERROR_WS_INVALID_ENTRY_ID", "The response could not be found.");
        seen(e);
        return live.ok();
    }

    private Reply markAllSeen(Request r) {
        User u = live.user(r);
        if (u == null) return live.notLoggedIn(false);
        for (Entry e : state.entries.values()) if (e.addedBy == u.id) seen(e);
        return live.ok();
    }

    private static void seen(Entry e) {
        e.viewed = 1;
        for (Comment c : e.comments) c.viewed = 1;
    }

    private Reply notYours() {
        return live.error("_ERROR_WS_NOT_YOUR_FAMILY", "This belongs to another account.");
    }

    private static String text(User u, String key) {
        return u.profile.has(key) ? u.profile.get(key).getAsString() : "";
    }

    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }
}
