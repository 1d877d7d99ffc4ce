package com.jalverel.helpontour.Modules.turbolinks.parsers

/**
 * Where a link parsed by a turbolinks parser leads.
 */
interface Destination
