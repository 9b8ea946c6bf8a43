/*
 * Plays resource sounds on two static MediaPlayer channels, 1 and 2, gated by the global sound
 * flag. play starts a sound only if its channel is idle, and isPlaying releases a finished player
 * as a side effect. stop(0) stops both channels without releasing them, while stop(1) or stop(2)
 * stops and releases that one channel.
 */
package apps.vbnl.android.monsterwidgetad.misc;

import android.media.MediaPlayer;

public class sound {

	private static MediaPlayer channel1, channel2;
	/**
	 * Global switch that gates stop as well as play.
	 */
	public static boolean sound = true;
	
	/**
	 * Checks channel 1 or 2 and releases a player that has finished, so a later play can create a
	 * new one; any other channel number gives false.
	 */
	public static boolean isPlaying(int channel) {
		if(channel > 0) {
			if(channel==1) {
				if(channel1==null) { 
					return false;
				}
				
				if(channel1.isPlaying()) {
					return true;
				} else {
					channel1.release();
					channel1 = null;
					return false;
				}
			}
			
			if(channel==2) {
				if(channel2==null) { 
					return false;
				}
				
				if(channel2.isPlaying()) {
					return true;
				} else {
					channel2.release();
					channel2 = null;
					return false;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	public static void play(int id, int channel, boolean loop){		
		if(sound) {
			if(!isPlaying(channel)) {		
				
				if(channel==1) {
					channel1 = MediaPlayer.create(cache.main, id);
					// MediaPlayer.create returns null when it fails, leaving the channel empty and
					// idle.
					if (channel1 == null) return;
					channel1.start();
					channel1.setLooping(loop);
				}
				
				if(channel==2) {
					channel2 = MediaPlayer.create(cache.main, id);
					if (channel2 == null) return;
					channel2.start();
					channel2.setLooping(loop);
				}
			}
		}
	}
	
	public static void stop(int channel){
		if(sound) {
			// Channel 0 stops both players but keeps them allocated; isPlaying then sees them as
			// not playing and releases them.
			if(channel==0) {
				if(channel1 != null) {
					channel1.stop();
				}
				if(channel2 != null) {
					channel2.stop();
				}
			} else {
				if(channel1 != null && channel == 1) {
					channel1.stop();
					channel1.release();
					channel1 = null;
				}
				if(channel2 != null && channel == 2) {
					channel2.stop();
					channel2.release();
					channel2 = null;
				}
			}
		}
	}
}
