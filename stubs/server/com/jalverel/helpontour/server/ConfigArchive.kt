// The local stand-in of the app's backend: the app configuration JSON, the config archive (config.yaml, icons/, fonts/)
// and the placeholder PNG images it serves.
package com.jalverel.helpontour.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Builds the configuration that the local server hands to the app. appConfiguration returns the
 * JSON map, and its config_url ends in the hex hashCode of the YAML built for the same tabs, event
 * type and profile type, so a changed YAML normally gets a new archive name. zip packs that YAML
 * as artist-config/config.yaml, adds one Png icon for each name that icons finds, and, when one of
 * two system TrueType fonts exists, copies it under every fonts/ path the YAML names. Png paints
 * one flat color taken from the name's hashCode, as a circle for icons and avatar-like names or a
 * full rectangle otherwise, and encodes it as an RGBA PNG.
 */
object ConfigArchive {
    /** The tab types the config can hold, with their titles and icons. The tab bar holds 5 items at most, the
     *  central button's slot included: 4 tabs. */
    val tabItems = mapOf("updates" to "Updates", "community-board" to "Community", "tour" to "Tour", "tour-web" to "Tour",
        "join-web" to "Join", "shop-web" to "Shop", "profile" to "Profile", "scan-ar" to "Scan")
    val defaultTabs = listOf("updates", "community-board", "tour", "profile")

    fun appConfiguration(base: String, cableUrl: String, tabs: List<String>, eventType: String = "native", subscriptionMethod: String = "in_app_purchase", profileType: String = "native") = mapOf(
        "config_url" to "$base/config/${Integer.toHexString(yaml(base, tabs, eventType, profileType).hashCode())}.zip", "api_base_url" to base,
        "join_html_url" to "$base/join", "shop_html_url" to "$base/shop", "reset_password_html_url" to "$base/reset_password",
        "action_cable_url" to cableUrl, "subscription_method" to subscriptionMethod,
        "enable_email_verification_after_signup" to true, "require_email_verification_before_subscribing" to true)

    /** Icon names the app asks for by itself, plus every icon named in config.yaml. */
    private fun icons(yaml: String) = (listOf("splash_screen_bg", "logo", "signup_screen_bg", "profile_icon", "ic_chevron_left",
        "ic_close", "ic_redo", "ic_undo", "shopping_cart_icon_filled") +
        Regex("""(icon|image-normal|image-pressed)"?:\s*"?(\w+)""").findAll(yaml).map { it.groupValues[2] }).distinct()

    /** A font file for every font of the config: the machine's own TrueType font, when it has one. */
    private val fontFile = listOf("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf")
        .map(::File).firstOrNull { it.isFile }

