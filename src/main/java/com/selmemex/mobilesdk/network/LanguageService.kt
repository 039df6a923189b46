/*
 * Fetches a language-specific purposes file as a VendorList, with the language string filling
 * {language}, so "en" requests purposes-en.json.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.VendorList

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface LanguageService {
    @GET("purposes-{language}.json")
    suspend fun fetchPurposes(
        @Path("language") language: String
    ): Response<VendorList>
}
