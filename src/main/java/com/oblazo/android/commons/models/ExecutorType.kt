package com.oblazo.android.commons.models

/**
 * How the API requests run; the value is what CorePreferenceUtils stores and maps back.
 * - THREAD: a new thread for each request
 * - ASYNC_RUNNABLE: AsyncTask.execute
 * - ASYNC_BACKGROUND: AsyncTask's serial executor
 * - ASYNC_EXECUTOR: AsyncTask's thread pool
 * - EXECUTOR_RUNNABLE: one single-thread executor, requests in order
 * - EXECUTOR_THREAD: a cached thread pool (default)
 */
enum class ExecutorType(val value: Int) {
    THREAD(1),
    ASYNC_RUNNABLE(2),
    ASYNC_BACKGROUND(3),
    ASYNC_EXECUTOR(4),
    EXECUTOR_RUNNABLE(5),
    /**
     * The numbers are what gets stored, so changing one changes how settings already stored map
     * back.
     */
    EXECUTOR_THREAD(0)
}
