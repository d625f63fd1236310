package app.mvi.base

/**
 * A state that a screen renders.
 */
interface ViewState
