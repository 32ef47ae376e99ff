package com.prinenor.indeemo.util.progress;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Turns a count of transferred bytes into a stream of percentages. Subclasses decide how bytes
 * map to a percent; a value is published only when the percent changes.
 */
public abstract class ProgressHandler {

    private final Subject<Integer> progressSubject = PublishSubject.<Integer>create();
    private int lastPercent = -1;

    /**
     * The percent that bytes transferred so far stand for.
     */
    protected abstract int toPercent(long bytes);

    public void setProgress(long bytes) {
        int percent = toPercent(bytes);
        if (percent != lastPercent) {
            lastPercent = percent;
            progressSubject.onNext(percent);
        }
    }

    /**
     * Subscribers see only the percentages published after they subscribed.
     */
    public Observable<Integer> observe() {
        return progressSubject;
    }
}
