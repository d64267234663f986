package strings

import app.R

/** Strings of the privacy agreement screen. */
object PrivacyStrings {
    /** The app's name, which the agreement thanks the user for using. */
    val agreementText = R.string.app_name
}
