/*
 * Holds one picture entry for the view pager: title, small and large image URLs, an address,
 * author data and two mode flags. It is filled either from a JSON object or from the six-argument
 * constructor, which sets the image source and click mode directly. A JSON object with all its
 * keys present marks the entry as a remote image (iswai 1) with click mode 0. ViewPagerItemView
 * reads iswai to choose how to load the picture and ison to choose its click handler.
 */
package net.tortavia.viewpager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyImage {
	private int id;
	private String title;
	private String smallurl;
	private String bigurl;
	private String address;
	private String author;
	private String userid;
	private String userpic;
	private String addtime;
	private int child; 
	private int idtype; 
	/**
	 * Boxed so it can hold a drawable resource id or stay null; the JSON constructor never sets
	 * it.
	 */
	private Integer picid;
	private int iswai;
	private int ison;
	public MyImage(){};
	public int getid() {
		return id;
	}
	public void setid(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImgSmall(){
		return smallurl;
	}
	public void setImgSmall(String url){
		smallurl = url;
	}
	public String getImgBig(){
		return bigurl;
	}
	public void setImgBig(String url){
		bigurl = url;
	}
	public String getauthor() {
		return author;
	}
	public void setauthor(String author) {
		this.author = author;
	}
	public String getuserid() {
		return userid;
	}
	public void setuserid(String userid) {
		this.userid = userid;
	}
	public String getuserpic() {
		return userpic;
	}
	public void setuserpic(String userpic) {
		this.userpic = userpic;
	}
	public String getaddtime() {
		return addtime;
	}
	public void setaddtime(String addtime) {
		this.addtime = addtime;
	}
	public int getchild() {
		return child;
	}
	public void setchild(int child) {
		this.child = child;
	}
	public int getidtype() {
		return idtype;
	}
	public void setidtype(int idtype) {
		this.idtype = idtype;
	}
	public Integer getpicid(){
		return picid;
	}
	public void setpicid(Integer picid){
		this.picid = picid;
	}	
	public int getiswai(){
		return iswai;
	}
	public void setiswai(int iswai){
		this.iswai = iswai;
	}	
	public int getison(){
		return ison;
	}
	public void setison(int ison){
		this.ison = ison;
	}	
	/**
	 * Any missing or mistyped key throws JSONException at that point and it is only printed, so
	 * fields set before it keep their values while later ones, iswai and ison included, stay at
	 * their defaults of 0 or null.
	 */
	public MyImage(JSONObject obj){
		try {
			setid(obj.getInt("id"));
			setTitle(obj.getString("newstitle"));
			setImgSmall(obj.getString("newssmallpicfile"));
			setImgBig(obj.getString("newspicfile"));
			setAddress(obj.getString("urladdress"));
			setauthor(obj.getString("author"));
			setaddtime(obj.getString("addtime"));
			setchild(obj.getInt("child"));
			setidtype(obj.getInt("idtype"));
			setiswai(1);
			setison(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String toString() {
		return "MyImage [title=" + title + ", url=" + smallurl + ", address="
				+ address + "]";
	}
	/**
	 * Leaves id, bigurl, author and the other JSON-only fields unset; url fills the small-image
	 * slot.
	 */
	public MyImage(String title, String url, String address,Integer reid,int iswai,int ison) {
		super();
		this.title = title;
		this.smallurl = url;
		this.address = address;
		this.picid = reid;
		this.iswai = iswai;
		this.ison = ison;
	}
}
