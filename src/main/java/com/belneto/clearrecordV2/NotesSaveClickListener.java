/*
 * Save action for the notes view: it copies the typed note into the host activity's record session
 * and asks EditScreenFragment to hide the notes fragment.
 */
package com.belneto.clearrecordV2;

import android.view.View;

class NotesSaveClickListener implements View.OnClickListener {
    final NotesDisplayFragment fragment;

    NotesSaveClickListener(NotesDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EditContainerActivity)fragment.getActivity()).recordSession.setNote(fragment.noteText.getText().toString());
        ((EditScreenFragment)(fragment.getFragmentManager().findFragmentByTag("EditScreenFragment"))).hideContentFragment("NotesDisplayFragment");

    }
}
