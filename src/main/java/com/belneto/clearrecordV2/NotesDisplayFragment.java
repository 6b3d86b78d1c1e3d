/*
 * Shows the note of the session held by EditContainerActivity in an editable text box.
 * NotesSaveClickListener is given this fragment, so it can read noteText when the save button is
 * pressed.
 */
package com.belneto.clearrecordV2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belneto.clearrecordlite.R;

/**
 * Shows the session's note for editing; its save button keeps the text with the session.
 */
public class NotesDisplayFragment extends Fragment {
	EditText noteText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notes_display_layout, container, false);
		noteText = (EditText) rootView.findViewById(R.id.note_text);
		// The host must be an EditContainerActivity whose recordSession is already set when this
		// view is created.
		noteText.setText(((EditContainerActivity) getActivity()).recordSession.getNote());
		rootView.findViewById(R.id.save_note).setOnClickListener(new NotesSaveClickListener(this));
		return rootView;
	}
}
