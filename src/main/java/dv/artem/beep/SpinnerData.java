/*
 * Immutable pair of a display title and a package string, fixed at construction.
 */
package dv.artem.beep;

public class SpinnerData {
	private String title;
	private String pckage;

	public SpinnerData(String title, String pckage) {
		this.title = title;
		this.pckage = pckage;
	}

	public String getTitle() {
		return title;
	}

	public String getPackage() {
		return pckage;
	}	
}
