package com.garrilix.server

/** The server stand-in's answers to the home calls. */
fun StandInServer.homeRoutes() {
}
