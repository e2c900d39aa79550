package unnamed

/** Task codes of the chat's own interstitials (TaskHelper.trigger). */
object TaskCodes {
    /** After every xehb_ad_cp_rate small envelopes. */
    const val CPAD_REWARD = 10016
}
