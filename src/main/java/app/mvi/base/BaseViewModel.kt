/*
 * Holds one LiveData view state; updateState replaces it via setValue, main thread only.
 */
package app.mvi.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<VS : ViewState> : ViewModel() {

    val state = MutableLiveData<VS>()

    fun updateState(viewState: VS) {
        state.value = viewState
    }

}
