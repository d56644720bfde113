package dv.artem.beep;

import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Records each sound the app starts, with the music volume at that moment, and ends it from a
 * thread of its own, as a finished playback would.
 */
final class Sounds implements AutoCloseable {
	final List<DataSource> played = new CopyOnWriteArrayList<>();
	final List<Integer> volumes = new CopyOnWriteArrayList<>();
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	private volatile boolean open = true;

	Sounds() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioManager audio = (AudioManager) App.context().getSystemService(Context.AUDIO_SERVICE);
		new Thread(() -> {
			while (open) {
				for (ShadowMediaPlayer player : players)
					if (player.getState() == STARTED) {
						played.add(player.getDataSource());
						volumes.add(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
						player.setState(PLAYBACK_COMPLETED);
					}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	/** How the raw sound of that name, in the app or an installed package, shows as played. */
	static DataSource raw(String pkg, String name) throws Exception {
		Resources res = App.context().getPackageManager().getResourcesForApplication(pkg);
		try (AssetFileDescriptor afd = res.openRawResourceFd(res.getIdentifier(name, "raw", pkg))) {
			return DataSource.toDataSource("offset " + afd.getStartOffset());
		}
	}

	static DataSource beep() throws Exception {
		return raw("dv.artem.beep", "beep");
	}

	@Override
	public void close() {
		open = false;
	}
}
