/*
 * Static helpers for sound playback, plus a pixel-to-dip conversion and the 4-byte little-endian
 * int encoding used by the save files.
 */
package com.fensavan.hotsudoku;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

public class Utility {
	
	/*
	 * 播放音效：用MediaPlayer播放raw资源，播完后释放；无法播放的资源不发声
	 */
	public static void PlaySound(Context context, int resid)
	{
		MediaPlayer player = MediaPlayer.create(context, resid);
		if (player == null) return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
	
	/*
	 * 将像素个数按屏幕密度转化为dip值
	 */
	public int PixelToDip(int pixel)
	{
		// Adding 0.5 rounds to nearest: 3 px at density 1.5 gives 2.5, truncated to 2.
		return (int) (pixel / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
	
	public static byte[] IntToByte(int number)
	{
		byte[] b={0,0,0,0};
		// Low byte first, so 0x01020304 becomes {4, 3, 2, 1}.
		b[0]=(byte) (number & 0xFF);
        b[1]=(byte) ((number >> 8)& 0xFF);
        b[2]=(byte) ((number >> 16)& 0xFF);
        b[3]=(byte) ((number >> 24)& 0xFF);
        return b;		
	}
	
	public static int ByteToInt(byte[] byteNum){
        int num;
        // Any length other than 4 gives 0. Masking with 0xFF stops negative bytes from
        // sign-extending.
        if(byteNum.length!=4){
            num=0;
        }else{
            num=(0xFF&byteNum[0])|(0xFF&byteNum[1])<<8| (0xFF&byteNum[2])<<16| (0xFF&byteNum[3])<<24;
        }
        return num;
    }

}
