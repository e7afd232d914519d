/*
 * Asks the user to rate the app in one alert with two buttons, and each button calls the matching
 * method of the listener set through setOnVoteListener. A click made before any listener is set
 * does nothing.
 */
package org.selvitix.historylithuania.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import org.selvitix.historylithuania.R

class VoteDialog : DialogFragment() {

    interface VoteListener {
        fun voted()
        fun notVoted()
    }

    private var listener: VoteListener? = null

    fun setOnVoteListener(listener: VoteListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(activity)
        .setMessage(R.string.vote_question)
        .setPositiveButton(R.string.vote) { _, _ -> listener?.voted() }
        .setNegativeButton(R.string.later) { _, _ -> listener?.notVoted() }
        .create()
}
