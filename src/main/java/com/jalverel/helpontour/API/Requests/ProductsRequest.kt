/*
 * Contract to load IAPProduct entries with no parameters, reporting a nullable array or an
 * ApiError.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.IAPProduct

interface ProductsRequest {
    fun loadProducts(completion: Completion)

    interface Completion {
        fun success(products: Array<IAPProduct>?)
        fun failure(error: ApiError)
    }
}
