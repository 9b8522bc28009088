/*
 * Wraps a SoundPool that plays short named samples. create must run before load, play or playLoop.
 * load stores the pool's sound id under a name, and play and playLoop start the sound stored under
 * that name. stop, pause and resume act only on the most recently started stream, while destroy
 * unloads every sound and releases the pool.
 */
package uin.android.piano.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;

public class SoundManager
{
  private SoundPool mSoundPool;
  /**
   * Only the latest stream id is kept, so starting a new sound drops control of the previous one;
   * 0 means nothing has started yet or the pool refused the play.
   */
  private int lastStreamId;
  private HashMap<String, Integer> mSoundPoolMap;
  private AudioManager  mAudioManager;
  private Context mContext;

 

  public SoundManager(Context context)
  {
    mContext = context;
  }

  public void create()
  {
    // At most six streams play at once.
    mSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
    mSoundPoolMap = new HashMap<String, Integer>();
    mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
  }

  public void destroy(){
	  // The map check makes a second destroy do nothing.
	  if(mSoundPoolMap != null){
		  Collection<Integer> soundIds = mSoundPoolMap.values();
		  for(int soundId : soundIds){
			  mSoundPool.unload(soundId);
		  }
		  mSoundPoolMap = null;
		  mSoundPool.release();
		  mSoundPool = null;
	  }
  }
  
  public void load(String name,int resId)
  {
    mSoundPoolMap.put(name, mSoundPool.load(mContext, resId, 1));
  }

  public void play(String name)
  {
    // Scales playback by the music stream's current volume over its maximum; for example, 7 of 15
    // gives about 0.47 on both channels.
    float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    if (mSoundPool != null)
    		lastStreamId = mSoundPool.play(mSoundPoolMap.get(name), streamVolume, streamVolume, 1, 0, 1.0f);
  }

  public void playLoop(String name)
  {
    // A loop count of -1 repeats until stopped, and full volume is used regardless of the device
    // level.
    if (mSoundPool != null)
    		lastStreamId = mSoundPool.play(mSoundPoolMap.get(name), 1f, 1f, 1, -1, 1.0f);
  }

  public void stop()
  {
	  if(mSoundPool != null && lastStreamId != 0)
		  mSoundPool.stop(lastStreamId);
  }
  
  public void pause()
  {
	  if(mSoundPool != null && lastStreamId != 0)
		  mSoundPool.pause(lastStreamId);
  }
  
  public void resume(String name){
	  if(mSoundPool != null)
		  mSoundPool.resume(lastStreamId);
  }
}
