package com.telderio.securetext.animation

import android.animation.Animator

/**
 * No-op implementations of all four callbacks, so subclasses override only the ones they need.
 */
open class DefaultAnimationListener : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
        // default implementation left blank
    }

    override fun onAnimationEnd(animation: Animator) {
        // default implementation left blank
    }

    override fun onAnimationCancel(animation: Animator) {
        // default implementation left blank
    }

    override fun onAnimationStart(animation: Animator) {
        // default implementation left blank
    }
}
