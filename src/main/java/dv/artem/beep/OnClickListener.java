package dv.artem.beep;

/**
 * Has no members.
 */
public class OnClickListener {
}
