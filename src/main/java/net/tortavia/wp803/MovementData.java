/*
 * Holds one day's movement data in memory: date fields, a step total, 720-slot step, type and
 * sleep arrays, sleep totals, and a byte buffer. Both constructors zero the arrays and allocate a
 * 1440-byte buffer.
 */
package net.tortavia.wp803;

import net.velsaro.app.common.Util;

public class MovementData
{
	public int year, month, day, weekDay;
	public int steps;
	public int[] step2m;
	public int[] dtype;
	public int[] step2mSleep;
	public byte[] mBuffer = null;		// 805数据
	public int mnSleepTotal;
	public int mnSleep0, mnSleep1, mnSleep2, mnSleep3;
		
	public MovementData() {
		year = 2014;
		month = 1;
		day = 1;
		weekDay = 1;
		steps = 1;
		step2m = new int[720];
		dtype = new int[720];
		step2mSleep = new int[720];
		for (int i = 0; i < 720; i++) {
			step2m[i] = 0;
			dtype[i] = 0;
			step2mSleep[i]=0;
		}
		
		mnSleepTotal = 0;
		mnSleep0 = 0;
		mnSleep1 = 0;
		mnSleep2 = 0;
		mnSleep3 = 0;
		
		// 第一次, 没有805数据, 用默认设置 
		mBuffer = new byte[1440];
	}
	
	
	public MovementData(int y, int m, int d, int dow, int step)
	{
		year = y;
		month = m;
		day = d;
		weekDay = dow;
		steps = step;
		step2m = new int[720];
		dtype = new int[720];
		//分钟睡眠数据
		step2mSleep = new int[720];
		
		for (int i = 0; i < 720; i++) 
		{
			step2m[i] = 0;
			dtype[i] = 0;
			step2mSleep[i]=0;
		}
		// sleep数据
		mnSleepTotal = 0;
		mnSleep0 = 0;
		mnSleep1 = 0;
		mnSleep2 = 0;
		mnSleep3 = 0;
		
		// 第一次, 没有805数据, 用默认设置 
		mBuffer = new byte[1440];
	}
	
	/**
	 * Slot indices outside 0 to 719 are ignored. dtype is shared with setSleep2mDate, so whichever
	 * call sets a slot last decides its type.
	 */
	public void set2mDate(int m, int nType, int nValue)
	{
		if (m < 0 || m > 719)
			return;
		
		step2m[m] = nValue;
		dtype[m] = nType;
	}

	public void setSleep2mDate(int m, int nType, int nValue)
	{
		if (m < 0 || m > 719)
			return;
		
		step2mSleep[m] = nValue;
		dtype[m] = nType;
	}
	
	/**
	 * Formats the bytes at even indices 0 to 1438 as unpadded hex with no separator, so 5 gives
	 * "5" and -1 gives "ff". The result is 720 to 1440 characters long and is also logged through
	 * Util.i.
	 */
	public String get805AlldataString()
	{
		String strRet = "";
		
		for (int i = 0; i < 720; i++)
		{
			strRet += String.format("%x", mBuffer[i*2]);
		}
		Util.i("strRet", strRet);
		return strRet;
	}	
}
