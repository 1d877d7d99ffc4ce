/*
 * Exposes the artist's main and additional fonts as Typeface objects. The six font values are read
 * from ArtistConfig.shared once, when the companion object is first initialised. Each TF call then
 * passes the stored value through toTypeface again.
 */
package com.jalverel.helpontour.Misc

import android.graphics.Typeface

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import com.jalverel.helpontour.additionalBoldFont
import com.jalverel.helpontour.additionalLightFont
import com.jalverel.helpontour.additionalRegularFont
import com.jalverel.helpontour.mainBoldFont
import com.jalverel.helpontour.mainRegularFont
import com.jalverel.helpontour.mainSemiboldFont

class Font {
    companion object {
        /**
         * These are initialised in declaration order on first access to Font, so
         * ArtistConfig.shared must already be usable at that point.
         */
        private val regular = mainRegularFont(ArtistConfig.shared)
        private val bold = mainBoldFont(ArtistConfig.shared)
        private val semibold = mainSemiboldFont(ArtistConfig.shared)
        private val additionalRegular = additionalRegularFont(ArtistConfig.shared)
        private val additionalBold = additionalBoldFont(ArtistConfig.shared)
        private val additionalLight = additionalLightFont(ArtistConfig.shared)

        fun regularTF(): Typeface = regular.toTypeface()

        fun semiboldTF(): Typeface = semibold.toTypeface()

        fun boldTF(): Typeface = bold.toTypeface()

        fun additionalBoldTF(): Typeface = additionalBold.toTypeface()

        fun additionalLightTF(): Typeface = additionalLight.toTypeface()

        fun additionalRegularTF(): Typeface = additionalRegular.toTypeface()
    }
}
