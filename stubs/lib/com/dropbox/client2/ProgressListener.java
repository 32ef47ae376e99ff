/*
 * Stand-in for the Dropbox Core API v1 Android SDK's com.dropbox.client2.ProgressListener, which
 * no registry here serves. The app's callers only pass null where one is accepted, so it has no
 * members.
 */
package com.dropbox.client2;

/** Would be told of a transfer's progress; the app passes none. */
public abstract class ProgressListener {
}
