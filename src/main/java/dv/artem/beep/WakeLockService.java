package dv.artem.beep;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakeLockService extends IntentService {

	/**
	 * One lock is shared by every subclass and caller in the process.
	 */
	protected static volatile PowerManager.WakeLock wakeLock = null;

	/** Marks an intent whose count start() has already taken. */
	private static final String LOCKED = "dv.artem.beep.WakeLockService.LOCKED";

	private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE); // Get the power manager from the given context.
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"dv.artem.beep.WakeLockService");
			// Reference counted, so each acquire must be matched by exactly one release.
			wakeLock.setReferenceCounted(true);
		}
		return (wakeLock);
	}

	public static void start(Context context, Intent intent) {		
		// The lock is taken before startService so the device cannot sleep between the alarm
		// firing and the service starting.
		getWakeLock(context).acquire(); // The WakeLock is acquired before
										// the service is started.
		context.startService(intent.putExtra(LOCKED, true));
	}

	public static void start(Context context, Class<?> classService) {
		start(context, new Intent(context, classService));		
	}

	public WakeLockService(String name) {
		super(name);		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Covers starts that did not go through start(), so that each intent holds one count
		// until its run releases it.
		if (intent.getBooleanExtra(LOCKED, false) == false)
			getWakeLock(this).acquire(); 
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		

		try {
			execute(intent);
		} finally {
			// Runs even if execute throws, so the count always drops.
			getWakeLock(this).release(); // The service will release the lock
											// when it completes execution.
		}
	}

	protected abstract void execute(Intent intent);
}
