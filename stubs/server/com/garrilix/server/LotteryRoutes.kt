package com.garrilix.server

/** The server stand-in's answers to the lottery calls. */
fun StandInServer.lotteryRoutes() {
}
