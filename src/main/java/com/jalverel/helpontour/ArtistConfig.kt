/*
 * Holds the artist's appearance and feature settings, decoded from a YAML configuration file, and
 * keeps one lazily loaded shared instance. The companion reads the file from
 * App.artistConfigurationRepository, parses the YAML into a map, turns that map into a JSON string
 * and decodes it with kotlinx.serialization. Any failure is logged and gives null. Extensions at
 * the end derive a color int and fonts from the decoded values.
 */
package com.jalverel.helpontour

import android.util.Log
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.UIConfigComponents.CentralButton
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import com.jalverel.helpontour.UIConfigComponents.CommunityBoard
import com.jalverel.helpontour.UIConfigComponents.EmailVerification
import com.jalverel.helpontour.UIConfigComponents.Event
import com.jalverel.helpontour.UIConfigComponents.FeedParams
import com.jalverel.helpontour.UIConfigComponents.Font
import com.jalverel.helpontour.UIConfigComponents.Home
import com.jalverel.helpontour.UIConfigComponents.InputView
import com.jalverel.helpontour.UIConfigComponents.JoinAndShopWeb
import com.jalverel.helpontour.UIConfigComponents.Livestream
import com.jalverel.helpontour.UIConfigComponents.Menu
import com.jalverel.helpontour.UIConfigComponents.NavigationTitle
import com.jalverel.helpontour.UIConfigComponents.NewPostScreen
import com.jalverel.helpontour.UIConfigComponents.NotificationCenter
import com.jalverel.helpontour.UIConfigComponents.PickerScreen
import com.jalverel.helpontour.UIConfigComponents.PrimaryButton
import com.jalverel.helpontour.UIConfigComponents.PrivateProfile
import com.jalverel.helpontour.UIConfigComponents.ProfileUpdateAttributeScreen
import com.jalverel.helpontour.UIConfigComponents.PublicProfile
import com.jalverel.helpontour.UIConfigComponents.Signin
import com.jalverel.helpontour.UIConfigComponents.Signup
import com.jalverel.helpontour.UIConfigComponents.Tabbar
import com.jalverel.helpontour.UIConfigComponents.Tour
import com.jalverel.helpontour.UIConfigComponents.Updates
import com.jalverel.helpontour.UIConfigComponents.WebTour
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml

/**
 * Each property is read from the kebab-case key in its SerialName. Only webTour, menu and
 * emailVerification have defaults and may be absent; a missing required key makes decoding throw.
 */
