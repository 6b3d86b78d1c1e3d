package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belneto.clearrecordlite.R;

/**
 * Dialog whose contents and buttons depend on the action and title passed to newInstance.
 */
public class AlertDialogFragment extends DialogFragment{
	
	 EditText tagLabelText;
	 int action;

	 /**
     * Create a new instance, providing the title and the action
     * as arguments.
     */
    public static AlertDialogFragment newInstance(int titleId, int clickedAction) {
    	// The title and action go in the arguments bundle so they survive when the fragment is
    	// recreated.
    	AlertDialogFragment f = new AlertDialogFragment();
    	
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("action", clickedAction);
        f.setArguments(args);
        
        return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	int title = getArguments().getInt("title");
    	// The action is kept in a field so the click listeners can read it after the dialog is
    	// built.
    	action = getArguments().getInt("action");
    	EditScreenFragment fragment = (EditScreenFragment)getFragmentManager().findFragmentByTag("EditScreenFragment");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(title);
        if(action == Constants.ACTION_DISABLE_WIFI_SYNC){
        	// construct the dialog box for DISABLE_WIFI_SYNC operation
            builder.setMessage(R.string.alert_dialog_disable_WIFI_sync_message);
        } else if ((action == Constants.ACTION_ADD_TAG) || (action == Constants.ACTION_RENAME) ) {
        	// construct the dialog box for ADD_TAG and RENAME operation
        	LayoutInflater inflater = getActivity().getLayoutInflater();
        	
        	View layout = inflater.inflate(getResources().getLayout(R.layout.add_tag_dialog), null);
            builder.setView(layout);
            // A rename reuses the add-tag layout but clears the hint on the label field.
            if(action == Constants.ACTION_RENAME) {
        		TextView tagTextField = (TextView)layout.findViewById(R.id.newTagLabel);
            	tagTextField.setHint("");
            }
            
        } else if (action == Constants.ACTION_DELETE && getTargetFragment().getTag().equalsIgnoreCase("RecordScreenFragment")) {
        	// construct the dialog box for DELETE operation
			builder.setMessage(R.string.alert_dialog_discard_session_message);
        } else if(action == Constants.ACTION_SAVE) {
        	// construct the dialog box for SAVE operation
            LayoutInflater inflater = getActivity().getLayoutInflater();
            
            View layout = inflater.inflate(getResources().getLayout(R.layout.save_edited_audio_dialog), null);
            builder.setView(layout);
            
            // set the default label of the file being saved in the dialog
            String fileName = ((EditContainerActivity)getActivity()).recordSession.getLabel();
            // Drops the last four characters of the label, so "talk.wav" becomes "talk". Labels
            // shorter than four characters make substring throw.
            fileName = fileName.substring(0, (fileName.length() - 4));
            EditText fileNameTextField = (EditText)layout.findViewById(R.id.savedFileName);
            fileNameTextField.setText(fileName);
        } 
        
        // The positive button is always added, whatever the action.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogResultListener(this));
        
         // The cancel button is added only for these five actions, and only when the target
         // fragment's tag is not the record screen.
         if (!getTargetFragment().getTag().equalsIgnoreCase("RecordScreenFragment") &&
        		 ( (action == Constants.ACTION_DELETE) ||
        		  (action == Constants.ACTION_DISABLE_WIFI_SYNC) ||
        		  (action == Constants.ACTION_SAVE)   ||
                  (action == Constants.ACTION_ADD_TAG) ||
                  (action == Constants.ACTION_RENAME)) ) {
        	 // add a cancel button unless the dialog belongs to the record screen
            builder.setNegativeButton(R.string.alert_dialog_cancel, new AlertDialogClickListener(this));
        }
        
        return builder.create();
    }
	
	
}
