package com.garrilix.common.bean

/** The home's answer from the server: the user, the red-paper groups and the withdraw task. */
class DDHLMainModel {
    /**
     * Gson fills this from JSON by field name, so renaming a field breaks parsing.
     */
    class Result(
        val userId: String?,
        val userName: String?,
        val userPic: String?,
        val userMoney: Double,
        val kefuUrl: String?,
        val cpFrequencyFromGroup: Int?,
        val cpadSwitchMrscjrsy: Int?,
        val hbTxTask: HbTxTask?,
        val list: MutableList<MyList>?
    ) {
        /** One red-paper group row; `click` marks a row the user has opened. */
        class MyList(val type: Int, val name: String, var click: Boolean = false)

        class HbTxTask(val lqNum: Int, val totalNum: Int)
    }
}
