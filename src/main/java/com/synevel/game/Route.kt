/*
 * Lists every screen that GameApp can show. Objects stand for screens that need no arguments,
 * while data classes carry what their screen needs, such as a spawn id and compass bearing for a
 * camera hunt. Because the interface is sealed, GameApp's when over the route has to cover each
 * case.
 */
package com.synevel.game

import com.synevel.game.data.CatDto
import com.synevel.game.ui.ServerTarget

/** App-level navigation routes. */
sealed interface Route {
    data class  Detail(val speciesId: Int)                              : Route
    data object Album                                                   : Route
    data object Map                                                     : Route
    data object Settings                                                : Route
    data class  Camera(val spawnId: Long, val bearingDeg: Double)       : Route
    data object Help                                                    : Route
    data object LiveCat                                                 : Route
    // User-generated-content cat detail.
    data class  UgcDetail(val cat: CatDto)                              : Route
    // Hunt against a server-side target.
    data class  ServerHunt(val target: ServerTarget, val bearingDeg: Double) : Route
}
