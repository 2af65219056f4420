/*
 * Runs connectivity checks one at a time on a single daemon thread named network-check.
 */
package g3.videov2.module.libcheckinternet.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Background executor for the connectivity checks. */
class AppExecutors {
    val networkIO: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "network-check").apply { isDaemon = true }
    }
}
