/*
 * Two invitation kinds: friend invitations and family invitations.
 */
package com.prinenor.indeemo.enums;

public enum InvitationType {
    FRIEND,
    FAMILY
}