    fun zip(base: String, tabs: List<String>, eventType: String = "native", profileType: String = "native"): ByteArray = ByteArrayOutputStream().also { bytes ->
        val yaml = yaml(base, tabs, eventType, profileType)
        ZipOutputStream(bytes).use { zip ->
            fun put(name: String, data: ByteArray) { zip.putNextEntry(ZipEntry("artist-config/$name")); zip.write(data); zip.closeEntry() }
            put("config.yaml", yaml.toByteArray())
            icons(yaml).forEach { put("icons/$it@2x.png", Png.image(it, icon = true)) }
            fontFile?.let { f -> Regex("""path: "fonts/([\w.-]+)"""").findAll(yaml).map { it.groupValues[1] }.distinct().forEach { put("fonts/$it", f.readBytes()) } }
        }
    }.toByteArray()

    fun yaml(base: String, tabs: List<String>, eventType: String = "native", profileType: String = "native") = """
# Config of the local server's artist. Anchors under x-styles are reused below (unknown keys are ignored by the app).
x-styles:
  fonts:
    regular: &regular {path: "fonts/Main.ttf", name: "Main-Regular"}
    bold: &bold {path: "fonts/Main.ttf", name: "Main-Bold"}
    semibold: &semibold {path: "fonts/Main.ttf", name: "Main-Semibold"}
    light: &light {path: "fonts/Main.ttf", name: "Additional-Light"}
  title: &title {font: *bold, font-size: 17, color: "#1A1A1A"}
  body: &body {font: *regular, font-size: 15, color: "#1A1A1A"}
  small: &small {font: *regular, font-size: 12, color: "#8A8A8A"}
  white: &white {font: *semibold, font-size: 16, color: "#FFFFFF"}
  link: &link {font: *semibold, font-size: 15, color: "#E0245E"}
  accent: &accent {normal: "#E0245E", highlighted: "#B81C4B", disabled: "#CCCCCC"}
  whites: &whites {normal: "#FFFFFF", highlighted: "#EEEEEE", disabled: "#DDDDDD"}
  greys: &greys {normal: "#8A8A8A", highlighted: "#1A1A1A", disabled: "#CCCCCC"}
  button-title: &button-title {font: *semibold, font-size: 16, color: *whites}
  link-title: &link-title {font: *semibold, font-size: 15, color: *accent}
  text-button: &text-button {title: *link-title}
  empty: &empty {title: *title, subtitle: *small}
  comments: &comments
    background-color: "#FFFFFF"
    separator-color: "#EEEEEE"
    info-label: *small
    message-item:
      username-label: {font: *bold, font-size: 14, color: "#1A1A1A", line-height: 18}
      time-label: *small
      body-label: *body
      reply-button: {title: *link-title}
      avatar: {background-color: "#DDDDDD"}
      reply-button-visible: true
      transition-to-user-profile-enabled: true
    input-field:
      background-color: "#F5F5F5"
      placeholder-color: "#8A8A8A"
      label: *body
      reply-banner: {title: *small, close-icon-color: "#8A8A8A", background-color: "#EEEEEE"}
      username-picker: {item: {title: *body, background-color: "#FFFFFF", highlighted-background-color: "#EEEEEE"}}
      send-button: {icon: send_icon, icon-color: *whites, background-color: *accent, border-color: *accent}
support-email: "support@helpontour.local"
primary-bg-color: "#FFFFFF"
primary-text-color: "#1A1A1A"
icon-color: "#1A1A1A"
status-bar-style: "dark-content"
display-welcome-page: true
ar-available-only-for-members: false
post-creation-only-for-subscribers: false
fonts: {main-regular: *regular, main-bold: *bold, main-semibold: *semibold, additional-regular: *regular, additional-bold: *bold, additional-light: *light}
shop: {title: "Shop", use-two-lines-header: false}
join: {title: "Join", use-two-lines-header: true}
primary-button: {title: *button-title, background-color: *accent}
central-button:
  type: menu
  appearance-mode-native-rendering: {icon-color: "#FFFFFF", menu-closed-icon: menu_closed_icon, menu-opened-icon: menu_opened_icon, color-normal: "#E0245E", color-highlighted: "#B81C4B"}
navigation-title:
  one-line: {android: *title}
  two-lines: {android: {first-line: *title, second-line: *small}}
event: {type: $eventType, title: *title, date-and-location-title: *small, info-label: *body, empty-screen: *empty}
profile-update-attribute-screen: {title: *title, hint: *small}
input-view: {background-color: "#F5F5F5", text-params: *body, placeholder-color: "#8A8A8A"}
private-profile:
  type: $profileType
  native-profile-items:
    - {type: AVATAR, avatar-style: {placeholder-color: "#DDDDDD"}}
    - {type: EMAIL, item-style: &item-style {caption-label: *small, title-label: *body, background-color: "#FFFFFF"}}
    - {type: ATTRIBUTE, update-attribute-params: {attribute: first_name, caption: "First name", edit-screen-params: {is-input-type-single-line: true, description: "Your first name", placeholder: "First name", save-button-caption: "Save"}}, item-style: *item-style}
    - {type: PASSWORD, item-style: *item-style}
    - {type: COUNTRY, item-style: *item-style}
    - {type: PHONE_NUMBER, item-style: *item-style}
    - {type: BUTTON, button-params: {title: "Log out", action: LOG_OUT}, button-style: &button-style {text-alignment: CENTER, title-label: *body, background-color: "#FFFFFF"}}
    - {type: BUTTON, button-params: {title: "Delete account", action: DELETE_ACCOUNT}, button-style: *button-style}
    - {type: ATTRIBUTE, update-attribute-params: {attribute: username, caption: "Username", edit-screen-params: {is-input-type-single-line: true, description: "Your username", placeholder: "Username", save-button-caption: "Save"}}, item-style: *item-style}
    - {type: ATTRIBUTE, update-attribute-params: {attribute: postal_code, caption: "Postal code", edit-screen-params: {is-input-type-single-line: true, description: "Your postal code", placeholder: "Postal code", save-button-caption: "Save"}}, item-style: *item-style}
    - {type: BUTTON, button-params: {title: "Public profile", action: OPEN_PUBLIC_PROFILE}, button-style: *button-style}
    - {type: BUTTON, button-params: {title: "Help", action: OPEN_LINK, url: "$base/help"}, button-style: *button-style}
  anonymous-native-profile-items:
    - {type: BUTTON, button-params: {title: "Log out", action: LOG_OUT}, button-style: *button-style}
public-profile: {twitter-icon: twitter_icon, facebook-icon: facebook_icon, instagram-icon: instagram_icon, bio-attribute-caption: "Bio", first-name-attribute-caption: "Name"}
tabbar:
  background-color: "#FFFFFF"
  selected-item-tint-color: "#E0245E"
  not-selected-item-tint-color: "#8A8A8A"
  item_label: {font: *semibold, font-size: 11, color: *greys}
  items:
${tabs.joinToString("") { "    - {type: $it, text: \"${tabItems[it]}\", icon: ${it.replace('-', '_')}_icon}\n" }}home: {logo-visible: true, skip-button: *text-button, signup-button-text: "Sign up", signin-button-text: "Sign in"}
signup:
  navbar-title: "Sign up"
  promo-emails-text: {text: "Send me news by email", links: [{text: "news", link: "$base/privacy"}]}
  promo-messages-text: {text: "Send me news by text message"}
  terms-and-privacy-policy-text: {text: "I accept the terms and privacy policy", links: [{text: "terms", link: "$base/terms"}]}
signin: {navbar-title: "Sign in"}
tour:
  title: "Tour"
  item: {background-color: "#FFFFFF", disclosure-icon-tint: "#8A8A8A", month-label: *small, date-label: *title, address-label: *small, venue-label: *body}
  empty-screen: *empty
  segmented-control: {bg-color: "#EEEEEE", selected-item: {bg-color: "#E0245E", label: *white}, not-selected-item: {bg-color: "#EEEEEE", label: *body}}
web-tour: {use-two-lines-header: false, title: "Tour", url: "$base/tour"}
updates: {title: "Updates", view-comments-button-visible: true, profile-button: {label: "Profile", is-hidden: false}}
community-board: {title: "Community", android-navbar-title: *title}
feed-params: {avatar: {background-color: "#DDDDDD"}, comments-button: {title-label: *link}, message-label: *body, page-indicator-color: *accent, author-label: *title}
menu:
  cell-separator-color: "#99000001"
  sections:
    - items:
      - {type: profile, title: "Profile", icon: profile_icon, visibility: ALL, style: &menu-style {background-color: "#FFFFFF", label: *body, label-align: CENTER}}
      - {type: notifications, title: "Notifications", icon: notifications_icon, visibility: ALL, style: *menu-style}
      - {type: membership-link, title: "Become a member", icon: membership_icon, visibility: NON_SUBSCRIBERS, style: *menu-style}
      - {type: link, title: "Website", url: "$base/website", icon: link_icon, accessory-icon: external_icon, visibility: ALL, style: *menu-style}
      - {type: in-app-link, title: "Tour page", url: "$base/tour", icon: link_icon, visibility: ALL, style: *menu-style}
      - {type: ar-scanner, title: "AR scanner", icon: scanner_icon, visibility: ALL, style: *menu-style}
picker-screen: {cell: {background-color: "#FFFFFF", separator-color: "#EEEEEE", label: *body}}
notification-center: {badge-color: "#E0245E", item-background-color: {normal: "#FFFFFF", highlighted: "#FCE4EC", disabled: "#FFFFFF"}, title-label: *title, message-label: *body, date-label: *small}
community-board-chat: *comments
livestream: {comments: *comments}
new-post-screen:
  background-color: "#FFFFFF"
  confirm-post-button: {background-color: "#E0245E", title: *white}
  add-photo-button: {icon: add_photo_icon, title: {font: *semibold, font-size: 15, color: *accent}, background-color: *whites, border-color: *accent}
  photo-description-label: *small
  remove-button-title-color: *accent
  edit-button-title-color: *accent
  text-input: {background-color: "#F5F5F5", placeholder-color: "#8A8A8A", label: *body}
email-verification: {background-color: "#FFFFFF", title-label: *title, message-label: *body, resend-code-button: *text-button, change-email-button: *text-button, skip-button: *text-button}
""".trimStart()
}

/** Writes PNG files of one solid shape: a filled circle for icons and avatars, a full rectangle for pictures. */
object Png {
    fun image(name: String, icon: Boolean = false): ByteArray {
        val round = !name.endsWith("_bg") && (icon || Regex("avatar|badge|verified").containsMatchIn(name))
        val (w, h) = if (round) 96 to 96 else if (name.endsWith("_bg")) 360 to 640 else 400 to 300
        val rgb = (name.hashCode() and 0x7F7F7F) + 0x303030
        return encode(w, h) { x, y ->
            val dx = x - w / 2 + 0.5; val dy = y - h / 2 + 0.5
            if (!round || dx * dx + dy * dy <= (w / 2.0 - 2) * (w / 2.0 - 2)) (0xFF shl 24) or rgb else 0
        }
    }

    private fun encode(w: Int, h: Int, argb: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw, Deflater(9)).use { z ->
            for (y in 0 until h) {
                z.write(0)
                for (x in 0 until w) argb(x, y).let { z.write(it shr 16); z.write(it shr 8); z.write(it); z.write(it ushr 24) }
            }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size); val tb = type.toByteArray() + body; data.write(tb)
            data.writeInt(CRC32().apply { update(tb) }.value.toInt())
        }
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 6, 0, 0, 0)) } }.toByteArray())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
