/*
 * Preloads two looping clips into a SoundPool and plays or stops one at a time through one lazily
 * created shared instance. playSound must run first, because it creates the pool, the
 * key-to-sample map and the saved Context that playSounds needs.
 */
package com.dorlenor.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 
 * qwaySdk的内部声音类 
 */
public class QVSound {
	
	private SoundPool sp = null;  
    private HashMap<Integer, Integer> spMap; 
    
    /**
     * Stream id returned by the last play; StopMusic uses it to end that stream.
     */
    public static int sounds;  
    
    public static QVSound mQvSound;
    
    /**
     * True while a clip is playing, and blocks a second play until StopMusic runs.
     */
    private boolean status = false;
    
    private static Context context;
    
	public static QVSound getInstance() {  
		if (mQvSound == null) {  
			mQvSound = new QVSound ();  
        }  
       return mQvSound;
	}

	public void playSound(Context mContext) {
  
		// Only the first call loads anything; later calls, even with another Context, keep the
		// first pool and Context.
		if (sp == null) {
		    // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
			sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0); 
			context = mContext;
			// Keys 1 and 2 hold the sample ids of the "callout" and "hold" raw resources, and
			// playSounds takes these keys.
			spMap = new HashMap<Integer, Integer>();  
			// 将声音文件load进sp 
			spMap.put(1, sp.load(mContext,
					MResource.getIdByName(mContext.getApplicationContext(),
							"raw", "callout"), 1)); 
			spMap.put(2, sp.load(mContext,
					MResource.getIdByName(mContext.getApplicationContext(),
							"raw", "hold"), 1));
		}
	}

	public void playSounds(int sound) {
		// 此处播放
		if (!status) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current level as a fraction, e.g. volume 5 of max 15
			// gives 0.33 on both channels.
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			sounds = sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, // 优先级，0为最低
					-1,  // 循环次数，0是不循环，-1是永远循环
					1); // 回放速度，范围在0.5-2.0，1.0为正常速度
			status = true;
		}
	}

	public void StopMusic() {
		if (sp!=null && status) {
			// 此处停止播放
			//sp.stop: 立即停止播放音频，再次播放需要再次调用play函数
			sp.pause(sounds);
			sp.stop(sounds);
			// Clears the flag so the next playSounds call can start a new stream.
			status = false;
		}
	}
	

}
