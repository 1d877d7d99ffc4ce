package com.jalverel.helpontour.Extensions

/**
 * True when both lists have the same size and each pair at the same index matches.
 */
fun <T> List<T>.elementsEqual(other: List<T>, predicate: (T, T) -> Boolean): Boolean =
    size == other.size && indices.all { predicate(this[it], other[it]) }
