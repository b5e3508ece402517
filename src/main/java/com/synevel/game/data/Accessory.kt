/*
 * Enumerates six fixed accessory values, NONE among them, in declaration order.
 */
package com.synevel.game.data

enum class Accessory { NONE, COLLAR, BOW, GLASSES, EYEPATCH, CROWN }
