/*
 * Events a running AbsConductor reports, each passing the task itself so the listener reads its
 * chunk, total or error from it.
 */
package com.lantalio.hy.res.libtask;

/**
 * Events of a running task (AbsConductor).
 */
public interface TaskCallback {
    void onMsgRequest(AbsConductor task, boolean notify);

    void onMsgResult(AbsConductor task, boolean notify);

    void onMsgError(AbsConductor task, boolean notify);

    void onMsgProgress(AbsConductor task, boolean notify);

    void onMsgStart(AbsConductor task, boolean notify);

    /**
     * HttpConductor skips this call when a download is cancelled.
     */
    void onMsgEnd(AbsConductor task, boolean notify);

    void onMsgCancel(AbsConductor task, boolean notify);

    void onMsgCacheHit(AbsConductor task, boolean notify);
}
