/*
 * Stand-in for the app's server: what only the older API (interfaces/TweekabooApi) keeps beside
 * ServerState's users, sessions, entries and comments: children, the users' own albums and the
 * invites they sent. Not part of the app.
 */
package com.prinenor.indeemo.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Held by ServerState and changed under its lock; the getters take that lock and hand back
 * copies. Field names of the nested classes are the JSON keys the app reads.
 */
public class OlderState {

    /** A child of a family (models/Child). */
    public static class Child {
        public long id;
        public String firstName, photo = "", gender, dateOfBirth;
        public String timeOfBirth = "", weightAtBirth = "", heightAtBirth = "", placeOfBirth = "";
        public long updated;
        public transient long familyId;
    }

    /** An album a user made; the project's tasks are albums too, but nobody edits those. */
    public static class Album {
        public long id;
        public String title, order_id, enable_rating = "0";
        public transient long userId;
    }

    /** An invite sent to a partner, a friend or the family ("partner", "friend", "family"). */
    public static class Invite {
        public long id;
        public String kind, invitationHash, firstName, surname, emailAddress, role;
        public long userId, updated;
        /** How many reminders were sent for it. */
        public int reminders;
    }

    /** A moment the project promotes to the users of one type (user_type). */
    public static class Promoted extends ServerState.Entry {
        public long promoted_entry_id;
        public transient String type;
    }

    private final ServerState state;
    final Map<Long, Child> children = new LinkedHashMap<>();
    final Map<Long, Album> albums = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final List<Promoted> promoted = new ArrayList<>();

    OlderState(ServerState state) {
        this.state = state;
    }

    /** Gives the user an album of their own, as if made on another device. */
    public Album addAlbum(String email, String title) {
        synchronized (state) {
            Album a = new Album();
            a.id = state.newId();
            a.userId = state.user(email).id;
            a.title = title;
            a.order_id = String.valueOf(state.taskList.tasks.size() + albums.size() + 1);
            albums.put(a.id, a);
            return a;
        }
    }

    /** Promotes a note moment to the users of the type, as the project's team would. */
    public Promoted addPromoted(String type, String title, String text) {
        synchronized (state) {
            Promoted p = new Promoted();
            p.id = state.newId();
            p.promoted_entry_id = p.id;
            p.type = type;
            p.subject = title;
            p.content = text;
            p.added = p.updated = ServerState.now();
            p.date = ServerState.local(p.added);
            p.firstName = state.moderator.firstName();
            p.surname = state.moderator.surname();
            p.addedBy = state.moderator.id;
            promoted.add(p);
            return p;
        }
    }

    public List<Child> children() {
        synchronized (state) {
            return new ArrayList<>(children.values());
        }
    }

    public List<Album> albums() {
        synchronized (state) {
            return new ArrayList<>(albums.values());
        }
    }

    public List<Invite> invites() {
        synchronized (state) {
            return new ArrayList<>(invites);
        }
    }
}
