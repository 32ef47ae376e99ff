package com.prinenor.indeemo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a user profile, covering identity and contact fields, family and role, app
 * version, video settings, website and sharing display options, and consent values.
 */
public class Person implements Serializable {

    @Expose
    public long userId;
    @Expose
    public String photo;
    @Expose
    public long updated;
    @Expose
    public String firstName;
    @Expose
    public String surname;
    @Expose
    public String birthday;
    @Expose
    public String emailAddress;
    @Expose
    public String secondEmail;
    @Expose
    public String mobileapp_hash;
    @Expose
    public long familyId;
    @Expose
    public String app_version;
    @Expose
    public String role;
    @Expose
    public String user_type;
    @Expose
    public int block_newsletters;
    /**
     * The four video_android values are plain ints taken as sent; nothing here checks their range.
     */
    @Expose
    public int video_android_w;
    @Expose
    public int video_android_h;
    @Expose
    public int video_android_max_length;
    @Expose
    public int video_android_bitrate_bps;
    /**
     * The display flags arrive as ints while non_private_share_enabled is a String, so flags come
     * in mixed types and each must be compared in its own type.
     */
    @Expose
    public int display_opco_website_url;
    @Expose
    public int display_tags_panel;
    @Expose
    public String non_private_share_enabled;
    @Expose
    public String non_private_share_enabled_label;
    @Expose
    public String opco_website_url;
    @Expose
    public String opco_website_url_label;
    @Expose
    public long invited_user;
    @Expose
    public String opt_in_user_type;
    @Expose
    public String opt_in_user_type_brand_label;
    @Expose
    public String opt_in_consent;
    @Expose
    public String opt_in_terms_privacy;
    @Expose
    public String brand_label;

    /**
     * Only these two fields rename JSON keys to camelCase; every other field name must match its
     * JSON key exactly, so renaming one changes what Gson reads.
     */
    @SerializedName("fieldwork_ended")
    @Expose
    public boolean fieldworkEnded;

    @SerializedName("enable_screen_recording")
    @Expose
    public boolean screenRecordingEnabled;
}
