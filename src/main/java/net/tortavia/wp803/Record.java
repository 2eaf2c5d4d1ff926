/*
 * A plain holder for one day's values, filled by DBAdapter.getDateRecord; bFromdb tells whether a
 * stored row supplied them, and each of the three arrays has 720 slots.
 */
package net.tortavia.wp803;

public class Record {

	public int year, month, day;
	public int weight, stride, target, steps;
	public double distance, calories;
	public int[] step2m = new int[720];
	public int[] dtype = new int[720];
	public int[] step2msleep = new int[720];
	public String strDate;
	public boolean bFromdb;
	
	public int sleepTotal;
	public int sleep0;
	public int sleep1;
	public int sleep2;
	public int sleep3;
	public Record()
	{
		for (int i = 0; i < 720; i++) 
		{
			step2m[i] = 0;
			step2msleep[i]=0;
			dtype[i] = 0;
		}
	}
}
