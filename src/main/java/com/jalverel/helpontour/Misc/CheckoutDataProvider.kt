/*
 * Declares an empty interface; implementing it adds no members or behaviour.
 */
package com.jalverel.helpontour.Misc

interface CheckoutDataProvider
