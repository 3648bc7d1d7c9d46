/*
 * Gives each event instance its own random UUID string as a mutable id.
 */
package com.notification

import java.util.UUID

abstract class RxEvent {
    var id = UUID.randomUUID().toString()
}
