/*
 * Moves a user who is signed in under the legacy local database into the current credentials
 * store. migrationNeeded decides whether there is anything to do. migrate trades the legacy access
 * token for new tokens through SignInRequest, saves them and deletes the legacy database once the
 * outcome is final. Callers get onComplete when the user can proceed, and onFailure only for
 * errors other than unauthorized; in that case the database is kept, so the check stays true on a
 * later launch.
 */
package com.jalverel.helpontour.migrations

import android.content.Context

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.Requests.SignInRequest
import com.jalverel.helpontour.API.Requests.SignInRequestInterface
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Models.Tokens

class MigrationFromShawnTokenManager(
    private val context: Context,
    private val credentialsStore: CredentialsStore
) {
    private val dbName = "RKStorage"

    private val shawnAccessCacheDBHelper: ShawnAccessCacheDBHelper by lazy {
        ShawnAccessCacheDBHelper(context, dbName)
    }

    private val dbExists: Boolean
        get() = context.databaseList().contains(dbName)

    /**
     * The existence check runs before the token read, so the helper never opens, and thereby
     * creates, a database file that is not there.
     */
    val migrationNeeded: Boolean
        get() = !credentialsStore.isSignedIn() && dbExists && shawnAccessCacheDBHelper.getAccessToken() != null

    fun migrate(onComplete: () -> Unit, onFailure: (apiError: ApiError) -> Unit) {
        if (!migrationNeeded) {
            onComplete()
            return
        }
        val accessTokenForMigration = shawnAccessCacheDBHelper.getAccessToken()

        if (!dbExists)  onComplete()

        accessTokenForMigration?.let { token ->
            SignInRequest().execute(token, object: SignInRequestInterface.Completion {
                override fun success(tokens: Tokens?) {
                    tokens?.let {
                        credentialsStore.setTokens(it.accessToken, it.refreshToken)
                    }
                    removeDB()
                    onComplete()
                }

                // An unauthorized reply means the legacy token is no longer accepted, so the
                // database is dropped rather than kept for a retry.
                override fun failure(apiError: ApiError) {
                    if (apiError is ApiUnauthorizedError) {
                        removeDB()
                        onComplete()
                    } else {
                        onFailure(apiError)
                    }
                }

            })
        } ?: run {
            // If no token is stored, there is nothing to exchange, so the legacy database is
            // simply removed.
            removeDB()
            onComplete()
        }
    }

    private fun removeDB() {
        if (!dbExists) return
        // The helper's open connection is closed before the file is deleted.
        shawnAccessCacheDBHelper.close()
        context.deleteDatabase(dbName)
    }
}
