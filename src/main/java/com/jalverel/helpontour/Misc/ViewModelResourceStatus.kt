/*
 * Tells whether a view model's resource loaded, failed or is still loading.
 */
package com.jalverel.helpontour.Misc

enum class ViewModelResourceStatus { SUCCESS, ERROR, LOADING }
