package com.jalverel.helpontour.API

/**
 * A Solidus 422 body: {"error": "...", "errors": {"field": ["message"]}}. The field messages are
 * shown after the general error, one per line.
 */
class SolidusApiError(private val dict: Map<String, Any>) : ApiError {
  override val description: String?
    get() = (listOf(dict["error"]) + (dict["errors"] as? Map<*, *>)?.values.orEmpty().flatMap { it as? List<*> ?: listOf(it) })
      .filterIsInstance<String>().joinToString("\n").ifEmpty { null }
}
