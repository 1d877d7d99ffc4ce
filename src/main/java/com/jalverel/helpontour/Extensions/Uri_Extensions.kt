/*
 * Returns a URI with one more query parameter, written with toString.
 */
package com.jalverel.helpontour.Extensions

import android.net.Uri

fun Uri.withQueryParam(key: String, value: Any): Uri =
    buildUpon().appendQueryParameter(key, value.toString()).build()
