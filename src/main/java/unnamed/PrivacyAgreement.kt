package unnamed

/** The privacy agreement, kept in preferences; the launcher asks for it until it is recorded. */
object PrivacyAgreement {
    /**
     * An absent key reads false, so a fresh install starts unagreed.
     */
    fun isAgreed(): Boolean = SpUtils.getBoolean("KEY_PRIVACY_AGREED")

    fun agree() = SpUtils.putBoolean("KEY_PRIVACY_AGREED", true)
}

object ActionGuard {
    fun canProceed(): Boolean = PrivacyAgreement.isAgreed()
}
