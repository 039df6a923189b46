/*
 * Internal Retrofit service that posts audit logs and daily-active-user logs as JSON bodies to two
 * record endpoints, each returning a LogResponse wrapped in a Response.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.LogResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface LogsService {
    /**
     * Paths are relative, so they are appended to the base URL passed to ApiClient, and the
     * headers declare JSON for both the request and the reply.
     */
    @POST("tcf-mobile-audit-logs-stream-prod/records")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun postAuditLog(@Body log: AuditLog): Response<LogResponse>

    @POST("tcf-mobile-daily-active-users-prod/records")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun postDauLog(@Body log: DauLog): Response<LogResponse>
}
