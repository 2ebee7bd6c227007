package app.image

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/** File checksums sent with cloud uploads. */
object ChecksumUtils {

    /** MD5 of the file, Base64 when [base64] else hex; null if the file can't be read. */
    fun calculateChecksum(file: File, base64: Boolean): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            val bytes = digest.digest()
            if (base64) Base64.encodeToString(bytes, Base64.NO_WRAP) else bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
