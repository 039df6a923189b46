/*
 * Holds an error's text message as a value with generated equality.
 */
package com.selmemex.mobilesdk

data class Error (val message: String)
