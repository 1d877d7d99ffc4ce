/*
 * Holds one LinkMatcher match; isTurbolink is true only when the "turbolink" query parameter
 * equals one fixed value.
 */
package com.jalverel.helpontour.Misc.linkMatcher

class LinkMatcherResult(
    val pathValues: Map<String, String>,
    val queryParams: Map<String, String>,
    val arrayQueryParams: Map<String, List<String>>
) {
    val isTurbolink: Boolean get() {
        return this.queryParams["turbolink"] == "01d9917a52d40d8bf04082a30d5d9ed3"
    }
}
