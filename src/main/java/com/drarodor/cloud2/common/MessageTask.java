/*
 * Callback with one method, execute(), for work handed to whoever runs it.
 */
package com.drarodor.cloud2.common;

public interface MessageTask {

    /** 执行任务 */
    void execute();
}
