/*
 * Gives each of the four commands a fixed string name, held in commandName.
 */
package com.selmemex.mobilesdk.model

enum class TcfApiCommand(val commandName: String) {
    GET_TC_DATA("getTCData"),
    PING("ping"),
    ADD_EVENT_LISTENER("addEventListener"),
    REMOVE_EVENT_LISTENER("removeEventListener")
}
