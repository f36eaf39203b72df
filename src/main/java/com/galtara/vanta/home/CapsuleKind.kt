/*
 * Lists the kinds of ongoing activity a Capsule can represent.
 */
package com.galtara.vanta.home

enum class CapsuleKind { CALL, NAVIGATION, TIMER, RECORDING, PROGRESS }
