package unnamed

/** Marks the stages of a reward's result display in the event log. */
object RewardLoader {
    fun begin() = "reward_result_begin"

    fun end() = "reward_result_end"

    /**
     * The stage string is logged as the event name; begin() and end() supply it.
     */
    fun finish(stage: String) {
        EventTracker.onEvent(null, stage)
    }
}
