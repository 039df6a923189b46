/*
 * Declares two event origins, API and MANAGER.
 */
package com.selmemex.mobilesdk.model

enum class EventOrigin {
    API,
    MANAGER
}
