/*
 * Suspends until the deferred completes, then returns its message list or rethrows its failure.
 */
package com.dordevo.flipperbridge.ble

import com.alsarix.protobuf.Flipper
import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitRpcResponses(
    deferred: CompletableDeferred<List<Flipper.Main>>
): List<Flipper.Main> = deferred.await()
