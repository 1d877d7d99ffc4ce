/*
 * Kotlin serialization classes describe the comments screen's styling, with each property read
 * from a kebab-case key named by @SerialName. CommentsScreen is the root and nests the
 * message-row, input-field, reply-banner and username-picker styles. Only timeLabel and
 * replyButton have defaults (null), so every other key must be present or decoding fails.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Root style: all five properties lack defaults, so a config missing any of these keys cannot be
 * decoded.
 */
@Serializable
class CommentsScreen(

    @SerialName("background-color")
    val backgroundColor: String,


    @SerialName("separator-color")
    val separatorColor: String,

    @SerialName("info-label")
    val infoLabel: TitleImpl,


    @SerialName("message-item")
    val messageItem: MessageItem,

    @SerialName("input-field")
    val inputField: InputField


) {

    /**
     * isReplyButtonVisible is decoded independently of replyButton, so the flag can be true while
     * replyButton is null.
     */
    @Serializable
    class MessageItem(

        @SerialName("username-label")
        val usernameLabel: TitleWithLineHeightImpl,

        @SerialName("time-label")
        val timeLabel: LabelParams? = null,

        @SerialName("body-label")
        val bodyLabel: LabelParams,

        @SerialName("reply-button")
        val replyButton: ReplyButton? = null,

        @SerialName("avatar")
        val avatar: Avatar,


        @SerialName("reply-button-visible")
        val isReplyButtonVisible: Boolean,

        @SerialName("transition-to-user-profile-enabled")
        val isTransitionToUserProfileEnabled: Boolean

    ) {

        /**
         * The reply button carries only a title style, given as state-list label params.
         */
        @Serializable
        class ReplyButton(

            @SerialName("title")
            val title: LabelWithStateListParams
        )
    } // MessageItem

    /**
     * ReplyBanner and UsernamePicker are declared on CommentsScreen, not inside InputField, even
     * though only InputField's properties use them here.
     */
    @Serializable
    class InputField(

        @SerialName("background-color")
        val backgroundColor: String,

        @SerialName("placeholder-color")
        val placeholderColor: String,

        @SerialName("label")
        val label: TitleImpl,

        @SerialName("reply-banner")
        val replyBanner: ReplyBanner,

        @SerialName("username-picker")
        val usernamePicker: UsernamePicker,

        @SerialName("send-button")
        val sendButton: Button
    ) {
        /**
         * The icon is a single string, while all three colors are StateListColor values.
         */
        @Serializable
        class Button(

            @SerialName("icon")
            val icon: String,

            @SerialName("icon-color")
            val iconColor: StateListColor,

            @SerialName("background-color")
            val backgroundColor: StateListColor,

            @SerialName("border-color")
            val borderColor: StateListColor
        )
    }

    /**
     * Style for the reply banner; all three keys are required.
     */
    @Serializable
    class ReplyBanner(

        @SerialName("title")
        val title: LabelParams,

        @SerialName("close-icon-color")
        val closeIconColor: String,

        @SerialName("background-color")
        val backgroundColor: String
    )

    /**
     * Holds one Item style rather than a list.
     */
    @Serializable
    class UsernamePicker(

        @SerialName("item")
        val item: Item
    ) {
        /**
         * Each item has both a normal and a highlighted background color.
         */
        @Serializable
        class Item(

            @SerialName("title")
            val title: LabelParams,

            @SerialName("background-color")
            val backgroundColor: String,

            @SerialName("highlighted-background-color")
            val highlightedBackgroundColor: String,
        )
    }

}
