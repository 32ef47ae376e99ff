/*
 * Eight dictionary identifiers; reordering the constants changes the ordinal values they report.
 */
package com.prinenor.indeemo.enums;

public enum SharedPrefDicts {
	DICT_USER_DATA,
	DICT_FAMILY_DATA,
	DICT_PARTNER_DATA,
	DICT_GCM_DATA,
	DICT_NOTIFICATION_DATA,
    DICT_SETTINGS,
    DICT_INSTAGRAM,
    DICT_DROPBOX
}
