/*
 * Runs the in-app purchase flow. start shows a spinner, loads the product list from the API and
 * asks the store manager for store details on the products that have Play ids. It then pairs the
 * two lists and shows them in a fullscreen modal web page. The product list reaches that page as
 * Base64 JSON in the URL, and taps on the page come back through an IAPProductsAdapter whose
 * callbacks buy a product or open links. A successful purchase reloads the current user and then
 * finish shuts down the store manager and dismisses the modal, while the listener on the
 * navigation fragment puts a close button on the root page.
 */
package com.jalverel.helpontour.Modules.iap

import android.util.Base64
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.ProductsRequest
import com.jalverel.helpontour.API.Requests.ProductsRequestImpl
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Extensions.openGlobalTurbolink
import com.jalverel.helpontour.Extensions.trimEnd
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.ModalDialog.FullscreenModalDialogFragment
import com.jalverel.helpontour.Models.IAPProduct
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragmentListener
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksFragment
import com.jalverel.helpontour.Utils
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference

class IAPFlowManager(private val mainActivityRef: WeakReference<MainActivity>,
                     private val iapManager: InAppPurchasesManager,
                     private val mainActivity: MainActivity): NavigationFragmentListener {

    /**
     * A single navigation fragment holds the page stack inside the modal; it is also handed to
     * turbolink navigation so pushed pages open in the same stack.
     */
    private val navFragment = NavigationFragment()
    /**
     * Set only once the page is shown; until then finish has no dialog to dismiss.
     */
    private var dialog: FullscreenModalDialogFragment? = null

    fun start() {
        val progressDialog = SpotsDialog(mainActivity)
        // iapManager reports loading changes through this callback, which shows or hides the same
        // spinner that is shown just below.
        iapManager.onLoadingState = { isLoading: Boolean ->
            if (isLoading) progressDialog.show() else progressDialog.dismiss()
        }
        progressDialog.show()

        val productsRequest = ProductsRequestImpl()
        productsRequest.loadProducts(object: ProductsRequest.Completion {
            override fun success(products: Array<IAPProduct>?) {

                // Only non-blank Google Play ids are asked of the store; e.g. ids "a", " " and
                // null become just "a".
                val productIds = products?.mapNotNull { it.googlePlayId }?.filter { !it.isBlank() } ?: emptyList()
                iapManager.getProducts(productIds) { storeProducts ->
                    val productsInfo = prepareProductsInfo(products?.toList() ?: emptyList(), storeProducts ?: emptyList())
                    displayIAPProductsPage(productsInfo)
                }
            }

            override fun failure(error: ApiError) {
                // On failure the spinner is dismissed here directly and the API error text is
                // shown.
                progressDialog.dismiss()
                Utils.displayDialog(mainActivity, error.description)
            }
        })

        // After a purchase the user info is reloaded first, and the flow only closes from the
        // update's completion callback.
        iapManager.purchaseSucceeded = {
            // reload user info
            mainActivity.updateCurrentUserService.update({ finish() })
        }

        navFragment.addListener(this)
    }

    internal fun finish() {
        iapManager.finish()

        // The isAdded check skips dismissing a dialog that is not currently attached.
        this.dialog?.run {
            if (isAdded) dismiss()
        }
    }

    internal fun displayIAPProductsPage(productsInfo: List<Pair<IAPProduct, SkuDetails>>) {
        // The trailing slash is trimmed so the path below joins with a single slash.
        val baseUrl = AppConfig.shared.apiBaseUrl.trimEnd("/")
        val products = productsInfo.map { offer ->
            mapOf("caption" to offer.second.price, "id" to offer.first.id)
        }
        val json = Gson().toJson(products)
        // NO_WRAP keeps the encoding on one line so it can go into the query string; e.g. one
        // offer becomes [{"caption":"<price>","id":3}] before encoding.
        val encodedJson = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

        val url = "$baseUrl/fans/subscription_offer?products_info=$encodedJson"

        val adapter = IAPProductsAdapter()

        // The page reports a choice by API product id; an id with no matching pair is ignored.
        adapter.onChooseProduct = { productId ->
            productsInfo.firstOrNull { it.first.id == productId }?.let { offer ->
                iapManager.buyProduct(offer, mainActivity)
            }
        }
        adapter.onOpenWebLink = { link -> mainActivity.openBrowser(link) }
        adapter.onOpenTurbolink = { link -> mainActivity.openGlobalTurbolink(link, navFragment = navFragment) }

        val turbolinksFragment = TurbolinksFragment.create(url, adapter)
        navFragment.pushRootFragment(turbolinksFragment)

        dialog = FullscreenModalDialogFragment()
        dialog?.run {
            setContentFragment(navFragment)
            show(mainActivity.supportFragmentManager, "iap_modal")
        }

    }

    /**
     * Keeps the store's order and drops store entries with no matching API product; if several API
     * products share a Play id, only the first is paired. E.g. store skus x and y with API ids y
     * and z gives just (Y, y).
     */
    internal fun prepareProductsInfo(products: List<IAPProduct>, storeProducts: List<SkuDetails>): List<Pair<IAPProduct, SkuDetails>> {
        val result = mutableListOf<Pair<IAPProduct, SkuDetails>>()
        storeProducts.forEach {  skuDetails ->
            products.firstOrNull { skuDetails.sku == it.googlePlayId }?.also { product ->
                result.add(product to skuDetails)
            }
        }

        return result
    }

    // Listener
    override fun currentChildFragmentChanged(old: NavigationChildFragment?, fragment: NavigationChildFragment?) {
        // Only the root page gets the close button; pages pushed above it are left as they are.
        if (fragment == navFragment.rootFragment) {

            val closeButton = CloseButton(mainActivity)

            navFragment.toolbarManager?.run {
                // The close button runs the same teardown that follows a purchase.
                setLeftIcon(closeButton) {
                    finish()
                }
            }
        }
    }

}