@Serializable
class ArtistConfig(
    @SerialName("support-email")
    val supportEmail: String,
    val shop: JoinAndShopWeb,
    val join: JoinAndShopWeb,
    @SerialName("display-welcome-page")
    val displayWelcomePage: Boolean,
    @SerialName("ar-available-only-for-members")
    val arAvailableOnlyForMembers: Boolean,
    val fonts: Map<String, Font>,
    @SerialName("primary-button")
    val primaryButton: PrimaryButton,
    @SerialName("primary-bg-color")
    val primaryBgColor: String,
    @SerialName("primary-text-color")
    val primaryTextColor: String,
    @SerialName("icon-color")
    val iconColor: String,
    @SerialName("central-button")
    val centralButton: CentralButton,
    @SerialName("navigation-title")
    val navigationTitle: NavigationTitle,
    val event: Event,
    @SerialName("profile-update-attribute-screen")
    val profileUpdatettributeScreen: ProfileUpdateAttributeScreen,
    @SerialName("input-view")
    val inputView: InputView,
    @SerialName("private-profile")
    val privateProfile: PrivateProfile,
    @SerialName("public-profile")
    val publicProfile: PublicProfile,
    val tabbar: Tabbar,
    val home: Home,
    val signup: Signup,
    val signin: Signin,
    val tour: Tour,
    @SerialName("web-tour")
    val webTour: WebTour? = null,
    val updates: Updates,
    @SerialName("community-board")
    val communityBoard: CommunityBoard,
    @SerialName("feed-params")
    val feedParams: FeedParams,
    val menu: Menu? = null,
    @SerialName("picker-screen")
    val pickerScreen: PickerScreen,
    @SerialName("notification-center")
    val notificationCenter: NotificationCenter,
    @SerialName("community-board-chat")
    val communityBoardChat: CommentsScreen,
    val livestream: Livestream,
    @SerialName("new-post-screen")
    val newPostScreen: NewPostScreen,
    @SerialName("email-verification")
    val emailVerification: EmailVerification? = null,

    @SerialName("post-creation-only-for-subscribers")
    val postCreationOnlyForSubscribers: Boolean,
    @SerialName("status-bar-style")
    private val _statusBarStyle: String,
) {
    // True for every value other than "dark-content", including an empty or unrecognised style
    // string.
    val isStatusBarStyleDark: Boolean
        get() = _statusBarStyle != "dark-content"

    /**
     * The API base, api_base_url of the app configuration.
     */
    fun getHPortUrl() = AppConfig.shared.apiBaseUrl

    companion object {
        /**
         * Stays null until a load succeeds; reloadSharedConfig can also set it back to null.
         */
        private var _shared: ArtistConfig? = null
        /**
         * Throws NullPointerException when no config could be loaded, for example when the file is
         * missing or fails to parse.
         */
        val shared: ArtistConfig
            get() = sharedOrNull!!
        val sharedOrNull: ArtistConfig?
            get() {
                // While the cached value is null, every access reads and parses the file again, so
                // a failing file is retried on each call.
                if (_shared == null) _shared = loadFromFile()
                return _shared
            }
        /**
         * Replaces the cache even when loading fails, so a bad file leaves sharedOrNull null
         * afterwards.
         */
        fun reloadSharedConfig() {
            _shared = loadFromFile()
        }
        // The config file is YAML; it is converted to JSON before decoding
        private fun loadFromFile(): ArtistConfig? = try {
            val file = App.artistConfigurationRepository.configFile
            // A missing file is not logged; it simply yields null.
            if (!file.exists()) {
                null
            } else {
                val config = file.readBytes().toString(Charsets.UTF_8)
                // Raises SnakeYAML's limit on alias expansions so configs that reuse many anchors
                // still load.
                val options = LoaderOptions().also { it.maxAliasesForCollections = 10_000 }
                val yaml = Yaml(options)
                // The top level must be a mapping; an empty document or a list fails the cast and
                // is caught below.
                val configYamlToMap = yaml.load(config) as Map<*, *>
                // JSONObject converts nested maps and lists, so the whole tree becomes JSON for
                // the serializer.
                val json = JSONObject(configYamlToMap).toString()
                // Unknown keys are ignored, so extra YAML entries do not stop decoding.
                Json { ignoreUnknownKeys = true }.decodeFromString<ArtistConfig>(json)
            }
        } catch (ex: Throwable) {
            // Catching Throwable also covers cast and serialization errors, all turned into a
            // logged null.
            Log.e("HelpOnTour", ex.message ?: "Failed to parse artist config")
            null
        }
        /**
         * Unlike loadFromFile, it neither catches exceptions nor updates the shared instance.
         */
        fun loadFromJsonString(content: String) = Json { ignoreUnknownKeys = true }.decodeFromString<ArtistConfig>(content)
    }
}

/**
 * Converts the hex string on each access; nothing is cached.
 */
val ArtistConfig.primaryBackgroundColor: Int
    get() = primaryBgColor.hexToColor()

/**
 * Fonts of the fonts map by key. Each can be called as mainBoldFont(config) or config.mainBoldFont().
 */
val mainRegularFont: ArtistConfig.() -> Font = { fonts.getValue("main-regular") }
/**
 * getValue throws NoSuchElementException when the key is absent, so each of these lambdas needs
 * its key present in the fonts map.
 */
val mainBoldFont: ArtistConfig.() -> Font = { fonts.getValue("main-bold") }
val mainSemiboldFont: ArtistConfig.() -> Font = { fonts.getValue("main-semibold") }
val additionalRegularFont: ArtistConfig.() -> Font = { fonts.getValue("additional-regular") }
val additionalBoldFont: ArtistConfig.() -> Font = { fonts.getValue("additional-bold") }
val additionalLightFont: ArtistConfig.() -> Font = { fonts.getValue("additional-light") }
