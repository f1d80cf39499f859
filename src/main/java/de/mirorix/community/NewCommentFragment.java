/*
 * Edits a new comment: a star rating, a description and photos picked in a child
 * PhotoSelectionFragment. When the send menu item is chosen, it hands the comment to the host,
 * which must implement CommentEditorView. The Comment comes from the saved state or the arguments
 * under "newcomment". collectComment copies the current widget values into it and serves both
 * sending and saving state.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.PhotoSelectionFragment;

public class NewCommentFragment extends Fragment {

	private RatingBar	ratingBar;
	private EditText	descriptionEdit;

	// The newly added comment
	private Comment _comment;

	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private CommentEditorView listener;


	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );
	}


	@Override
	public View onCreateView( LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState ) {

		DialogViewContainer viewContainer = DialogViewContainer.inflate( R.layout.fragment_new_comment, inflater, container );

		ratingBar = (RatingBar) viewContainer.findView( R.id.comment_rating_bar );
		descriptionEdit = viewContainer.findEditText( R.id.comment_description_edit );

		// Saved state wins over the arguments. The photo fragment is added only on first creation,
		// because the child fragment manager restores it on its own afterwards.
		if (savedInstanceState != null) {
			restoreComment( savedInstanceState );
		}
		else {
			restoreComment( getArguments() );

			getChildFragmentManager().beginTransaction().replace( R.id.photo_selection_fragment_container, new PhotoSelectionFragment(),
					"PhotoFragment" ).commit();
		}

		return viewContainer.getRootView();
	}


	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

		inflater.inflate( R.menu.send_menu, menu );

		super.onCreateOptionsMenu( menu, inflater );
	}


	/**
	 * Handles only the send item and returns false for any other, leaving it to other handlers.
	 */
	public boolean onOptionsItemSelected( MenuItem item ) {

		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.send_menu_item:
				listener.sendComment( collectComment() );
				handled = true;
				break;
		}

		return handled;
	}


	@Override
	public void onSaveInstanceState( Bundle outState ) {

		saveComment( outState );

		super.onSaveInstanceState( outState );
	}


	/**
	 * Returns null when no comment was set. The rating is truncated to an int, so 3.5 stars become
	 * 3. Images are copied only while the photo fragment is resumed; otherwise the comment keeps
	 * its earlier images.
	 */
	public Comment collectComment() {

		if (_comment != null) {
			_comment.setRating( (int) ratingBar.getRating() );
			_comment.setDescription( descriptionEdit.getText().toString() );

			PhotoSelectionFragment fragment = (PhotoSelectionFragment) getChildFragmentManager().findFragmentByTag("PhotoFragment");
			if (fragment != null && fragment.isResumed()) {
				_comment.setImages( fragment.getImages() );
			}
		}
		return _comment;
	}


	@Override
	public void onAttach( Context context ) {

		super.onAttach( context );

		try {
			listener = (CommentEditorView) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException( context.toString()
					+ " must implement CommentEditorView" );
		}
	}


	@Override
	public void onDetach() {

		listener = null;

		super.onDetach();
	}


	/**
	 * Ignored until the views exist, and for a null comment. This is why both restore calls run
	 * after the views are looked up in onCreateView.
	 */
	public void setComment( Comment comment ) {

		if (descriptionEdit != null && comment != null) {
			_comment = comment;
			ratingBar.setRating( _comment.getRating() );
			descriptionEdit.setText( _comment.getDescription() );
		}
	}


	/**
	 * Stores null under the key when there is no comment.
	 */
	private void saveComment( Bundle bundle ) {

		bundle.putParcelable( "newcomment", collectComment() );
	}


	private void restoreComment( Bundle bundle ) {

		setComment( bundle.getParcelable( "newcomment" ) );
	}
}
