/*
 * Routes `__tcfapi` calls by command name to a handler for each command, and accepts only API
 * version 2. One listener handler is shared by add and remove calls.
 */
@file:JvmName("LRPrivacyManagerKt")

package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.TcfApiCommand
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.model.tcfcommands.PingReturnHandler
import com.selmemex.mobilesdk.model.tcfcommands.TCDataHandler
import com.selmemex.mobilesdk.util.logError
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lives for the whole process, so a listener added by one call can be removed by a later call.
 */
private val commandHandler = EventStatusListenerCommandHandler()
fun __tcfapi(command: String, apiVersion: Int, callback: Any?, parameter: Any?){
	when {
		// The version is checked first, so a call with a wrong version is only logged and its
		// callback is never called.
		apiVersion != 2 -> {
			logError(Logger.getLogger("__tcfapi"),"__tcfapi Unknown apiVersion.")
		}
		command == TcfApiCommand.GET_TC_DATA.commandName -> {
			// Runs later on the main dispatcher, so `__tcfapi` returns before the handler runs.
			CoroutineScope(Dispatchers.Main).launch {
				TCDataHandler().executeCommand(callback,parameter, SdkController.appContext)
			}
		}
		command == TcfApiCommand.PING.commandName -> {
			// Unlike get-data and add-listener, ping runs at once on the caller's thread.
			PingReturnHandler().executeCommand(callback, SdkController.appContext)
		}
		command == TcfApiCommand.ADD_EVENT_LISTENER.commandName -> {
			CoroutineScope(Dispatchers.Main).launch {
			commandHandler.addListener(apiVersion, callback, SdkController.appContext)
		}
		}
		command == TcfApiCommand.REMOVE_EVENT_LISTENER.commandName -> {
			commandHandler.removeListener(apiVersion, callback, parameter)
		}
		else -> {
			logError(Logger.getLogger("__tcfapi"),"__tcfapi Unknown command.")
		}
	}


}
