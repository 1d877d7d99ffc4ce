/*
 * Models a serializable navigation title with a one-line and a two-line form, each nested under an
 * "android" key.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither form has a default, so decoding fails with an exception when "one-line" or "two-lines"
 * is absent.
 */
@Serializable
class NavigationTitle(
    @SerialName("one-line")
    val oneLine: OneLine,
    @SerialName("two-lines")
    val twoLines: TwoLines
) {
    @Serializable
    class OneLine(
        @SerialName("android")
        val title: TitleImpl,
    )
    @Serializable
    class TwoLines(
        @SerialName("android")
        val lines: Lines
    ) {
        @Serializable
        class Lines(
            @SerialName("first-line")
            val firstLine: TitleImpl,
            @SerialName("second-line")
            val secondLine: TitleImpl

        )
    }
}
