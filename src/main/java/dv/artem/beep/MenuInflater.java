package dv.artem.beep;

import android.view.Menu;

/**
 * Placeholder menu inflater; inflate does nothing.
 */
public class MenuInflater {

	/**
	 * Does nothing, so callers end up with whatever items they added themselves.
	 */
	public void inflate(int mainMenu, Menu menu) {

	}
}
