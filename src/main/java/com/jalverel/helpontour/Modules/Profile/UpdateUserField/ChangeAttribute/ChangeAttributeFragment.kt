/*
 * Shows the shared update-field view for editing one named user attribute. create() packs the
 * attribute name and screen config into the fragment arguments. The lazy viewModel reads them back
 * and builds a ChangeAttributeViewModel through its factory, using the app-wide user repository.
 * The view is built with Anko, and the field value is reset when the fragment is destroyed.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeAttribute

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldAbstractFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldScreenConfig
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldView
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldViewModel
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class ChangeAttributeFragment : UpdateUserFieldAbstractFragment() {

    /**
     * This runs on first access, so the arguments must already hold both entries that create()
     * puts in; without them the !! or the cast throws.
     */
    override val viewModel: UpdateUserFieldViewModel by lazy {
        val attributeName = requireArguments().getString(attributeNameArgumentId)!!
        val screenConfig = requireArguments().getSerializable(configArgumentId) as UpdateUserFieldScreenConfig
        val userRepository = App.userRepository

        val viewModelFactory = ChangeAttributeViewModelFactory(
            attributeName = attributeName,
            screenConfig = screenConfig,
            userRepository = userRepository
        )

        // ViewModelProviders keeps the instance across configuration changes, so the factory runs
        // only when no stored instance exists for this fragment.
        ViewModelProviders.of(this, viewModelFactory).get(ChangeAttributeViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // resetState empties fieldValue, which also disables submit and clears the field error.
        viewModel.resetState()
    }

    override fun createView(inflater: LayoutInflater): UpdateUserFieldView {
        val context = object : AnkoComponent<ChangeAttributeFragment> {
            override fun createView(ui: AnkoContext<ChangeAttributeFragment>): UpdateUserFieldView {
                return UpdateUserFieldView(ui.ctx)
            }
        }
        // Passing false means the built view is only returned and is not attached to a parent
        // here.
        return context.createView(AnkoContext.create(inflater.context, this, false))
    }

    companion object {
        private const val attributeNameArgumentId = "attributeNameArgumentId"
        private const val configArgumentId = "configArgumentId"

        /**
         * The config must be Serializable to go into the Bundle. It is read back under the same
         * key.
         */
        fun create(attributeName: String, config: UpdateUserFieldScreenConfig): ChangeAttributeFragment{
            val arguments = Bundle()
            arguments.run {
                putString(attributeNameArgumentId, attributeName)
                putSerializable(configArgumentId, config)
            }

            val fragment = ChangeAttributeFragment()
            fragment.arguments = arguments

            return fragment
        }
    }
}
