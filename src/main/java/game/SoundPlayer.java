/*
 * Plays one looping MIDI resource at a time through a single static Player. It remembers the last
 * requested path so volume changes can stop and restart it. Volume runs from 0 to 10 and is sent
 * to the player as level times 10, so 6 becomes 60.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//音频播放
public final class SoundPlayer
{
	private static Player player;
	private static String currentSound;
	private static VolumeControl volume;
	private static int volumeLevel = 6;

	//播放音乐
	public static void play(String path)
	{
		try
		{
			// The path is stored even while muted, so replay can start it once the volume rises
			// above 0.
			currentSound = path;

			if(volumeLevel <= 0 || currentSound == null)
				return;
			
			SoundPlayer.stop();
			System.out.println("load sound:"+path);
			
			player = Manager.createPlayer(path.getClass().getResourceAsStream("/" + path), "audio/midi");
			player.setLoopCount(-1);
			player.realize();
			player.prefetch();
			volume = (VolumeControl)player.getControl("VolumeControl");
			volume.setLevel(volumeLevel*10);
			player.start();
			
			currentSound = path;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setVolume(int level)
	{
		if(level < 0)
			level = 0;
		else if(level > 10)
			level = 10;
		
		// Leaving mute restarts the current sound. Dropping the volume to 0 stops it.
		if(volumeLevel <= 0)
		{
			volumeLevel = level;
			if(level > 0)
				replay();
		}
		else
		{
			volumeLevel = level;
			if(level > 0)
			{
				if(volume != null)
					volume.setLevel(volumeLevel*10);
			}
			else
				stop();
		}
	}
	
	public static void replay()
	{
		SoundPlayer.stop();
		SoundPlayer.play(currentSound);
	}

	public static void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.close();
				player = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
