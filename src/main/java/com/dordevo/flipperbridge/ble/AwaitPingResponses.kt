package com.dordevo.flipperbridge.ble

import com.alsarix.protobuf.Flipper
import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the ping responses in [pingDeferred] are available.
 */
internal suspend fun awaitPingResponses(
    pingDeferred: CompletableDeferred<List<Flipper.Main>>,
): List<Flipper.Main> = pingDeferred.await()
