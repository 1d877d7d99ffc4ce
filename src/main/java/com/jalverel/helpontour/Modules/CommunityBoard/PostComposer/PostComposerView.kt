/*
 * Builds the new-post form from the shared newPostScreen config: a text field, an "Add photo"
 * button, and a hidden photo block with a label, preview and Edit and Remove buttons. The owner
 * installs lambdas for image update, used by both Add photo and Edit, for removal and for text
 * change. It feeds the picked image back through setImage, which swaps the two image parts so only
 * one shows. getImage and getTextValue read the current state, and updateState disables the field
 * and every button while loading.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.PostComposer

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.UIConfigComponents.StateListColor
import com.jalverel.helpontour.UIConfigComponents.apply
import com.jalverel.helpontour.UIConfigComponents.toColorStateList
import com.bumptech.glide.Glide

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The new post form: the text, then either the "add photo" button or the picked image with its
 * edit and remove buttons.
 */
class PostComposerView(context: Context) : _LinearLayout(context) {
    private val editText: EditText
    private val addPhotoButton: TextView
    private val imageContainer: View
    private val imageView: ImageView
    /**
     * Holds the Add photo, Edit and Remove buttons, three in all, so updateState can toggle them
     * together; a button left out of this list stays enabled during loading.
     */
    private val buttons = mutableListOf<View>()
    /**
     * The last value passed to setImage; getImage returns it unchanged.
     */
    private var image: ImagePicker.PickerResult? = null
    private var onUpdateImage: () -> Unit = {}
    private var onRemoveImage: () -> Unit = {}
    private var onValueChange: () -> Unit = {}

    init {
        val config = ArtistConfig.shared.newPostScreen
        orientation = VERTICAL
        backgroundColor = config.backgroundColor.hexToColor()
        setPadding(dip(24), dip(24), dip(24), dip(24))

        editText = ankoView({ AppCompatEditText(it) }, 0) {
            config.textInput.label.apply(this)
            hint = "What's on your mind?"
            setHintTextColor(config.textInput.placeholderColor.hexToColor())
            backgroundColor = config.textInput.backgroundColor.hexToColor()
            gravity = Gravity.TOP
            minHeight = dip(120)
            setPadding(dip(12), dip(12), dip(12), dip(12))
            // Fires after any text change, typed or set from code, and calls whatever lambda is
            // installed at that moment.
            doAfterTextChanged { onValueChange() }
        }.lparams(matchParent, wrapContent)

        addPhotoButton = textView("Add photo") {
            val button = config.addPhotoButton
            button.title.apply(this)
            gravity = Gravity.CENTER
            compoundDrawablePadding = dip(8)
            setCompoundDrawablesWithIntrinsicBounds(DrawableBuilder.getImage(button.icon, button.title.color), null, null, null)
            // Makes one drawable with 8dp corners from the background and border colour that pick
            // selects from each StateListColor.
            fun state(pick: (StateListColor) -> String) = DrawableBuilder.createColorDrawable(
                pick(button.backgroundColor).hexToColor(), dip(8).toFloat(), pick(button.borderColor).hexToColor())
            background = DrawableBuilder.stateListDrawable(state { it.normal }, state { it.disabled }, state { it.highlighted })
            onSingleClick { onUpdateImage() }
        }.lparams(matchParent, dip(48)) {
            topMargin = dip(16)
        }
        buttons.add(addPhotoButton)

        // A local is used because the builder lambda cannot assign the imageView field; it is
        // copied into that field after the block.
        lateinit var picture: ImageView
        imageContainer = verticalLayout {
            visibility = View.GONE
            textView("Photo") {
                setupConfig(config.photoDescriptionLabel)
            }
            picture = imageView {
                adjustViewBounds = true
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(8)
            }
            linearLayout {
                gravity = Gravity.END
                // Each triple gives a title, a colour and an action. The actions read the lambda
                // fields at click time, so setters called after init still apply.
                for ((title, color, action) in listOf(
                    Triple("Edit", config.editButtonTitleColor, { onUpdateImage() }),
                    Triple("Remove", config.removeButtonTitleColor, { onRemoveImage() }))) {
                    // textView adds the button to the row, and the same view is also collected in
                    // buttons.
                    buttons.add(textView(title) {
                        setTextColor(color.toColorStateList())
                        setPadding(dip(12), dip(8), dip(12), dip(8))
                        onSingleClick(action)
                    })
                }
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(16)
        }
        imageView = picture
    }

    fun setOnUpdateImage(block: () -> Unit) {
        onUpdateImage = block
    }

    fun setOnRemoveImage(block: () -> Unit) {
        onRemoveImage = block
    }

    fun setOnValueChange(block: () -> Unit) {
        onValueChange = block
    }

    /**
     * A BitmapImage is shown directly, and a GifImage is loaded through Glide from its data. Any
     * other result, null included, clears the preview. The visibility swap depends only on whether
     * image is null: a picked image shows the photo block and hides Add photo.
     */
    fun setImage(image: ImagePicker.PickerResult?) {
        this.image = image
        when (image) {
            is ImagePicker.BitmapImage -> imageView.setImageBitmap(image.bitmap)
            is ImagePicker.GifImage -> Glide.with(context).load(image.data).into(imageView)
            else -> imageView.setImageDrawable(null)
        }
        imageContainer.visibility = if (image != null) View.VISIBLE else View.GONE
        addPhotoButton.visibility = if (image != null) View.GONE else View.VISIBLE
    }

    fun getImage(): ImagePicker.PickerResult? = image

    /**
     * Null only when the field has no Editable; an empty field gives "".
     */
    fun getTextValue(): String? = editText.text?.toString()

    /**
     * Passing true disables the text field and all collected buttons; passing false enables them
     * all again.
     */
    fun updateState(isLoading: Boolean) {
        editText.isEnabled = !isLoading
        buttons.forEach { it.isEnabled = !isLoading }
    }
}
