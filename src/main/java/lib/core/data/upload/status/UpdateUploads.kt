package lib.core.data.upload.status

/** Where upload statuses are reported: the old splash names the server once at start-up. */
object UpdateUploads {
    var baseUrl: String? = null
        private set

    fun init(baseUrl: String) {
        this.baseUrl = baseUrl
    }
}
