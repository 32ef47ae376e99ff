/*
 * Share tags an entry link can carry, stored by their names.
 */
package com.prinenor.indeemo.models.db;

public enum ShareTag {
    FAMILY, FRIENDS
}
