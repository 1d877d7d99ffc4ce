/*
 * Parses an HTTP Link header into link targets with their parameters, then looks up the next-page
 * link and the likes link. The constructor splits entries on commas and their parts on semicolons,
 * removing all spaces. getNext and getLikes search the parsed list and return the first entry that
 * matches.
 */
package com.jalverel.helpontour.Misc

/* Format:
* Link: <http://localhost:3000/posts/31/likes>; rel="related"; name="likes", <http://localhost:3000/posts>; rel="next"
* */
class LinkHeaderParser(headerValue: String?)
{
    private class ResultParam(val name: String, val value: String)
    private class Result(val link: String, val params: List<ResultParam>)

    private val results: List<Result>

    init
    {
        val resultList = mutableListOf<Result>()

        // A null header gives an empty list, so both getters then return null.
        headerValue?.split(",").orEmpty().map { it.trim() }.forEach {

            // Removing every space turns ` rel = "next"` into rel="next" before the name and value
            // are split.
            val result = it.split(";").map { it.filter { it != ' ' } }

            var resultParams = mutableListOf<ResultParam>()
            var resultLink: String? = null

            result.forEach {

                if (it.startsWith("<") && it.endsWith(">"))
                {
                    resultLink = it.filter { it != '<' && it != '>' }
                    return@forEach
                }

                val equalSignIndex = it.indexOf("=")
                // Parts with no name before = or no value after it are skipped; for example, =x
                // and rel= are both dropped.
                if (equalSignIndex < 1 || equalSignIndex >= it.length - 1)
                {
                    return@forEach
                }

                val name = it.substring(0, equalSignIndex)
                // Surrounding quotes are trimmed, so "next" becomes next.
                val value = it.substring(equalSignIndex + 1).trim('"')
                resultParams.add(ResultParam(name, value))
            }

            resultLink?.let {

                // An entry is kept only if it has a link and at least one parameter; if it has
                // several <...> parts, the last one is used.
                if (resultParams.count() > 0)
                {
                    resultList.add(Result(it, resultParams))
                }
            }
        }

        results = resultList
    }

    fun getNext(): String?
    {
        val next = results.find { it.params.any { it.name == "rel" && it.value == "next" } }
        return next?.link
    }

    fun getLikes(): String?
    {
        val likes = results.find {

            it.params.any { it.name == "rel" && it.value == "related" } &&
                    it.params.any { it.name == "name" && it.value == "likes" }
        }

        return likes?.link
    }
}
