package debug

import app.log.LogHub

/** Info lines of the match test, into the app's log. */
object AppLog {
    fun info(message: String) = LogHub.instance.logInfo(message)
    fun log(message: String) = LogHub.instance.logInfo(message)
}
