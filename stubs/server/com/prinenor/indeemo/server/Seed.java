/*
 * Stand-in for the app's server: the data StandInServer starts with (one participant, the
 * project's moderator, a task list of three tasks, the rating set-up). Not part of the app.
 */
package com.prinenor.indeemo.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The seed as JSON, read with Gson into a fresh {@link ServerState}. Task ids are also the album
 * ids; the rating's five labels are what the rating picker shows.
 */
final class Seed {

    static final String JSON = """
        {
          "users": [
            {
              "id": 101, "email": "participant@example.com", "password": "diary2024", "familyId": 501,
              "profile": {
                "firstName": "Alex", "surname": "Morgan", "secondEmail": "", "updated": 1709280000,
                "photo": "", "birthday": "", "mobileapp_hash": "", "app_version": "",
                "role": "participant", "user_type": "homestudy", "block_newsletters": 0,
                "video_android_w": 1280, "video_android_h": 720, "video_android_max_length": 120,
                "video_android_bitrate_bps": 2000000,
                "display_opco_website_url": 0, "display_tags_panel": 1,
                "non_private_share_enabled": "0", "non_private_share_enabled_label": "",
                "opco_website_url": "", "opco_website_url_label": "",
                "invited_user": 0, "opt_in_user_type": "homestudy", "opt_in_user_type_brand_label": "",
                "opt_in_consent": "yes", "opt_in_terms_privacy": "", "brand_label": "",
                "fieldwork_ended": false, "enable_screen_recording": true
              }
            }
          ],
          "moderator": {
            "id": 900, "email": "moderator@example.com", "familyId": 501,
            "profile": { "firstName": "Research", "surname": "Team", "photo": "" }
          },
          "taskList": {
            "type": 3,
            "tasklist_intro": "<p>Welcome to the <b>Home Life</b> study. Please complete each task below.</p>",
            "tasklist_tips": "<ul><li>Hold the phone steady.</li><li>Describe what you show us.</li></ul>",
            "tasklist_complete_msg": "<p>Thank you! You have completed every task.</p>",
            "notice_tips": "<p>Your responses are seen only by the research team.</p>",
            "notice_tips_ps": "<p>Questions? Write to the research team.</p>",
            "tasks": [
              { "id": 301, "sequence": 1, "task_name": "Your morning routine",
                "required_responses": "Photos, Notes",
                "description": "<p>Show us how your day starts: a photo of your breakfast and a note about it.</p>",
                "task_start_time": "2024-03-01 09:00:00", "task_end_time": "2024-03-08 21:00:00",
                "enable_rating": "1" },
              { "id": 302, "sequence": 2, "task_name": "A tour of your kitchen",
                "required_responses": "Videos",
                "description": "<p>Record a short video tour of your kitchen.</p>",
                "task_start_time": "2024-03-02 09:00:00", "task_end_time": "2024-03-09 21:00:00",
                "enable_rating": "0" },
              { "id": 303, "sequence": 3, "task_name": "One word for today",
                "required_responses": "Notes",
                "description": "<p>Sum up your day in one word and tell us why.</p>",
                "task_start_time": "2024-03-03 09:00:00", "task_end_time": "2024-03-10 21:00:00",
                "enable_rating": "1" }
            ]
          },
          "rating": {
            "id": 41, "tasklist_id": 7, "higher_level": "Love it", "high_level": "Like it",
            "medium_level": "Neutral", "low_level": "Dislike it", "lower_level": "Hate it", "emoji": 0
          },
          "blurFaces": false
        }
        """;

    static ServerState load() {
        Gson gson = new Gson();
        JsonObject seed = gson.fromJson(JSON, JsonObject.class);
        ServerState state = new ServerState();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            ServerState.User user = gson.fromJson(u, ServerState.User.class);
            state.users.put(user.id, user);
        }
        state.moderator = gson.fromJson(seed.get("moderator"), ServerState.User.class);
        state.users.put(state.moderator.id, state.moderator);
        state.taskList = gson.fromJson(seed.get("taskList"), ServerState.TaskList.class);
        state.rating = gson.fromJson(seed.get("rating"), ServerState.Rating.class);
        state.blurFaces = seed.get("blurFaces").getAsBoolean();
        return state;
    }

    private Seed() { }
}
