/*
 * Runs background tasks on one daemon thread, one at a time in the order they were submitted; a
 * task that throws is logged under its caller's tag, and later tasks still run.
 */
package executor

import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 单后台线程：接收器 goAsync 之后把引擎事件交到这里，按提交顺序逐个执行。
 */
object AppExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "guard-bg").apply { isDaemon = true }
    }

    /** 在后台线程执行 [block]；它抛出的异常只记日志，不影响后续任务。 */
    fun runAsync(tag: String, block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (t: Throwable) {
                Log.e(tag, "background task failed", t)
            }
        }
    }
}
