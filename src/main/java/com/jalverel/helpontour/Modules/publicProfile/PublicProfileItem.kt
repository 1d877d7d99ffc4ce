/*
 * A marker interface implemented by the row types of the public profile list.
 */
package com.jalverel.helpontour.Modules.publicProfile

interface PublicProfileItem
