/*
 * Describes profile rows as subclasses of one base class, each fixing its own Type tag. Code can
 * switch on type to tell rows apart, while each subclass carries only the data and style its row
 * needs.
 */
package com.jalverel.helpontour.Modules.Profile

import com.jalverel.helpontour.UIConfigComponents.ProfileItem

/**
 * One row of the native profile; rows keep the order of the configured items.
 */
abstract class ProfileItemUIModel(val type: Type) {
    /**
     * Five kinds, one for each subclass below; a new kind needs both an entry here and a subclass.
     */
    enum class Type { MEMBER_CARD, SEPARATOR, AVATAR, ATTRIBUTE, BUTTON }
}

class ProfileMemberCardItemUIModel : ProfileItemUIModel(Type.MEMBER_CARD)

class ProfileSeparatorItemUIModel : ProfileItemUIModel(Type.SEPARATOR)

class ProfileAvatarItemUIModel(val url: String?, val style: ProfileItem.AvatarItemStyle) : ProfileItemUIModel(Type.AVATAR)

class ProfileAttributeItemUIModel(val title: String, val text: String, val style: ProfileItem.ItemStyle) : ProfileItemUIModel(Type.ATTRIBUTE)

class ProfileButtonItemUIModel(val title: String, val style: ProfileItem.ButtonStyle) : ProfileItemUIModel(Type.BUTTON)
