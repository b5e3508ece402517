/*
 * Fixed set of six pattern constants, ordered as declared for ordinal use.
 */
package com.synevel.game.data

enum class Pattern { SOLID, STRIPED, SPOTTED, TUXEDO, CALICO, POINTS }
