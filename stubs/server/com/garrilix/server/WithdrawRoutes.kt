package com.garrilix.server

/** The server stand-in's answers to the withdraw calls. */
fun StandInServer.withdrawRoutes() {
}
