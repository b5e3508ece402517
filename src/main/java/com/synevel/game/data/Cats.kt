/*
 * Holds a fixed catalogue of 24 cat species. Each has a rarity, a Russian name and description,
 * and a CatSpec made of four colour values, a Pattern and sometimes an Accessory. The list ALL is
 * the only shared state. byId reads it by position. randomSpecies draws from it in two steps: it
 * picks a rarity from one random double, then picks one species of that rarity from one random
 * int, skipping ids the caller excludes. Because byId indexes the list directly, each entry's id
 * must equal its position.
 */
package com.synevel.game.data

import java.util.Random

/**
 * As a Kotlin object it is built once, on first access, and shared by every caller; nothing here
 * mutates the catalogue afterwards.
 */
object Cats {

    /**
     * Long.toInt keeps only the low 32 bits. A literal such as 0xFFF5A623 is above Int.MAX_VALUE,
     * so it is typed as a Long, and this turns it into a negative Int with the same bit pattern so
     * it can be passed where CatSpec expects an Int.
     */
    private fun colorToInt(hex: Long): Int = hex.toInt()

    /**
     * Ids run 0 to 23 in order: 12 COMMON (0–11), 8 RARE (12–19) and 4 LEGENDARY (20–23). A new
     * species must be appended with the next id, or byId will return the wrong entry. The counts
     * also set per-species odds when nothing is excluded: a COMMON has 0.65/12 ≈ 5.4%, a RARE
     * 0.27/8 ≈ 3.4% and a LEGENDARY 0.08/4 = 2%.
     */
    val ALL: List<CatSpecies> = listOf(
        // ─── OBYCHNYE (COMMON) ─── 12 koshek ─────────────────────────────────
        CatSpecies(
            id = 0, name = "Рыжик", rarity = Rarity.COMMON,
            description = "Солнечный полосатик. Любит греться на подоконниках.",
            spec = CatSpec(colorToInt(0xFFF5A623), colorToInt(0xFFD97E1F), colorToInt(0xFFFFF3E0), colorToInt(0xFF7CB342), Pattern.STRIPED)
        ),
        CatSpecies(
            id = 1, name = "Барсик", rarity = Rarity.COMMON,
            description = "Серый разбойник с полосками. Ворует колбасу.",
            spec = CatSpec(colorToInt(0xFF9E9E9E), colorToInt(0xFF6D6D6D), colorToInt(0xFFECEFF1), colorToInt(0xFFFFB300), Pattern.STRIPED)
        ),
        CatSpecies(
            id = 2, name = "Мурка", rarity = Rarity.COMMON,
            description = "Трёхцветная хозяйка двора. Приносит удачу.",
            spec = CatSpec(colorToInt(0xFFFAFAFA), colorToInt(0xFFF5A623), colorToInt(0xFFFFFFFF), colorToInt(0xFF7CB342), Pattern.CALICO)
        ),
        CatSpecies(
            id = 3, name = "Васька", rarity = Rarity.COMMON,
            description = "Кремовый кот в крапинку. Дремлет на лавочках.",
            spec = CatSpec(colorToInt(0xFFF5E3C3), colorToInt(0xFFA1887F), colorToInt(0xFFFFF8E1), colorToInt(0xFF64B5F6), Pattern.SPOTTED)
        ),
        CatSpecies(
            id = 4, name = "Дымок", rarity = Rarity.COMMON,
            description = "Дымчатый и молчаливый. Как маленькое облачко.",
            spec = CatSpec(colorToInt(0xFF8D8D8D), colorToInt(0xFF6D6D6D), colorToInt(0xFFECEFF1), colorToInt(0xFFFFB300), Pattern.SOLID)
        ),
        CatSpecies(
            id = 5, name = "Снежка", rarity = Rarity.COMMON,
            description = "Белая и пушистая. Отличается от сугроба только глазками.",
            spec = CatSpec(colorToInt(0xFFFDFDFD), colorToInt(0xFFE0E0E0), colorToInt(0xFFFFFFFF), colorToInt(0xFF64B5F6), Pattern.SOLID)
        ),
        CatSpecies(
            id = 6, name = "Пушок", rarity = Rarity.COMMON,
            description = "Кремовый пушистик. Больше всего любит спать.",
            spec = CatSpec(colorToInt(0xFFF0DEB4), colorToInt(0xFFD7BC8D), colorToInt(0xFFFFF8E1), colorToInt(0xFF7CB342), Pattern.SOLID)
        ),
        CatSpecies(
            id = 7, name = "Уголёк", rarity = Rarity.COMMON,
            description = "Чёрный кот с янтарными глазами. Совершенно не страшный.",
            spec = CatSpec(colorToInt(0xFF424242), colorToInt(0xFF2E2E2E), colorToInt(0xFF5B5B5B), colorToInt(0xFFFFB300), Pattern.SOLID)
        ),
        CatSpecies(
            id = 8, name = "Тишка", rarity = Rarity.COMMON,
            description = "Кот во фраке. Очень важный и очень ласковый.",
            spec = CatSpec(colorToInt(0xFF37474F), colorToInt(0xFF263238), colorToInt(0xFFFAFAFA), colorToInt(0xFFFFB300), Pattern.TUXEDO)
        ),
        CatSpecies(
            id = 9, name = "Карамелька", rarity = Rarity.COMMON,
            description = "Кошечка цвета карамели с пятнышками.",
            spec = CatSpec(colorToInt(0xFFEDC9A0), colorToInt(0xFFA1887F), colorToInt(0xFFFFF8E1), colorToInt(0xFF64B5F6), Pattern.SPOTTED)
        ),
        CatSpecies(
            id = 10, name = "Луна", rarity = Rarity.COMMON,
            description = "Сиамская красавица с голубыми глазами.",
            spec = CatSpec(colorToInt(0xFFEFE6DA), colorToInt(0xFF5D4037), colorToInt(0xFFFFFBF5), colorToInt(0xFF64B5F6), Pattern.POINTS)
        ),
        CatSpecies(
            id = 11, name = "Персик", rarity = Rarity.COMMON,
            description = "Рыжий гладкошёрстный. Мурлычет как трактор.",
            spec = CatSpec(colorToInt(0xFFF7B267), colorToInt(0xFFE09540), colorToInt(0xFFFFF3E0), colorToInt(0xFF7CB342), Pattern.SOLID)
        ),

        // ─── REDKYE (RARE) ─── 8 koshek ──────────────────────────────────────
        CatSpecies(
            id = 12, name = "Багира", rarity = Rarity.RARE,
            description = "Чёрная пантера двора. Зелёные глаза, грациозная походка.",
            spec = CatSpec(colorToInt(0xFF333333), colorToInt(0xFF222222), colorToInt(0xFF444444), colorToInt(0xFF7CB342), Pattern.SOLID)
        ),
        CatSpecies(
            id = 13, name = "Тигруша", rarity = Rarity.RARE,
            description = "Полосатый как настоящий тигр. Немного пугливый.",
            spec = CatSpec(colorToInt(0xFFE8961E), colorToInt(0xFFC26A0A), colorToInt(0xFFFFF3E0), colorToInt(0xFFFFC107), Pattern.STRIPED)
        ),
        CatSpecies(
            id = 14, name = "Симба", rarity = Rarity.RARE,
            description = "Коричневый кот с леопардовыми пятнами.",
            spec = CatSpec(colorToInt(0xFFA1887F), colorToInt(0xFF6D4C41), colorToInt(0xFFEFE5DC), colorToInt(0xFFFFB300), Pattern.SPOTTED)
        ),
        CatSpecies(
            id = 15, name = "Масяня", rarity = Rarity.RARE,
            description = "Трёхцветная хохотушка. Пятнышко у неё на самом носу.",
            spec = CatSpec(colorToInt(0xFFFFFFFF), colorToInt(0xFFF5A623), colorToInt(0xFFFFFFFF), colorToInt(0xFF7CB342), Pattern.CALICO)
        ),
        CatSpecies(
            id = 16, name = "Мурзик", rarity = Rarity.RARE,
            description = "Тёмно-серый полосатик с голубыми глазами.",
            spec = CatSpec(colorToInt(0xFF757575), colorToInt(0xFF575757), colorToInt(0xFFECEFF1), colorToInt(0xFFFFB300), Pattern.STRIPED)
        ),
        CatSpecies(
            id = 17, name = "Феликс", rarity = Rarity.RARE,
            description = "Кот во фраке и красном ошейнике с бубенчиком.",
            spec = CatSpec(colorToInt(0xFF2E2E2E), colorToInt(0xFF1E1E1E), colorToInt(0xFFFFFFFF), colorToInt(0xFFFFB300), Pattern.TUXEDO, Accessory.COLLAR)
        ),
        CatSpecies(
            id = 18, name = "Милка", rarity = Rarity.RARE,
            description = "Белая кошечка с розовым бантиком.",
            spec = CatSpec(colorToInt(0xFFFFFFFF), colorToInt(0xFFE0E0E0), colorToInt(0xFFFFF8F5), colorToInt(0xFFF48FB1), Pattern.SOLID, Accessory.BOW)
        ),
        CatSpecies(
            id = 19, name = "Дымка", rarity = Rarity.RARE,
            description = "Голубовато-серая кошечка в крапинку.",
            spec = CatSpec(colorToInt(0xFFB0BEC5), colorToInt(0xFF78909C), colorToInt(0xFFECEFF1), colorToInt(0xFFFFB300), Pattern.SPOTTED)
        ),

        // ─── LEGENDARNYE (LEGENDARY) ─── 4 koshki ────────────────────────────
        CatSpecies(
            id = 20, name = "Профессор Усы", rarity = Rarity.LEGENDARY,
            description = "Учёный кот в очках. Знает 100 способов открыть холодильник.",
            spec = CatSpec(colorToInt(0xFF90A4AE), colorToInt(0xFF455A64), colorToInt(0xFFEFF3F5), colorToInt(0xFF64B5F6), Pattern.POINTS, Accessory.GLASSES)
        ),
        CatSpecies(
            id = 21, name = "Принцесса Пуша", rarity = Rarity.LEGENDARY,
            description = "Белоснежная кошечка с розовым бантом. Настоящая принцесса!",
            spec = CatSpec(colorToInt(0xFFFFFFFF), colorToInt(0xFFF8BBD0), colorToInt(0xFFFFF8F5), colorToInt(0xFFF48FB1), Pattern.SOLID, Accessory.BOW)
        ),
        CatSpecies(
            id = 22, name = "Царь Кот", rarity = Rarity.LEGENDARY,
            description = "Золотистый владыка всех дворов. Носит корону.",
            spec = CatSpec(colorToInt(0xFFD98E23), colorToInt(0xFFB26E12), colorToInt(0xFFFFE0B2), colorToInt(0xFF7CB342), Pattern.SOLID, Accessory.CROWN)
        ),
        CatSpecies(
            id = 23, name = "Пират", rarity = Rarity.LEGENDARY,
            description = "Одноглазый кот в маске пирата. Ищет клад из сосисок.",
            spec = CatSpec(colorToInt(0xFF2B2B2B), colorToInt(0xFF1A1A1A), colorToInt(0xFFF5F5F5), colorToInt(0xFFFFB300), Pattern.TUXEDO, Accessory.EYEPATCH)
        ),
    )

