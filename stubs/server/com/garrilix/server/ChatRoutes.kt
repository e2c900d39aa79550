package com.garrilix.server

/** The server stand-in's answers to the chat calls. */
fun StandInServer.chatRoutes() {
}
