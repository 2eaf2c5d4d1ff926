/*
 * Holds one push or system message: a read flag, a type and a source code, a timestamp split into
 * six int fields, and free text fields. It is Serializable, so it can be passed whole. setDatetime
 * fills the six time fields from a "yyyy-MM-dd HH:mm:ss" string, and getFormatDatatime renders
 * them back in that same layout, which is the layout MessageDBAdapter stores. The fields are
 * package-private, so MessageDBAdapter reads and writes several of them directly rather than
 * through the accessors.
 */
package net.velsaro.app.bean;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message2 implements Serializable 
{
	/**
	 * A fixed serial version keeps earlier serialized instances readable after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 4904864244290037621L;	
	/**
	 * This value is compared against source; the three constants below are codes for the type
	 * field.
	 */
	public static final int FROM_SYSTEM = 1;
	public static final int TYPE_FIMILY_INVITAGION = 101;
	public static final int TYPE_FIMILY_INVITAGION_ACCEPT = 102;
	public static final int TYPE_FIMILY_INVITAGION_DECLINE = 103;
    
    /**
     * MessageDBAdapter sets this to the table's row id after an insert or when loading rows, and
     * upReadState uses it to choose the row to update.
     */
    int id;             // 本地记录id，主键，自增长
    int jpushid;        // 推送记录id
    /**
     * Stored in the read column; getRecordList sorts on it ascending, so lower values are listed
     * first.
     */
    int read;           // 已读状态
    int type;           // 消息类型
    int source;         // 来源方面，1来自系统
    /**
     * setDatetime or the individual setters fill these; the format methods pad every field except
     * year to two digits.
     */
    int year, month, day, hour, minute, second; // 时间
	String extension1;	// 扩展字段
	String extension2;	// 扩展字段
	String messageName;	//留言人或邀请人名字
	String messageHead;	//留言人或邀请人头像
	String familyBuildTime;//创建家庭时间
	int familyMemberNumber;//家庭成员个数
	String messagePhone;//留言人或邀请人手机号
	String title;		// 单行显示文本
	String body;	    // 具体的消息内容
	int msg_Statu;		//消息状态
	
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getJpushId() {
		return jpushid;
	}

	public void setJpushId(int jpushid) {
		this.jpushid = jpushid;
	}
	
    public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@SuppressLint("SimpleDateFormat")
	public void setDatetime (String datetime) {
		// The string is parsed in the default time zone, so the fields below hold local wall-clock
		// values.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");	   
		try {
			Date date = sdf.parse(datetime);
			// Date.getYear counts from 1900 and getMonth from 0, hence the offsets: "2015-03-07
			// 09:05:02" gives year 2015 and month 3, not 115 and 2.
			year = date.getYear() + 1900;
			month = date.getMonth() + 1;
			day = date.getDate();
			hour = date.getHours();
			minute = date.getMinutes();
			second = date.getSeconds();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}	
    
	/**
	 * Builds the date only, zero-padding month and day but not year: year 2015, month 3, day 7
	 * gives "2015-03-07".
	 */
	public String getFormatData()
	{
		String time = String.format("%d", year);
    	if (month < 10)
    		time += String.format("-0%d", month);
    	else
    		time += String.format("-%d", month);
    	
    	if (day < 10)
    		time += String.format("-0%d", day);
    	else
    		time += String.format("-%d", day);
    	
    	return time;
	}
	
    /**
     * Builds month, day, hour and minute with no year or seconds, e.g. "03-07 09:05" for 7 March
     * at 09:05:02.
     */
    public String getFormatDataMonthtime()
    {
    	String time;
    	if (month < 10)
    		time = String.format("0%d", month);
    	else
    		time = String.format("%d", month);
    	
    	if (day < 10)
    		time += String.format("-0%d", day);
    	else
    		time += String.format("-%d", day);
    	
    	if(hour < 10)
    		time += String.format(" 0%d", hour);
    	else
    		time += String.format(" %d", hour);
    	
    	if(minute<10)
    		time += String.format(":0%d", minute);
    	else
    		time += String.format(":%d", minute);	
    	
    	return time;
    }
	
	/**
	 * Applies the same padding to the full time, e.g. "2015-03-07 09:05:02", which matches the
	 * pattern setDatetime parses, so the two round-trip.
	 */
	public String getFormatDatatime()
	{
		String time = String.format("%d", year);
    	if (month < 10)
    		time += String.format("-0%d", month);
    	else
    		time += String.format("-%d", month);
    	
    	if (day < 10)
    		time += String.format("-0%d", day);
    	else
    		time += String.format("-%d", day);
    	
    	if(hour < 10)
    		time += String.format(" 0%d", hour);
    	else
    		time += String.format(" %d", hour);
    	
    	if(minute<10)
    		time += String.format(":0%d", minute);
    	else
    		time += String.format(":%d", minute);
    	
    	if(second<10)
    		time += String.format(":0%d", second);
    	else
    		time += String.format(":%d", second);
    	
    	return time;
	}	
    
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getExtension1() {
		return extension1;
	}

	public void setExtension1(String extension1) {
		this.extension1 = extension1;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
	
    public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	public String getExtension2() {
		return extension2;
	}

	public void setExtension2(String extension2) {
		this.extension2 = extension2;
	}	
	
	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageHead() {
		return messageHead;
	}

	public void setMessageHead(String messageHead) {
		this.messageHead = messageHead;
	}

	public String getFamilyBuildTime() {
		return familyBuildTime;
	}

	public void setFamilyBuildTime(String familyBuildTime) {
		this.familyBuildTime = familyBuildTime;
	}

	public int getFamilyMemberNumber() {
		return familyMemberNumber;
	}

	public void setFamilyMemberNumber(int familyMemberNumber) {
		this.familyMemberNumber = familyMemberNumber;
	}

	public String getMessagePhone() {
		return messagePhone;
	}

	public void setMessagePhone(String messagePhone) {
		this.messagePhone = messagePhone;
	}
	
	public int getMsg_Statu() {
		return msg_Statu;
	}

	public void setMsg_Statu(int msg_Statu) {
		this.msg_Statu = msg_Statu;
	}

	void Messaeg2()
	{
	}	
}
