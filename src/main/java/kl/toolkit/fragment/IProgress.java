/*
 * A pair of calls that mark the start and end of a network task.
 */
package kl.toolkit.fragment;

/**
 * A view that shows the progress of a network task: progressing() when it starts, progressed()
 * when it ends.
 */
public interface IProgress {
    void progressing();

    void progressed();
}
