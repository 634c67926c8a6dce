package com.dordevo.flipperbridge.ble

/**
 * Suspends until the deferred completes, and rethrows its exception if it failed.
 */
internal suspend fun awaitRawCliResultOne(deferred: kotlinx.coroutines.CompletableDeferred<String>): String = deferred.await()