    /**
     * Finds the species by list index rather than by searching ids, so it is correct only while id
     * equals position. An id outside 0..23 throws IndexOutOfBoundsException.
     */
    fun byId(id: Int): CatSpecies = ALL[id]

    /**
     * Возвращает случайную породу с учётом редкости:
     * 8% LEGENDARY, 27% RARE, 65% COMMON.
     * Исключённые породы пропускаются; если подходящих нет, берётся любая.
     */
    fun randomSpecies(rng: Random, excludeSpeciesIds: Set<Int>): CatSpecies {
        // nextDouble returns a value in [0, 1), which the thresholds below split into bands of
        // width 0.08, 0.27 and 0.65.
        val roll = rng.nextDouble()
        // The checks are cumulative and rely on their order. For example, roll 0.2 fails < 0.08
        // but passes < 0.35, so it yields RARE; swapping the branches would change the odds.
        val targetRarity = when {
            roll < 0.08 -> Rarity.LEGENDARY
            roll < 0.35 -> Rarity.RARE
            else        -> Rarity.COMMON
        }

        // Example: with excludeSpeciesIds = {20, 21, 22, 23} and a LEGENDARY roll, this list is
        // empty.
        val candidates = ALL.filter { it.rarity == targetRarity && it.id !in excludeSpeciesIds }
        // The fallback drops the rarity and takes every species that is not excluded. In the
        // example above, each of the 20 remaining ids then has a 1/20 chance, so rarity weighting
        // is lost for that call.
        val pool = candidates.ifEmpty { ALL.filter { it.id !in excludeSpeciesIds } }
        // If every id is excluded, the exclusion set is ignored and any of the 24 species may come
        // back, so the method never fails but can return an excluded species. Each call takes
        // exactly one nextDouble and one nextInt from rng, so a seeded Random gives a repeatable
        // sequence.
        return if (pool.isEmpty()) ALL[rng.nextInt(ALL.size)] else pool[rng.nextInt(pool.size)]
    }
}
