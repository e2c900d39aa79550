package unnamed

/** The privacy agreement; nothing in this program asks for it, it is read from preferences. */
object PrivacyAgreement {
    fun isAgreed(): Boolean = SpUtils.getBoolean("KEY_PRIVACY_AGREED")
}

object ActionGuard {
    fun canProceed(): Boolean = PrivacyAgreement.isAgreed()
}
