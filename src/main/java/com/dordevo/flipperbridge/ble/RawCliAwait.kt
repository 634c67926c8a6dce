package com.dordevo.flipperbridge.ble

import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the deferred completes, and rethrows its exception if it failed.
 * Cancelling the caller ends this wait but leaves the deferred incomplete.
 */
internal suspend fun awaitRawCliResult(deferred: CompletableDeferred<String>): String = deferred.await()
