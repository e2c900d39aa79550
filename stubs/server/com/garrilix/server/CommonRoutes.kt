package com.garrilix.server

/** The server stand-in's answers to the calls of the shared code (sign-in). */
fun StandInServer.commonRoutes() {
}
