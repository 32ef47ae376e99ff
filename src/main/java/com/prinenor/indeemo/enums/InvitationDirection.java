/*
 * Two values telling apart invitations the user sent and received.
 */
package com.prinenor.indeemo.enums;

public enum InvitationDirection {
 SENT,
 RECEIVED
}
