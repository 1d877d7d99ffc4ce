/*
 * Keeps one shared, nullable checkout data provider in a companion object.
 */
package com.jalverel.helpontour.Misc

class FragmentDataProvider
{
    companion object
    {
        var currentCheckoutDataProvider: CheckoutDataProvider? = null
    }
}
