/*
 * Keeps the cart order as a JSON string in preferences. Every read decodes it again, and every
 * write notifies observers with DidUpdateNotification, including a write of null.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Order
import com.google.gson.Gson
import java.util.Observable

class CartRepository(private val preferencesRepository : PreferencesRepositoryInterface) : Observable() {
    var order: Order?
        get() {
            val order = preferencesRepository.cartOrder
            return if (order == null) null else Gson().fromJson(order, Order::class.java)
        }
        set(value) {
            if (value == null) preferencesRepository.cartOrder = null else preferencesRepository.cartOrder = Gson().toJson(value)

            // setChanged is needed because Observable.notifyObservers does nothing unless the
            // changed flag is set.
            setChanged()
            notifyObservers(DidUpdateNotification())
            clearChanged()
        }

    class DidUpdateNotification
}
