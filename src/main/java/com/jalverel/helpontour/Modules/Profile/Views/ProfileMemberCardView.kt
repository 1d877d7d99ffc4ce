/*
 * Lays out an 80dp round avatar beside a column with two single-line fields for name and number,
 * styled from the shared inputView config. Tapping the avatar calls onAvatarClick, and the owner
 * loads the picture with setAvatar and fills the fields with setName and setNumber. Filling a
 * field from code reports nothing; only the user-driven focus and editor events call
 * onUpdateNameAndNumber. One edit can therefore produce more than one report.
 */
package com.jalverel.helpontour.Modules.Profile.Views

import android.content.Context
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.toDipFloat
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The member's avatar, with name and number editable in place; leaving a field or pressing done
 * reports both values.
 */
class ProfileMemberCardView(context: Context) : _LinearLayout(context) {
    var onUpdateNameAndNumber: (String?, String?) -> Unit = { _, _ -> }
    var onAvatarClick: () -> Unit = {}

    private lateinit var avatarImageView: ImageView
    private var nameEditText: EditText? = null
    private var numberEditText: EditText? = null

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = dip(16)
        setPadding(padding, padding, padding, padding)

        ankoView({ RoundedFrameLayout(it) }, 0) {
            // The radius is half of the 80dp size, for example 40dp, so the frame clips the avatar
            // to a circle.
            setCornerRadius(80.toDipFloat() / 2)
            avatarImageView = imageView {
                // This colour shows through whenever no image is loaded.
                backgroundColor = ArtistConfig.shared.inputView.backgroundColor.hexToColor()
                scaleType = ImageView.ScaleType.CENTER_CROP
                onSingleClick { onAvatarClick() }
            }.lparams(matchParent, matchParent)
        }.lparams(dip(80), dip(80))

        verticalLayout {
            nameEditText = field("Name")
            numberEditText = field("Number")
        }.lparams(matchParent, wrapContent) { leftMargin = dip(16) }
    }

    /**
     * A null url clears the image, leaving the background colour visible.
     */
    fun setAvatar(url: String?) {
        if (url != null) Glide.with(context).load(url).into(avatarImageView)
        else avatarImageView.setImageDrawable(null)
    }

    fun setName(name: String?) = nameEditText?.setText(name)

    fun setNumber(number: String?) = numberEditText?.setText(number)

    /**
     * Reads both fields at the time of the event; a value is null only when its field or its
     * Editable is missing.
     */
    private fun reportValues() = onUpdateNameAndNumber(nameEditText?.text?.toString(), numberEditText?.text?.toString())

    private fun _LinearLayout.field(hint: String) = ankoView({ EditText(it) }, 0) {
        setupConfig(ArtistConfig.shared.inputView.textParams)
        this.hint = hint
        setHintTextColor(ArtistConfig.shared.inputView.placeholderColor.hexToColor())
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_DONE
        // The listener ignores the action id, so any editor action reports. Returning false leaves
        // the event unconsumed, so the platform's default handling for the action still runs.
        setOnEditorActionListener { _, _, _ -> reportValues(); false }
        // Fires only on focus loss, so moving from name to number reports once, with both values.
        setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) reportValues() }
    }.lparams(matchParent, wrapContent)
}
