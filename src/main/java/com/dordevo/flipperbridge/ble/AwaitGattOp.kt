/*
 * Suspends until a GATT operation's status arrives, logs it under the given name, and returns it
 * unchanged.
 */
package com.dordevo.flipperbridge.ble

import com.dordevo.flipperbridge.data.DebugLog
import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitGattOp(deferred: CompletableDeferred<Int>, name: String): Int {
    val status = deferred.await()
    DebugLog.d("[GATT] $name completed (status=$status)")
    return status
}
