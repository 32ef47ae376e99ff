package com.prinenor.indeemo.util.progress;

/**
 * Maps bytes out of a known total onto a slice of the whole job's progress: no bytes give
 * fromPercent and all of them give toPercent. With 15 and 39, half the file gives 27.
 */
public class AbsoluteProgressHandler extends ProgressHandler {

    private final long total;
    private final int fromPercent;
    private final int toPercent;

    public AbsoluteProgressHandler(long total, int fromPercent, int toPercent) {
        this.total = total;
        this.fromPercent = fromPercent;
        this.toPercent = toPercent;
    }

    @Override
    protected int toPercent(long bytes) {
        return fromPercent + (int) ((toPercent - fromPercent) * bytes / total);
    }
}
