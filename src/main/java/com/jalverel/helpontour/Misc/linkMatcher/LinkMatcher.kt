/*
 * Matches a link against a slash-separated format such as "users/:id". It captures path values and
 * collects single and array query parameters into a LinkMatcherResult, or returns null when the
 * path does not fit.
 */
package com.jalverel.helpontour.Misc.linkMatcher

import android.net.Uri
import java.net.URLDecoder

class LinkMatcher(
    private val link: String
) {
    // Matches the trailing path segments of the link against the format; segments starting with ":" capture values.
    fun match(format: String): LinkMatcherResult? {
        val delimiter = "/".toCharArray().first()
        val params = Uri.parse(link.trim(delimiter))
        val linkPath = params.path?.split("/") ?: return null
        val numParts = format.trim(delimiter).split("/").size
        // Only the last numParts segments are compared, so link "a/users/5" matches format
        // "users/:id" with id = "5".
        if (linkPath.size < numParts) return null
        val path = linkPath.takeLast(numParts)
        val pathParams = format.trim(delimiter).split("/")
        if (path.size != pathParams.size) return null
        val pathValues: MutableMap<String, String> = mutableMapOf()
        for ((index, value) in pathParams.withIndex()) {
            // Literal segments must equal the link segment exactly, case included, and any
            // mismatch rejects the whole link.
            if (value.startsWith(":")) {
                pathValues[value.substring(1)] = path[index]
            } else if (value != path[index]) {
                return null
            }
        }

        val queryParams: MutableMap<String, String> = mutableMapOf()
        val arrayQueryParams: MutableMap<String, List<String>> = mutableMapOf()
        for (name in params.queryParameterNames) {
            if (name.endsWith("[]")) {
                // The encoded values are decoded once, a "+" as a space as in the other parameters
                val queryArray = params.encodedQuery?.split("&")?.filter { Uri.decode(it.substringBefore("=")) == name }
                // Strips the trailing "[]", so "tags[]=a&tags[]=b" yields arrayQueryParams["tags"]
                // = ["a", "b"].
                arrayQueryParams[name.slice(0..(name.lastIndex - 2))] = queryArray?.map {
                    URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
                } ?: continue
            } else {
                // getQueryParameter returns only the first value when a plain name repeats.
                val value = params.getQueryParameter(name) ?: continue
                queryParams[name] = value
            }
        }

        return LinkMatcherResult(pathValues, queryParams, arrayQueryParams)
    }
}
