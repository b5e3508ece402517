/*
 * Three rarity tiers, each carrying a Russian display label.
 */
package com.synevel.game.data

enum class Rarity(val label: String) {
    COMMON("Обычный"),
    RARE("Редкий"),
    LEGENDARY("Легендарный");
}
