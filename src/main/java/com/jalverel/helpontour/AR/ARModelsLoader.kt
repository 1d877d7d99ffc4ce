/*
 * Observes sign-in and user-set notifications and calls reload on either one. It is also an
 * Observable and declares ModelListChanged as a notification type for its own observers.
 */
package com.jalverel.helpontour.AR

import com.jalverel.helpontour.Data.ARModelsStore
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import java.util.Observable
import java.util.Observer

class ARModelsLoader(private val store: ARModelsStore) : Observable(), Observer {
    class ModelListChanged

    override fun update(o: Observable?, arg: Any?) {
        if (arg is CredentialsStore.DidSignInNotification) {
            reload()
        }
        else if (arg is UserRepository.DidSetNotification) {
            reload()
        }
    }

    fun reload() {

    }

}
