package com.dordevo.flipperbridge.ble

/**
 * Cancelling the caller ends this wait but leaves the deferred incomplete.
 */
internal suspend fun awaitRawCliResultTwo(deferred: kotlinx.coroutines.CompletableDeferred<String>): String =
    deferred.await()
