/*
 * Returns a handler that launches a new coroutine on each invocation. The coroutine records a +1
 * vote for the opinion, then reloads the list through the load function passed in. Repeated taps
 * therefore send repeated votes.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.data.repository.RoundsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Upvotes the opinion, then reloads the list through the screen's load function.
internal fun VoteUpAction(
    scope: CoroutineScope,
    repository: RoundsRepository,
    opinion: Opinion,
    sortKeys: List<String>,
    loadingState: MutableState<Boolean>,
    selectedSortState: MutableIntState,
    opinionsState: MutableState<List<Opinion>>,
    load: (
        CoroutineScope,
        RoundsRepository,
        List<String>,
        MutableState<Boolean>,
        MutableIntState,
        MutableState<List<Opinion>>,
    ) -> Unit,
): () -> Unit = {
    scope.launch {
        // A throw from this call ends the coroutine before the reload runs.
        repository.voteOnOpinion(opinion.id, 1)
        // The reload runs only after the vote call has returned, and it writes into the same
        // shared state objects the screen reads.
        load(scope, repository, sortKeys, loadingState, selectedSortState, opinionsState)
    }
}
