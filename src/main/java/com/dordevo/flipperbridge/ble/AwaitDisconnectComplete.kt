package com.dordevo.flipperbridge.ble

/**
 * Suspends until [FlipperBle.disconnectCompleteDeferred] completes.
 */
internal suspend fun FlipperBle.awaitDisconnectComplete() {
    // Throws NullPointerException when no disconnect is pending, for example after
    // disconnectAndClose cleared it.
    disconnectCompleteDeferred!!.await()
}
