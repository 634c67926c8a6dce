package com.dordevo.flipperbridge.ble

/**
 * Suspends until the deferred holds the complete list of responses.
 */
internal suspend fun awaitRpcResponses(
    deferred: kotlinx.coroutines.CompletableDeferred<List<com.alsarix.protobuf.Flipper.Main>>
): List<com.alsarix.protobuf.Flipper.Main> = deferred.await()
