package com.synevel.game.data

import kotlinx.serialization.Serializable

/** What the family server knows for one player: every list defaults to empty. */
@Serializable
data class ServerStateDto(
    val me: MeDto? = null,
    val myCats: List<PersonalSpawnDto> = emptyList(),
    val releases: List<ReleaseDto> = emptyList(),
    val cats: List<CatDto> = emptyList(),
    val players: List<PlayerStatDto> = emptyList(),
    val feed: List<FeedItemDto> = emptyList(),
)
