/*
 * Two kinds of partner data, INVITE and PROFILE.
 */
package com.prinenor.indeemo.enums;

public enum PartnerDataType {
	INVITE,
	PROFILE;
}
