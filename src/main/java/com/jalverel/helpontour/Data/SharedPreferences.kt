/*
 * Extension setters that write through apply, so each change is visible in memory at once but
 * reaches disk asynchronously.
 */
package com.jalverel.helpontour.Data

import android.content.SharedPreferences

/**
 * A null value removes the key.
 */
fun SharedPreferences.setValue(value: String?, key: String) =
    edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()

/**
 * Unlike setValue, this has no removal path; every call stores the given boolean.
 */
fun SharedPreferences.setBooleanValue(value: Boolean, key: String) = edit().putBoolean(key, value).apply()
