/*
 * Holds the product list in memory and finds a product by id with a linear scan, returning null
 * when none matches.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Product

class ProductRepository {

    var products: List<Product> = listOf()

    fun productWithId(id: Int): Product? {
        return products.firstOrNull() { it.id == id }
    }
}
