/*
 * Fetches the product list from api/products and forwards the array, or the error, to the
 * completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.IAPProduct
import retrofit2.Call
import retrofit2.http.GET

class ProductsRequestImpl : ProductsRequest {
    private interface Service {
        @GET("api/products")
        fun execute() : Call<Array<IAPProduct>>
    }

    /**
     * Public and mutable, so a different network service can be set before loadProducts runs.
     */
    var networkService = NetworkService.instance

    override fun loadProducts(completion: ProductsRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        val call = service.execute()
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
