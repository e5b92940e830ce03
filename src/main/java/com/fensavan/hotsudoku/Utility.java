package com.fensavan.hotsudoku;

import android.content.Context;

public class Utility {
	
	/*
	 * 播放音效（目前为空实现）
	 */
	public static void PlaySound(Context context, int resid)
	{
	}
	
	/*
	 * 将像素个数转化为dip值（目前固定返回0）
	 */
	public int PixelToDip(int pixel)
	{
		return 0;
	}
	
	/**
	 * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] IntToByte(int number)
	{
		byte[] b={0,0,0,0};
		b[0]=(byte) (number & 0xFF);
        b[1]=(byte) ((number >> 8)& 0xFF);
        b[2]=(byte) ((number >> 16)& 0xFF);
        b[3]=(byte) ((number >> 24)& 0xFF);
        return b;		
	}
	
	/**
	 * Inverse of IntToByte; any array that is not exactly 4 bytes long yields 0.
	 */
	public static int ByteToInt(byte[] byteNum){
        int num;
        if(byteNum.length!=4){
            num=0;
        }else{
            num=(0xFF&byteNum[0])|(0xFF&byteNum[1])<<8| (0xFF&byteNum[2])<<16| (0xFF&byteNum[3])<<24;
        }
        return num;
    }

}
