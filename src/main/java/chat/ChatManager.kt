/*
 * Holds one shared instance: initialize only sets the initialized flag, and loadJPush writes that
 * flag to the Cordova log. Nothing here sets the flag back to false.
 */
package chat

import android.content.Context
import org.apache.cordova.LOG

/**
 * The in-app chat service: started once the user agrees to the privacy policy, and reloaded for
 * the account when it changes. No chat SDK is bundled, so it keeps only its state.
 */
class ChatManager {
    var initialized = false

    fun initialize(context: Context) {
        initialized = true
    }

    fun loadJPush() {
        LOG.d("ChatManager", "loadJPush, initialized: $initialized")
    }

    companion object {
        @JvmStatic
        val instance = ChatManager()
    }
}
