package unnamed

/** The home's name for the red-paper dialog. */
typealias RedPaperDialog = com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
