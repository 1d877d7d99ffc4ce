/*
 * Pairs a status with an optional error of type U; the factories leave error null for SUCCESS and
 * LOADING and set it only for ERROR.
 */
package com.jalverel.helpontour.Misc

data class ViewModelProcess<U>(
        val status: ViewModelResourceStatus,
        val error: U?
) {
    companion object {
        fun <U> success(): ViewModelProcess<U> {
            return ViewModelProcess(ViewModelResourceStatus.SUCCESS, null)
        }

        fun <U> error(error: U): ViewModelProcess<U> {
            return ViewModelProcess(ViewModelResourceStatus.ERROR, error)
        }

        fun <U> loading(): ViewModelProcess<U> {
            return ViewModelProcess(ViewModelResourceStatus.LOADING, null)
        }
    }
}
