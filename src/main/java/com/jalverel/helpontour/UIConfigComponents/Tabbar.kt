/*
 * Models the tab bar config decoded with kotlinx.serialization: color strings, a label style and
 * the items in list order. The item predicates compare type case-sensitively, so an unknown type
 * matches none of them, and the two container checks scan the items for either tour kind.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys are kebab-case except item_label, which uses an underscore.
 */
@Serializable
class Tabbar(@SerialName("background-color") val backgroundColor: String,
             @SerialName("selected-item-tint-color") val selectedItemTintColor: String,
             @SerialName("not-selected-item-tint-color") val notSelectedItemTintColor: String,
             @SerialName("item_label") val itemLabel: LabelWithStateListParams,
             val items: List<Item>) {

    @Serializable
    class Item(val type: String, val text: String, val icon: String)
}

fun Tabbar.Item.isUpdates() = type == "updates"
fun Tabbar.Item.isTour() = type == "tour"
fun Tabbar.Item.isTourWeb() = type == "tour-web"
fun Tabbar.Item.isJoinNative() = type == "join-native"
fun Tabbar.Item.isJoinWeb() = type == "join-web"
fun Tabbar.Item.isShopWeb() = type == "shop-web"
fun Tabbar.Item.isScanAR() = type == "scan-ar"
fun Tabbar.Item.isCommunityBoard() = type == "community-board"
fun Tabbar.Item.isProfile() = type == "profile"

fun Tabbar.containsNativeTour() = items.any { it.isTour() }
fun Tabbar.containsTourWeb() = items.any { it.isTourWeb() }
