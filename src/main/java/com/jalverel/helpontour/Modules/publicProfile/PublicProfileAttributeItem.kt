package com.jalverel.helpontour.Modules.publicProfile

/**
 * One captioned attribute row, such as the first name or the bio.
 */
class PublicProfileAttributeItem(
    val caption: String,
    val value: String
) : PublicProfileItem
