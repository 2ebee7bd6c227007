/*
 * Groups stateless helpers used across the app: unit and colour conversions against the system
 * display metrics, dialog construction, network checks, loading asset JSON into model lists,
 * device and signing-certificate details, and launching the Play Store and in-app review. The
 * methods are mostly independent. Several read the shared application preferences and
 * AppConfig.instance, and getAppInfo replaces that preferences object. The asset loaders read the
 * whole file on each call and let I/O or parse errors propagate; loadJsonFromAsset is the
 * exception and returns null. The review runs as two asynchronous steps: requestAppReview, then
 * startReviewFlow once the request completes.
 */
package app.image

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.model.CombinationModel
import com.elsadex.instaxbod.model.SeparateModel
import com.elsadex.instaxbod.model.TemplateModel
import com.elsadex.instaxminiLink.R
import app.analytics.AnalyticsTracker
import app.log.LogHub
import country.CountryCode
import java.lang.reflect.Modifier
import weldevik.model.CounterSet
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AppUtils {

    /**
     * Exposes the object itself as a static field, so Java callers can write AppUtils.instance.
     */
    @JvmField
    val instance: AppUtils = this

    /**
     * Mutable global flags with no synchronisation; any caller can change them at any time.
     */
    var isLoggingEnabled = false

    var isFirstLaunch = false

    var isDebugMode = false

    /**
     * Gives each view its own Paint and moves it to a software layer, so these views are drawn
     * without hardware acceleration.
     */
    fun enableAntiAliasing(vararg views: View) {
        views.forEach { view ->
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        }
    }

    /**
     * Lowercases the input with the default locale and needs an exact match with one configured
     * extension, so "JPG" matches "jpg" but ".jpg" does not.
     */
    fun isKnownFileType(type: String): Boolean {
        AppConfig.instance.supportedImageExtensions.forEach { ext ->
            if (type.lowercase(Locale.getDefault()) == ext) {
                return true
            }
        }
        return false
    }

    fun setViewsVisible(makeViewVisible: Boolean, vararg views: View) {
        for (view in views) {
            if (makeViewVisible) ViewExtensions.INSTANCE.show(view) else ViewExtensions.INSTANCE.makeInvisible(view)
        }
    }

    /**
     * Counts only cellular, Wi-Fi and ethernet transports as available; any other transport, or
     * null capabilities, returns false. This checks for a connection, not for working internet
     * access.
     */
    fun Context.isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.run {
                    return when {
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                        else -> false
                    }
                }
        } else {
            // Before API 29 this relies on the deprecated NetworkInfo; a null active network falls
            // through to false.
            connectivityManager.activeNetworkInfo.also {
                if (it != null && it.isConnected) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The caller's lambda runs before the OK button is set, so any positive button the lambda sets
     * is replaced. The dialog is returned unshown and cannot be cancelled.
     */
    fun createAlertDialog(
        context: Context,
        dialogBuilder: (androidx.appcompat.app.AlertDialog.Builder) -> Unit
    ): androidx.appcompat.app.AlertDialog {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setCancelable(false)
        dialogBuilder(builder)
        builder.setPositiveButton(context.getString(R.string.dialog_ok), null)
        builder.setCancelable(false)
        val alertDialog = builder.create()
        return alertDialog
    }

    /**
     * Defaults are applied before the caller's lambda, so the lambda can override the title, the
     * button or cancelability. The dialog is shown at once, so the context must be able to host a
     * dialog.
     */
    fun showAlertDialog(context: Context, dialogBuilder: AlertDialog.Builder.() -> Unit) {
        val dialogBuilderConsumer: AlertDialog.Builder

        //Create new one
        AlertDialog.Builder(context).run {
            setTitle(context.getString(R.string.app_name))
            setPositiveButton(context.getString(R.string.dialog_ok), null)
            setCancelable(false)
            dialogBuilderConsumer = this
        }
        dialogBuilder(dialogBuilderConsumer)

        dialogBuilderConsumer.create().run {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /** True in Link 2 mode, where the Bluetooth screen lists Link 2 printers only. */
    fun isLink2Only(): Boolean = WeldevikApplication.preferences.printerType == printer.PrinterType.WELDEVIK_MINI_LINK2

    /**
     * Replaces the shared preferences object with a new one before reading the user ID. The result
     * has the form package_version(code)_userId.
     */
    fun getAppInfo(context: Context): StringBuilder {
        WeldevikApplication.preferences = AppPreferences(context)
        val stringBuilder = StringBuilder()
        stringBuilder.append("com.example.photoprint").append("_")
            .append("5.8.1").append(
                "(90)"
            ).append("_").append(WeldevikApplication.preferences.userIdForGA)
        return stringBuilder
    }

    /**
     * Each call adds a further listener and returns nothing to remove it with, so repeated calls
     * stack callbacks.
     */
    fun EditText.addTextWatcher(
        afterTextChanged: () -> Unit,
        beforeTextChanged: () -> Unit,
        onTextChanged: (CharSequence?) -> Unit
    ) {
        addTextChangedListener(
            TextWatcherCallbacks(
                afterCallback = afterTextChanged,
                beforeCallback = beforeTextChanged,
                changeCallback = onTextChanged
            )
        )
    }

    fun isWorldWide(): Boolean {
        return "WW" == CountryCode.CN.code
    }

    /**
     * Divides by densityDpi/160. For example, 300 px at 480 dpi gives 300 / 3 = 100 dp. It uses
     * the system metrics, not those of a particular context.
     */
    fun pixelsToDp(px: Float): Float {
        return px / (Resources.getSystem().displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Leaves the alpha byte at 0. Each channel must be 0–255, because inputs are not masked and
     * larger values spill into the next channel. For example, (255, 128, 0) gives 0x00FF8000.
     */
    fun packRgb(r: Int, g: Int, b: Int): Int {
        return 0 shl 24 or (r shl 16) or (g shl 8) or b
    }

    /**
     * Ignores the top byte. 0xFF8000 gives [255, 128, 0].
     */
    fun unpackRgb(rgb: Int): IntArray {
        val r = rgb shr 16 and 0xFF
        val g = rgb shr 8 and 0xFF
        val b = rgb and 0xFF
        return intArrayOf(r, g, b)
    }

    /**
     * toInt truncates the result, so 10 dp at density 2.625 gives 26.25, which becomes 26.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * Gives the diagonal in inches from per-axis physical sizes. 1080 px / 400 dpi = 2.7 and 1920
     * / 400 = 4.8, so sqrt(7.29 + 23.04) ≈ 5.5.
     */
    val screenSizeInches: Double
        get() {
            return sqrt(
                (Resources.getSystem().displayMetrics.widthPixels.toDouble() / Resources.getSystem().displayMetrics.xdpi)
                    .pow(2.0) + (Resources.getSystem().displayMetrics.heightPixels.toDouble() / Resources.getSystem().displayMetrics.ydpi)
                    .pow(2.0)
            )
        }

    /**
     * Converts the screen width to dp, halves it, applies fixed scale factors, then converts back
     * to pixels, truncating twice.
     */
    fun getScaledDimension(): Float {
        return dpToPx(((pixelsToDp(Resources.getSystem().displayMetrics.widthPixels.toDouble().toFloat()) / 2 / 180 * 120.0) / 0.19438).toFloat()).toFloat()
    }

    /**
     * Interpolates linearly between smallSizePx and largeSizePx, then adds twice the text margin.
     * With small 100, large 300 and margin 8: 50% gives 50 × 200 / 100 + 100 + 16 = 216.
     */
    fun percentToPixels(percent: Int, context: Context): Float {
        //+ padding
        val widthAdjustment =
            (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
        val appConfig = AppConfig.instance
        return percent.toFloat() * (appConfig.largeSizePx - appConfig.smallSizePx) / 100f + appConfig.smallSizePx + widthAdjustment
    }

    /**
     * Only builds the intent; the caller must start it.
     */
    fun getStoreIntent(): Intent {
        return try {
            val market_uri = "market://details?id=com.example.photoprint"
            Intent(Intent.ACTION_VIEW, Uri.parse(market_uri)).also {
                // Building the intent never throws, so a missing store app is found here.
                if (it.resolveActivity(WeldevikApplication.getInstance().packageManager) == null) throw ActivityNotFoundException()
            }
        } catch (anfe: ActivityNotFoundException) {
            //google play app is not installed, redirect to browser
            val play_uri = "https://play.google.com/store/apps/details?id=com.example.photoprint"
            Intent(Intent.ACTION_VIEW, Uri.parse(play_uri))
        }
    }

    /**
     * Null counts as false and returns 0.
     */
    fun booleanToInt(isSuccess: Boolean?): Int {
         return if(isSuccess == true) 1 else 0
    }

    /**
     * Removes the same base and margins, then divides by the range, so the result is a fraction.
     * In the 216 example: 216 − 116 = 100, and 100 / 200 = 0.5. Any value at or below the base
     * returns 0.01.
     */
    fun pixelsToPercent(px: Int, context: Context): Float {
        //+ padding
        val widthAdjustment =
            (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
        val appConfig = AppConfig.instance
        val percentInPx = px - (appConfig.smallSizePx + widthAdjustment)
        return if (percentInPx <= 0)
            0.01f
        else
            percentInPx.toFloat() / (appConfig.largeSizePx - appConfig.smallSizePx)
    }

    /**
     * Removes every '#' and reads the first six hex digits as pairs. "#FF8000" gives [255, 128,
     * 0]. Extra trailing digits are ignored. Fewer than six characters throws
     * StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
     */
    fun parseHtmlColor(htmlColor: String): IntArray {
        val rgb = IntArray(3)
        val htmlColorWithoutHash = htmlColor.replace("#", "")
        for (i in 0 until rgb.size) {
            val hexNumber = htmlColorWithoutHash.substring(i * 2, i * 2 + 2)
            rgb[i] = Integer.parseInt(hexNumber, 16)
        }
        return rgb
    }

    /**
     * Needs integer keys "r", "g" and "b"; getInt throws JSONException when one is missing.
     */
    fun parseRgb255(rgb255Obj: JSONObject): IntArray {
        val rgb = IntArray(3)
        val addresses: Array<String> = arrayOf("r", "g", "b")
        for (i in rgb.indices) {
            rgb[i] = rgb255Obj.getInt(addresses[i])
        }
        return rgb
    }

    /**
     * eventName is also the key that loadColorPattern looks up in the colour pattern asset.
     */
    enum class UiAction(
        val eventName: String
    ) {
        BUTTON_CLICK("buttonClick"),
        FUN_TO_PRINT("funToPrintAnimation"),
        PRINT_TO_FUN("printToFunAnimation"),
        ON_FUN_MODE("onFunMode"),
        ON_PRINT_MODE("onPrintMode"),
        SENDPRINT_IMAGE("sendPrintImage"),
        PRINT_COMPLETE("printComplete"),
        ON_CAMERA("onCamera"),
        POST_DOMINENT_COLOR("postDominentColor")
    }

    fun setViewsEnabled(vararg views: View) {
        for (view in views) {
            ViewExtensions.INSTANCE.enable(view)
        }
    }

    /**
     * Only the two exact prefixes below are handled; any other string returns without calling the
     * callback. The privacy path adds the current region's group folder between the prefix and the
     * file name.
     */
    fun loadLegalHtml(
        context: Context,
        constant: String,
        onWebViewContentGenerated: (String) -> Unit
    ) {
        when (constant) {
            "file:///android_asset/fg_terms/terms_of_use/" -> {
                val sb = StringBuilder()
                sb.append(constant)
                sb.append(context.getString(R.string.terms_of_use_html))
                onWebViewContentGenerated(sb.toString())
            }
            "file:///android_asset/fg_terms/privacy_policy/" -> {
                val sb2 = StringBuilder()
                sb2.append(constant)
                sb2.append(WeldevikApplication.preferences.currentAppRegion.group)
                sb2.append("/")
                sb2.append(context.getString(R.string.privacy_policy_html))
                onWebViewContentGenerated(sb2.toString())
            }
        }
    }

    // Replaces the placeholders in the base URL with the given values
    fun buildWebUri(
        baseString: String,
        smartPhoneId: String,
        country: String,
        language: String,
        appName: String
    ): Uri {
        // Each replace affects every occurrence, and the steps run in order. If an earlier value
        // contains a later placeholder token, that token is replaced too.
        val uuidUrl = baseString.replace(MetadataKey.UUID.value, smartPhoneId)
        val countryUrl = uuidUrl.replace(MetadataKey.COUNTRY.value, country)
        val languageUrl = countryUrl.replace(MetadataKey.LANGUAGE.value, language)
        val appNameUrl = languageUrl.replace(MetadataKey.APP_NAME.value, appName)
        return Uri.parse(appNameUrl)
    }

    // Distance between the first two pointers of a touch event
    fun getFingerSpacing(event: MotionEvent): Float {
        // The event must have at least two pointers, because pointer index 1 is read.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    /**
     * Builds one model per array element, in file order. A missing asset or malformed JSON throws
     * to the caller; use closes the reader.
     */
    fun loadCombinations(context: Context): ArrayList<CombinationModel> {
        val inputStream = context.assets.open("collage_print/combination/frames.json")
        val json = inputStream.bufferedReader().use { it.readText() }
        val jsonArray = JSONArray(json)
        val combinationModelList = ArrayList<CombinationModel>()
        val numberOfTemplates = jsonArray.length()
        for (templateIndex in 0 until numberOfTemplates) {
            val combinationModel = CombinationModel()
            val jsonTemplate: JSONObject = jsonArray.getJSONObject(templateIndex)
            combinationModel.setValue(jsonTemplate)
            combinationModel?.let { combinationModelList.add(it) }
        }
        return combinationModelList
    }

    /**
     * Same steps as loadCombinations, but reads the separate-frames asset into SeparateModel
     * objects.
     */
    fun loadSeparateFrames(context: Context): ArrayList<SeparateModel> {
        val inputStream = context.assets.open("collage_print/separate/frames.json")
        val json = inputStream.bufferedReader().use { it.readText() }
        val jsonArray = JSONArray(json)
        val separateModelList = ArrayList<SeparateModel>()
        val numberOfTemplates = jsonArray.length()
        for (templateIndex in 0 until numberOfTemplates) {
            val separateModel = SeparateModel()
            val jsonTemplate: JSONObject = jsonArray.getJSONObject(templateIndex)
            separateModel.setValue(jsonTemplate)
            separateModel?.let { separateModelList.add(it) }
        }
        return separateModelList
    }

    /**
     * Same steps again, reading the templates asset into TemplateModel objects.
     */
    fun loadTemplates(context: Context): ArrayList<TemplateModel> {
        val inputStream = context.assets.open("templates/frames.json")
        val json = inputStream.bufferedReader().use { it.readText() }
        val jsonArray = JSONArray(json)

        val templateModelList = ArrayList<TemplateModel>()
        val numberOfTemplates = jsonArray.length()
        for (templateIndex in 0 until numberOfTemplates) {
            val templateModel = TemplateModel()
            val jsonTemplate: JSONObject = jsonArray.getJSONObject(templateIndex)
            templateModel.setValue(jsonTemplate)
            templateModel?.let { templateModelList.add(it) }
        }
        return templateModelList
    }

    /**
     * Produces {"logInfo":{...}}. If a put throws, the exception is caught before logInfo is
     * attached, so "{}" is returned.
     */
    fun getDeviceDetailsJson(): String {
        val deviceDetails = JSONObject()
        try {
            val logInfo = JSONObject()
            logInfo.put("applicationType", "android")
            logInfo.put(
                "applicationVersion",
                "90.5.8.1"
            )

            val apiLevel = Build.VERSION.SDK_INT
            // Takes the name of the static Build.VERSION_CODES field whose value equals SDK_INT.
            // When no field matches, the "os" key is left out.
            logInfo.put("os", Build.VERSION_CODES::class.java.fields.firstOrNull { Modifier.isStatic(it.modifiers) && it.getInt(null) == apiLevel }?.name)
            logInfo.put("osVersion", Build.VERSION.RELEASE)
            logInfo.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL)

            deviceDetails.put("logInfo", logInfo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return deviceDetails.toString()
    }


    /**
     * Clears the stored last device and disconnects the Bluetooth service when one exists.
     */
    fun resetSession() {
        //Reset to default value
        WeldevikApplication.preferences.lastDevice = null
        if (WeldevikApplication.btcService != null) {
            WeldevikApplication.btcService.disconnect()
        }
    }

    /**
     * Returns the SHA-1 fingerprints of the app's signing certificates
     */

    fun getSigningCertHashes(context: Context): List<String> {
        // Any exception, including a null signingInfo or null signatures, returns an empty list.
        // Each entry is the SHA-1 digest of one certificate, in bytesToHex format.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signatureList: List<String>
                val packageInfo = context.packageManager
                    .getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    )
                val signatures = packageInfo.signingInfo!!
                // With several signers, the current signers are hashed. With one signer,
                // signingCertificateHistory is hashed, which can also include earlier rotated
                // certificates.
                if (signatures.hasMultipleSigners()) {
                    signatureList = signatures.apkContentsSigners.map {
                        val digest = MessageDigest.getInstance("SHA")
                        digest.update(it.toByteArray())
                        bytesToHex(digest.digest())
                    }
                } else {
                    signatureList = signatures.signingCertificateHistory.map {
                        val digest = MessageDigest.getInstance("SHA")
                        digest.update(it.toByteArray())
                        bytesToHex(digest.digest())
                    }
                    //can check for isCurrent of signature history if key was changed
                }
                signatureList
            } else {
                @Suppress("DEPRECATION")
                val signatures = context.packageManager
                    .getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNATURES
                    ).signatures!!
                signatures.map {
                    val digest = MessageDigest.getInstance("SHA")
                    digest.update(it.toByteArray())
                    bytesToHex(digest.digest())
                }
            }
        } catch (e: Exception) {
            listOf()
        }
    }

    /**
     * Writes lowercase, zero-padded bytes joined by colons: [0x0A, 0xFF] gives "0a:ff". An empty
     * array gives "".
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val result = StringBuilder()
        bytes.forEachIndexed { index, byte ->
            val element = byte.toInt() and 0xFF
            val elementInHex = Integer.toHexString(element)
            if (index != 0)
                result.append(":")
            if (elementInHex.length == 1)
                result.append("0")
            result.append(elementInHex)
        }
        return result.toString()
    }

    //Load color pattern from assets json
    fun loadColorPattern(context: Context, action: UiAction): ColorPattern {
        // Re-reads and re-parses the whole file on every call. An action with no key in the file
        // throws JSONException.
        val inputStream = context.assets.open("config/ColorPattern.json")
        val json = inputStream.bufferedReader().use { it.readText() }
        return ColorPattern(JSONObject(json).getJSONObject(action.eventName))
    }

    fun formatMonthAndDay(context: Context): String {
        // Formats the current time in the device locale, with abbreviated month, day and 24-hour
        // time, and no year.
        val now = DateUtils.formatDateTime(
            context,
            Date().time,
            DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR
        )
        return now
    }

    /**
     * Returns null when the resolver has no MIME type or the type has no known extension;
     * "image/jpeg" gives "jpg".
     */
    fun getImageExtension(context: Context, imagePath: Uri): String? {
        val contentResolver = context.contentResolver
        val mimeType = contentResolver.getType(imagePath)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    fun formatDate(date: Date, requiredFormat: String): String {
        // Creates a new formatter on each call. An invalid pattern throws
        // IllegalArgumentException.
        return SimpleDateFormat(requiredFormat, Locale.getDefault()).format(date)
    }

    fun requestAppReview(context: Context) {
        // Asks for a review only after at least 30 printed images. Play may still decide not to
        // show the review.
        if (WeldevikApplication.preferences.printImageCount >= 30) {
            val manager = ReviewManagerFactory.create(context)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                startReviewFlow(manager, context, task)
            }
        }
    }

    /**
     * A failed request is ignored. The context must be an Activity; the cast runs inside the
     * completion callback.
     */
    private fun startReviewFlow(manager: ReviewManager, context: Context, request: Task<ReviewInfo>) {
        if (request.isSuccessful) { // We can get the ReviewInfo object
            val reviewInfo = request.result
            val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
            flow.addOnCompleteListener { task -> ignoreReviewResult(task) }
            flow.addOnSuccessListener { handleVoid(it) }
        }
    }

    private fun ignoreReviewResult(task: Task<Void>) {
        // The Google Play services Task is complete.
    }

    private fun handleVoid(void: Void?) {
    }

    fun getDeviceConfig(deviceName: String): CounterSet {
        // Case-insensitive substring match; every other name uses the second settings set.
        if(deviceName.contains("weldevik-4", true)) {
            return AppConfig.instance.patternSettingsFirst
        } else {
            return AppConfig.instance.patternSettingsSecond
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters.
     */
    fun hashPassword(password: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(password.toByteArray(Charsets.UTF_8))
            var hexString: String = ""
            for (b in hash) {
                val hex = java.lang.String.format("%02x", b)
                hexString += hex
            }
            return hexString
        } catch (noAlgorithm: NoSuchAlgorithmException) {
            LogHub.instance.logInfo("hashing error ${noAlgorithm.printStackTrace()}")
            return password
        }
    }

    fun getRequiredPermissions(): ArrayList<String> {
        val permissions = ArrayList<String>()
        // From API 31, only the camera permission is requested; below that, the storage write
        // permission is added.
        if(Build.VERSION.SDK_INT >= 31) {
            permissions.add(Manifest.permission.CAMERA)
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.CAMERA)
        }
        return permissions
    }

    /**
     * Returns null on any failure after reporting the path and message to analytics, so callers
     * must handle null.
     */
    fun loadJsonFromAsset(context: Context, jsonPath: String): String? {
        return try {
            context.assets.open(jsonPath).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.logNativeError(
                AnalyticsEvent.JSON_LOAD_ERROR.code,
                "error loading json file $jsonPath. ${e.message}"
            )
            null
        }
    }

    fun getRegionCode(): String {
        // Returns "0000" unless the region is CN and a stored password exists.
        val region = WeldevikApplication.preferences.currentAppRegion
        var regionCode: String = "0000"
        if(region == Region2.CN) {
            val passwordForChina = WeldevikApplication.preferences.passwordForChina
            if (passwordForChina != null) {
                regionCode = passwordForChina
            }
        }
        return regionCode
    }
}
