/*
 * Retrofit service that fetches the vendor list JSON and decodes it into a VendorList.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.VendorList

import retrofit2.Response
import retrofit2.http.GET

interface VendorsService {
    @GET("vendor-list.json")
    suspend fun fetchVendorList(): Response<VendorList>
}
