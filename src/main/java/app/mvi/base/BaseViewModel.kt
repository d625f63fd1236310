package app.mvi.base

import m.o.q_2
import m.o.x

abstract class BaseViewModel<VS : ViewState> : x() {

    val state = q_2<VS>()

    /**
     * Subclasses publish every new view state through this single entry point.
     */
    fun updateState(viewState: VS) {
        state.i(viewState)
    }

}
